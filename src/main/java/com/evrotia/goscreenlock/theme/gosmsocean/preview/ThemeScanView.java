/*
 * Preview page; only the image type adds content here. init stores the PreviewData and, for the
 * image type, creates a Handler and reads the preview dimensions. resetHeight then posts a height,
 * and the handler adds one centered ImageView sized to keep the preview's width-to-height ratio.
 */
package com.evrotia.goscreenlock.theme.gosmsocean.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrotia.goscreenlock.theme.gosmsocean.R;

public class ThemeScanView extends ThemeListView {
	private Context mContext = null;
	private LayoutInflater inflater;
	private int mWidth;
	private int mHeight;
	private PreviewData mData;
	/**
	 * Created only for TYPE_IMG, so resetHeight does nothing for other types or before init.
	 */
	private Handler mHandler;
	/**
	 * 展示文字信息
	 */
	public final static int TYPE_INFO = 1;
	/**
	 * 展示图片信息
	 */
	public final static int TYPE_IMG = 0;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	/**
	 * Heights of zero or less are ignored.
	 */
	public void resetHeight(int height) {
		if (height > 0) {
			if (mHandler != null) {
				Message msg = new Message();
				msg.arg1 = height;
				mHandler.sendMessage(msg);
			}
		}
	}

	public ThemeScanView(Context context) {
		super(context);
		this.mContext = context;

	}

	public ThemeScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;

	}

	public ThemeScanView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public void init(PreviewData data) {
		this.mData = data;
		inflater = LayoutInflater.from(mContext);
		int type = data.getViewType();
		switch (type) {
		case TYPE_INFO:
			break;
		case TYPE_IMG:
			initHandler();
			this.mWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.preview_width);
			this.mHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.preview_height);
			break;
		default:
			break;
		}

	}

	
	
	private void initHandler() {
		// The no-argument Handler binds to the looper of the thread that calls init, so the image
		// view is added on that thread.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The image is added once; after a child exists, later heights are ignored.
				if (null != mData && getChildCount() == 0) {
					
					// 10 pixels are taken off the height and given back as top padding. Example:
					// with a 270x480 preview and a height of 490, the image is 480 high and
					// 270*480/480 = 270 wide; the integer division truncates.
					int bHeight = msg.arg1 - 10;
					int bWidth = mWidth * bHeight / mHeight;
					Bitmap bitmap = mData.getBitmap();
					ImageView imageView = new ImageView(mContext);
					imageView.setBackgroundResource(R.drawable.theme_preview_imgbg);
					imageView.setImageBitmap(bitmap);
					setPadding(0, 10, 0, 0);
					FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(bWidth,
							bHeight, Gravity.CENTER);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					addView(imageView, l);
				}
			}
		};

	}

}
