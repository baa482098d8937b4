/*
 * Touch handling splits in two: onInterceptTouchEvent only decides when a horizontal move passes
 * the touch slop, and onTouchEvent then scrolls the content and, on release, picks a target page
 * from the fling speed or the scroll position. gotoScreen is the single place that changes
 * mCurrentScreen and notifies the listener, either jumping or starting the Scroller, which
 * computeScroll then steps frame by frame. Pages that are SubScreens draw from drawing caches from
 * the start of a drag or animation until scrolling stops.
 */
package com.evrotia.goscreenlock.theme.gosmsocean.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.evrotia.goscreenlock.theme.gosmsocean.preview.scroller.SubScreen;

/**
 * Horizontal pager: each child fills the view and stands one width to the right of the one
 * before. A swipe drags the pages, and on release they snap to the nearest page, or to the next one
 * in the direction of a fling.
 */
public class ScreenScrollerView extends ViewGroup {

	public interface ScreenChangedListener {
		void onScreenChanged(int whichScreen);
	}

	/** Fling speed, in dp per second, past which the release moves one page. */
	private static final int SNAP_VELOCITY = 500;

	private Scroller mScroller;

	private VelocityTracker mVelocityTracker;

	private ScreenChangedListener mScreenChangedListener;

	private int mCurrentScreen;

	private float mLastMotionX;

	private boolean mIsBeingDragged;

	/**
	 * Whether the SubScreen pages currently hold caches; buildCache and destroyCache check it so
	 * their loops run once per scroll however often they are called.
	 */
	private boolean mCacheBuilt;

	private int mTouchSlop;

	private int mSnapVelocity;

	public ScreenScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Converts the dp per second threshold to pixels per second: at density 2 a release must
		// exceed 1000 px/s to count as a fling.
		mSnapVelocity = (int) (SNAP_VELOCITY * getResources().getDisplayMetrics().density);
	}

	public void setScreenChangedListener(ScreenChangedListener listener) {
		mScreenChangedListener = listener;
	}

	/**
	 * Shows the given page, scrolling there when animate is set, and tells the listener when the
	 * page changes. Pages out of range are clamped to the first or last one.
	 */
	public void gotoScreen(int whichScreen, boolean animate) {
		// Clamps the page: with 3 pages, 5 becomes 2 and -1 becomes 0; with no children the inner
		// min gives -1 and the max then 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		boolean changed = whichScreen != mCurrentScreen;
		mCurrentScreen = whichScreen;
		// Measured from the current scroll, not from the old page, so a release in mid-drag
		// animates on from where the finger left the pages.
		int dx = whichScreen * getWidth() - getScrollX();
		if (animate && dx != 0) {
			// Caches are built before the animation starts so pages draw from bitmaps while it
			// runs; computeScroll drops them once it ends.
			buildCache();
			mScroller.startScroll(getScrollX(), 0, dx, 0);
			invalidate();
		} else {
			mScroller.abortAnimation();
			scrollTo(whichScreen * getWidth(), 0);
			destroyCache();
		}
		if (changed && mScreenChangedListener != null) {
			mScreenChangedListener.onScreenChanged(whichScreen);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Requests another frame, so computeScroll keeps running until the scroller reports it
			// has finished.
			postInvalidate();
		} else if (!mIsBeingDragged) {
			destroyCache();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Page i spans i*width to (i+1)*width, so showing page n means a scrollX of n*width.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Realigns only when idle, so a layout pass during an animation or drag doesn't jump the
		// pages; after a size change it brings the current page back in view at the new width.
		if (mScroller.isFinished() && !mIsBeingDragged) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch that lands while a snap is still running is taken at once, letting the user
			// catch the moving pages.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement within the touch slop stays with the children, so taps on them still work.
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mIsBeingDragged = true;
				mLastMotionX = ev.getX();
				buildCache();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		default:
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent instead of the children.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops any snap so the drag starts from where the pages are now.
			mScroller.abortAnimation();
			mLastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			mIsBeingDragged = true;
			buildCache();
			int maxScrollX = Math.max(0, (getChildCount() - 1) * getWidth());
			// Moving the finger left lowers x, which raises scrollX and brings the next page in.
			int scrollX = (int) (getScrollX() + mLastMotionX - ev.getX());
			mLastMotionX = ev.getX();
			// Clamped to the first and last page, so there is no overscroll.
			scrollTo(Math.max(0, Math.min(scrollX, maxScrollX)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 1000 makes the velocity pixels per second, the same unit as mSnapVelocity.
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			int target;
			// A positive velocity is a swipe to the right and goes back a page; the page bounds
			// stop a fling at either end, which then falls through to the nearest-page rule.
			if (velocityX > mSnapVelocity && mCurrentScreen > 0) {
				target = mCurrentScreen - 1;
			} else if (velocityX < -mSnapVelocity && mCurrentScreen < getChildCount() - 1) {
				target = mCurrentScreen + 1;
			} else {
				// Nearest page by the left edge plus half a width: at width 480, scrollX 700 gives
				// (700+240)/480 = 1 and 730 gives 2. Zero width, before layout, keeps the current
				// page instead of dividing by zero.
				target = getWidth() > 0 ? (getScrollX() + getWidth() / 2) / getWidth() : mCurrentScreen;
			}
			mIsBeingDragged = false;
			// The tracker is recycled and cleared, so the next event obtains a fresh one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			gotoScreen(target, true);
			break;
		default:
			break;
		}
		// Always consumes the event, so the view keeps receiving the gesture even when no child
		// handled the down.
		return true;
	}

	/**
	 * Only SubScreen children are asked to cache; other children are drawn as usual.
	 */
	private void buildCache() {
		if (!mCacheBuilt) {
			mCacheBuilt = true;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child instanceof SubScreen) {
					((SubScreen) child).buildChildrenDrawingCache();
				}
			}
		}
	}

	private void destroyCache() {
		if (mCacheBuilt) {
			mCacheBuilt = false;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child instanceof SubScreen) {
					((SubScreen) child).destroyChildrenDrawingCache();
				}
			}
		}
	}
}
