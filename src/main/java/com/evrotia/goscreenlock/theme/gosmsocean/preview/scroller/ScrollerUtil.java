/*
 * A SubScreen page can pass itself as the group. Building enables each child's cache before
 * building it, and destroying drops the bitmap before disabling it, so after a destroy every
 * direct child has caching off.
 */
package com.evrotia.goscreenlock.theme.gosmsocean.preview.scroller;

import android.view.View;
import android.view.ViewGroup;

/**
 * Builds and drops the drawing caches of a group's direct children.
 */
public class ScrollerUtil {

	public static void buildChildrenDrawingCache(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			child.setDrawingCacheEnabled(true);
			child.buildDrawingCache();
		}
	}

	public static void destroyChildrenDrawingCache(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			child.destroyDrawingCache();
			child.setDrawingCacheEnabled(false);
		}
	}
}
