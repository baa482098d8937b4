/*
 * Both checks ask the package manager for the package's info, and a name it doesn't know counts as
 * absent.
 */
package com.evrotia.goscreenlock.theme.gosmsocean.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the two host apps of this theme, the messaging app and the locker, are installed.
 */
public class GoSmsUtils {

	public static final String GO_SMS_PACKAGE = "com.jb.gosms";

	public static final String GO_LOCK_PACKAGE = "com.evrotia.goscreenlock";

	public static boolean isGoSmsExist(Context context) {
		return isPackageExist(context, GO_SMS_PACKAGE);
	}

	public static boolean isGoLockExist(Context context) {
		return isPackageExist(context, GO_LOCK_PACKAGE);
	}

	private static boolean isPackageExist(Context context, String pkg) {
		try {
			// Flags 0 fetch only basic info; the result is discarded, since only whether the
			// lookup throws matters.
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
