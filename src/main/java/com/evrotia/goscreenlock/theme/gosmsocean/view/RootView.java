/*
 * The constructor stores the screen metrics in Global before building the children, since their
 * sizes come from Global.dip2px. Attaching registers a battery receiver and pushes the date
 * format, 24-hour mode and alarm info to the content view; detaching unregisters it and calls
 * onDestroy on each child, so every attach must be matched by a detach.
 */
package com.evrotia.goscreenlock.theme.gosmsocean.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.gosmsocean.R;
import com.evrotia.goscreenlock.theme.gosmsocean.utils.Global;

/**
 * Root of the lock screen (layout lockscreen) that the locker inflates from this package. It
 * holds the clock, the battery and the music controls, and feeds them the phone's state while it
 * is attached to a window.
 */
public class RootView extends FrameLayout {

	/** The phone's date format setting, read by ContentView; null when unset. */
	public static String sDateFormat = null;

	private ContentView mContentView;

	private ChargeMask mChargeMask;

	private MusicView mMusicView;

	/**
	 * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state at
	 * once and the battery shows a level without waiting for a change.
	 */
	private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			// Converts to percent: level 45 of scale 50 gives 90.
			mChargeMask.refreshBatteryLevel(level * 100 / scale);
			// Only CHARGING maps to 1; full, discharging and unknown all give 0.
			mChargeMask.refreshBatteryState(status == BatteryManager.BATTERY_STATUS_CHARGING ? 1 : 0);
		}
	};

	public RootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Must run before the children below are created, as they read Global.
		Global.screenWidth = metrics.widthPixels;
		Global.density = metrics.density;

		mContentView = new ContentView(context);
		addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		Drawable battery = getResources().getDrawable(R.drawable.battery_outside);
		// The battery view takes the size of the outline image and sits 16 dp in from the top and
		// right edges.
		LayoutParams batteryParams = new LayoutParams(battery.getIntrinsicWidth(), battery.getIntrinsicHeight(),
				Gravity.TOP | Gravity.RIGHT);
		batteryParams.topMargin = Global.dip2px(16);
		batteryParams.rightMargin = Global.dip2px(16);
		mChargeMask = new ChargeMask(context);
		addView(mChargeMask, batteryParams);

		LayoutParams musicParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM);
		// The music controls span the full width, 40 dp above the bottom.
		musicParams.bottomMargin = Global.dip2px(40);
		mMusicView = new MusicView(context);
		addView(mMusicView, musicParams);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Context context = getContext();
		context.registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// Read on every attach, so a format changed while the view was detached is picked up.
		sDateFormat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
		mContentView.refreshDateFormat();
		mContentView.updateIsTime24(DateFormat.is24HourFormat(context));
		mContentView.updateAlarmInfo();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistered first, so no battery update reaches mChargeMask after its onDestroy.
		getContext().unregisterReceiver(mBatteryReceiver);
		mContentView.onDestroy();
		mChargeMask.onDestroy();
		mMusicView.onDestroy();
		super.onDetachedFromWindow();
	}
}
