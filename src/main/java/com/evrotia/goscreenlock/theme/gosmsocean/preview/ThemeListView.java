/*
 * Base class for pages held by the container, with empty lifecycle hooks that subclasses override
 * as needed.
 */
package com.evrotia.goscreenlock.theme.gosmsocean.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;

public class ThemeListView extends ScrollerFrameLayout {

	public ThemeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ThemeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThemeListView(Context context) {
		super(context);
	}

	/**
	 * These empty overrides switch off the cache building inherited from ScrollerFrameLayout, for
	 * this class and any subclass that does not override them again.
	 */
	@Override
	public void buildChildrenDrawingCache() {
	}

	@Override
	public void destroyChildrenDrawingCache() {

	}

	protected void onCreate(Bundle savedInstanceState) {

	}

	protected void onStart() {

	}

	protected void onResume() {

	}

	protected void onDestroy() {

	}

	protected void onStop() {

	}

	protected void onPause() {

	}

	protected void onSaveInstanceState(Bundle outState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
