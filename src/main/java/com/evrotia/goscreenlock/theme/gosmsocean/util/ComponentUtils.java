/*
 * getUid reads the raw resource on every call and falls back to INTERNAL_NORMAL; the component
 * helpers set the enabled state of any named component through the package manager.
 */
package com.evrotia.goscreenlock.theme.gosmsocean.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.evrotia.goscreenlock.theme.gosmsocean.LockThemePreviewActivity;
import com.evrotia.goscreenlock.theme.gosmsocean.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * The channel id shipped in res/raw/uid, and switching this package's components on and off.
 */
public class ComponentUtils {

	/**
	 * The channel id is the trimmed text of res/raw/uid; INTERNAL_NORMAL when it can't be read.
	 */
	public static String getUid(Context context) {
		InputStream in = null;
		try {
			in = context.getResources().openRawResource(R.raw.uid);
			// Only one read is made, so at most the first 64 bytes count; an empty file gives -1
			// and the fallback.
			byte[] buffer = new byte[64];
			int length = in.read(buffer);
			// trim drops surrounding whitespace such as a trailing newline in the resource.
			return length > 0 ? new String(buffer, 0, length, "UTF-8").trim() : LockThemePreviewActivity.INTERNAL_NORMAL;
		} catch (IOException e) {
			return LockThemePreviewActivity.INTERNAL_NORMAL;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static void enableComponent(Context context, String pkg, String className) {
		setComponentState(context, pkg, className, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
	}

	public static void disableComponent(Context context, String pkg, String className) {
		setComponentState(context, pkg, className, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}

	private static void setComponentState(Context context, String pkg, String className, int state) {
		// DONT_KILL_APP keeps the package's process running when the state changes.
		context.getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, className), state,
				PackageManager.DONT_KILL_APP);
	}
}
