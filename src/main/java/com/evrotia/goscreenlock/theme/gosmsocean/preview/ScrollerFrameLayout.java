/*
 * Frame layout usable as a SubScreen, building and dropping its children's drawing cache through
 * ScrollerUtil. Two flags make a build happen at most once until the cache is destroyed.
 */
package com.evrotia.goscreenlock.theme.gosmsocean.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.gosmsocean.preview.scroller.ScrollerUtil;
import com.evrotia.goscreenlock.theme.gosmsocean.preview.scroller.SubScreen;

public class ScrollerFrameLayout extends FrameLayout implements SubScreen {

	public ScrollerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollerFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollerFrameLayout(Context context) {
		super(context);
	}

	// CacheState Flag
	private boolean mChildrenDrawnWithCache;
	/**
	 * Set once the cache is built, so further build calls do nothing until
	 * destroyChildrenDrawingCache clears it.
	 */
	private boolean mChildrenDrawingCacheBuilt;

	/**
	 * Keeps a local copy of the setting, so buildChildrenDrawingCache enables it only when it is
	 * off.
	 */
	@Override
	public void setChildrenDrawnWithCacheEnabled(boolean enabled) {
		mChildrenDrawnWithCache = enabled;
		super.setChildrenDrawnWithCacheEnabled(enabled);
	}

	@Override
	public void buildChildrenDrawingCache() {
		if (!mChildrenDrawnWithCache) {
			setChildrenDrawnWithCacheEnabled(true);
		}
		if (!mChildrenDrawingCacheBuilt) {
			ScrollerUtil.buildChildrenDrawingCache(this);
			mChildrenDrawingCacheBuilt = true;
		}
	}

	@Override
	public void destroyChildrenDrawingCache() {
		// Clearing the flag lets the next build call run ScrollerUtil again.
		mChildrenDrawingCacheBuilt = false;
		ScrollerUtil.destroyChildrenDrawingCache(this);
	}
}
