/*
 * setSize rebuilds the dots and setFocusItem marks one of them. The focused index is kept in
 * mFocusItem and reapplied by setSize, so the order of the two calls doesn't matter and resizing
 * keeps the same dot lit.
 */
package com.evrotia.goscreenlock.theme.gosmsocean.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrotia.goscreenlock.theme.gosmsocean.R;

/**
 * A row of dots, one per preview page; the dot of the page shown uses the focus image.
 */
public class IndicatorView extends LinearLayout {

	private int mMargin;

	private int mFocusItem;

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/**
	 * The space on each side of a dot, in dp. Takes effect at the next setSize.
	 */
	public void setMargin(int margin) {
		// Rounds to the nearest pixel: 5 dp at density 1.5 is 7.5, plus 0.5 gives 8 px.
		mMargin = (int) (margin * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setSize(int size) {
		removeAllViews();
		for (int i = 0; i < size; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.leftMargin = mMargin;
			params.rightMargin = mMargin;
			addView(new ImageView(getContext()), params);
		}
		setFocusItem(mFocusItem);
	}

	public void setFocusItem(int index) {
		mFocusItem = index;
		// An index outside 0 to size-1 is still stored but leaves every dot unfocused.
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i == index ? R.drawable.theme_preview_indicator_focus
					: R.drawable.theme_preview_indicator_unfocus);
		}
	}
}
