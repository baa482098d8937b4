/*
 * Draws a battery icon whose inner fill is cut by a vertically shifted mask bitmap, with all three
 * bitmaps stacked at (mX, mY) in one offscreen layer. refreshBatteryLevel turns a 0–100 level into
 * that mask offset. While charging, a background thread raises the offset by one pixel every 200
 * ms, wraps it back to the level's offset, and repaints, so the fill keeps climbing from the
 * current level. refreshBatteryState, onResume and onPause start or stop that thread from the
 * remembered state. onDestroy stops it and recycles the bitmaps, so it must be the last call on
 * the view.
 */
package com.evrotia.goscreenlock.theme.gosmsocean.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import com.evrotia.goscreenlock.theme.gosmsocean.R;
import com.evrotia.goscreenlock.theme.gosmsocean.utils.Global;

public class ChargeMask extends View {

    private Context mContext = null;

    private Bitmap mChargeBitmap = null;
    private Bitmap mChargeMaskBitmap = null;
    private Bitmap mChargeOut = null;

    private Paint mPaint = null;

    /**
     * Pixels the mask is drawn above mY. The bigger it is, the more of the inside bitmap stays
     * visible.
     */
    private int mMaskOffset = 0;

    private float mX = 0;
    private float mY = 0;

    private int mBatteryLevel = 0;
    private Runnable mRunnable = null;

    private Thread mThread;
    private boolean mIsRun = false;

    private int mBatteryState = 0;//0:not charging, otherwise charging

    public ChargeMask(Context context) {
        super(context);
        this.mContext = context;
        init(context);
    }

    private void init(Context context) {
        mChargeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.battery_inside);

        mChargeMaskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.battery_mask);

        mChargeOut = BitmapFactory.decodeResource(getResources(), R.drawable.battery_outside);

        mPaint = new Paint();

        // The loop ends when mIsRun is false. Interrupting the thread wakes its sleep, the
        // exception is caught, and the loop test then sees the cleared flag.
        mRunnable = new Runnable() {

            @Override
            public void run() {
                while (mIsRun) {

                    mMaskOffset += 1;

                    // restart the fill animation from the current battery level
                    if (mMaskOffset > Global.dip2px(11)) {
                        // Example: if dip2px(11) returns 22, level 50 resets the offset to
                        // (int)(0.5 * 22) = 11. It then steps 12…22 and drops back to 11 on the
                        // next pass.
                        mMaskOffset = (int) ((mBatteryLevel / 100f) * Global.dip2px(11));
                    }
                    postInvalidate();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

            }

        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float left = mX;
        float top = mY;
        float right = mChargeOut.getWidth() + mX;
        float bottom = mChargeOut.getHeight() + mY;

        // The layer keeps SRC_OUT working only against the mask drawn into it, not against
        // whatever the view's parent has already drawn underneath.
        int saveCount = canvas.saveLayer(left, top, right, bottom, null, Canvas.ALL_SAVE_FLAG);

        // the shifted mask cuts the filled part out of the battery inside
        canvas.drawBitmap(mChargeMaskBitmap, mX, mY - mMaskOffset, mPaint);

        // SRC_OUT keeps the inside bitmap only where the layer is still transparent, that is,
        // outside the shifted mask.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        canvas.drawBitmap(mChargeBitmap, mX, mY, mPaint);

        // Cleared so the outer frame draws normally over the result.
        mPaint.setXfermode(null);

        canvas.drawBitmap(mChargeOut, mX, mY, mPaint);

        canvas.restoreToCount(saveCount);

    }

    public void refreshBatteryState(int state) {
        this.mBatteryState = state;
        if (state == 0) {
            stopChargingAnimation();
        } else {
            startChargingAnimation();
        }

    }

    /**
     * Sets the offset right away but does not repaint. The next invalidate or animation tick shows
     * it.
     */
    public void refreshBatteryLevel(int value) {
        mBatteryLevel = value;
        mMaskOffset = (int) ((mBatteryLevel / 100f) * Global.dip2px(11));
    }

    public void startChargingAnimation() {
        // A running animation keeps its one thread.
        if (mThread != null) {
            return;
        }
        mIsRun = true;
        mThread = new Thread(mRunnable);
        mThread.start();

    }

    public void stopChargingAnimation() {
        mIsRun = false;
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    public void onResume() {
        refreshBatteryState(mBatteryState);
    }

    public void onPause() {
        stopChargingAnimation();
    }

    public void onDestroy() {
        stopChargingAnimation();
        if (mChargeMaskBitmap != null && !mChargeMaskBitmap.isRecycled()) {
            mChargeMaskBitmap.recycle();
            mChargeMaskBitmap = null;
        }

        if (mChargeBitmap != null && !mChargeBitmap.isRecycled()) {
            mChargeBitmap.recycle();
            mChargeBitmap = null;
        }

        if (mChargeOut != null && !mChargeOut.isRecycled()) {
            mChargeOut.recycle();
            mChargeOut = null;
        }

        if (mPaint != null) {
            mPaint = null;
        }

        if (mThread != null) {
            mThread = null;
        }

    }

}
