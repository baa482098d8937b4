/*
 * The conversions use density, which is 1 until RootView sets it, so dip2px before that returns
 * the dp value rounded. screenWidth likewise stays 0 until then.
 */
package com.evrotia.goscreenlock.theme.gosmsocean.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Screen metrics and small helpers shared by the lock-screen views. RootView sets screenWidth and
 * density before it creates the views.
 */
public class Global {

	public static int screenWidth = 0;

	public static float density = 1.0f;

	public static int dip2px(float dip) {
		// Rounds to the nearest pixel: 16 dp at density 1.5 is 24 px, 15 dp gives 22.5 + 0.5 = 23.
		return (int) (dip * density + 0.5f);
	}

	public static int px2dip(float px) {
		// Inverse with the same rounding: 24 px at density 1.5 gives 16 dp.
		return (int) (px / density + 0.5f);
	}

	/**
	 * The current time in the given pattern, with English day and AM/PM names. As in Android's
	 * DateFormat, "k" is the hour of the day from 0 to 23.
	 */
	public static String getDateTime(String format, Context context) {
		// For example "kk:mm" becomes "HH:mm" for SimpleDateFormat, where k would count hours 1 to
		// 24.
		return new SimpleDateFormat(format.replace('k', 'H'), Locale.ENGLISH).format(new Date());
	}

	public static boolean isChinese(Context context) {
		return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
	}

	public static boolean isNumeric(String str) {
		// Only ASCII digits, at least one; null, an empty string, a sign or a decimal point all
		// give false.
		return str != null && str.matches("[0-9]+");
	}

	/**
	 * The drawable of that name in the context's package, decoded anew so that the caller owns its
	 * bitmap and may recycle it; null when there is none.
	 */
	public static Drawable getDrawable(Context context, String name) {
		Resources res = context.getResources();
		// getIdentifier returns 0 when no drawable has that name.
		int id = res.getIdentifier(name, "drawable", context.getPackageName());
		if (id == 0) {
			return null;
		}
		return new BitmapDrawable(res, BitmapFactory.decodeResource(res, id));
	}
}
