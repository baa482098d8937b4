/*
 * Lifecycle calls reach every page in the order of the array given to setViews, which also adds
 * them as children, so array index and page index match. setViews must come before onCreate,
 * because onCreate both creates the pages and jumps to the requested tab without animation.
 */
package com.evrotia.goscreenlock.theme.gosmsocean.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;

/**
 * The pager of the preview screens: holds the pages, forwards the activity's lifecycle to them
 * and gives each ThemeScanView the height it sizes its image by.
 */
public class ThemeContainerView extends ScreenScrollerView {

	/**
	 * Starts empty so lifecycle calls or a size change before setViews loop over nothing.
	 */
	private ThemeListView[] mViews = new ThemeListView[0];

	public ThemeContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViews(ThemeListView[] views) {
		// Old pages are removed before the array is replaced, so children and mViews never
		// disagree.
		removeAllViews();
		mViews = views;
		for (ThemeListView view : views) {
			addView(view);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Passes the container's new height h, the same height onMeasure gives each page exactly.
		super.onSizeChanged(w, h, oldw, oldh);
		for (ThemeListView view : mViews) {
			if (view instanceof ThemeScanView) {
				((ThemeScanView) view).resetHeight(h);
			}
		}
	}

	/**
	 * Creates the pages and shows the given one.
	 */
	public void onCreate(Bundle savedInstanceState, int tab) {
		// The tab is clamped by gotoScreen, so an out-of-range tab shows the first or last page.
		for (ThemeListView view : mViews) {
			view.onCreate(savedInstanceState);
		}
		gotoScreen(tab, false);
	}

	public void onStart() {
		for (ThemeListView view : mViews) {
			view.onStart();
		}
	}

	public void onResume() {
		for (ThemeListView view : mViews) {
			view.onResume();
		}
	}

	public void onPause() {
		for (ThemeListView view : mViews) {
			view.onPause();
		}
	}

	public void onStop() {
		for (ThemeListView view : mViews) {
			view.onStop();
		}
	}

	public void onDestroy() {
		for (ThemeListView view : mViews) {
			view.onDestroy();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (ThemeListView view : mViews) {
			view.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		for (ThemeListView view : mViews) {
			view.onSaveInstanceState(outState);
		}
	}
}
