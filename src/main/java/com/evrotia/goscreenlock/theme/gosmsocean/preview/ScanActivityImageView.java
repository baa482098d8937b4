/*
 * Page view that wraps one full-size ImageView and inherits ScrollerFrameLayout's drawing-cache
 * handling.
 */
package com.evrotia.goscreenlock.theme.gosmsocean.preview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ScanActivityImageView extends ScrollerFrameLayout {

	private ImageView mImageView = null;

	public ScanActivityImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScanActivityImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only this constructor adds the ImageView right away; the inflation constructors add it on
	 * the first set call.
	 */
	public ScanActivityImageView(Context context) {
		super(context);
		addImageView();
	}

	private void addImageView() {
		if (mImageView == null) {
			mImageView = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			addView(mImageView, params);
		}

	}

	public void setImageDrawable(Drawable drawable) {
		if (mImageView == null) {
			addImageView();
		}
		mImageView.setImageDrawable(drawable);
	};

	public void setImageResource(int id) {
		if (mImageView == null) {
			addImageView();
		}
		mImageView.setImageResource(id);
	}
	
	/**
	 * Drops only the reference. The old ImageView stays a child, so a later set call adds a second
	 * one beside it.
	 */
	public void destroy(){
		mImageView = null;
	}
}
