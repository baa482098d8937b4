/*
 * ScreenScrollerView calls the first method when a drag or snap begins and the second once
 * scrolling stops.
 */
package com.evrotia.goscreenlock.theme.gosmsocean.preview.scroller;

/**
 * A page of ScreenScrollerView whose children are drawn from a cache while a scroll runs.
 */
public interface SubScreen {

	void buildChildrenDrawingCache();

	void destroyChildrenDrawingCache();
}
