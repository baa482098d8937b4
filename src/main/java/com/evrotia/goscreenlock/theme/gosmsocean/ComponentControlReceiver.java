/*
 * Keeps this package's SMSThemePreviewActivity component and its "purchased" preference in step
 * with installs and removals of the lock app and the SMS app. Removing either app re-enables the
 * component, and removing the SMS app also stores purchased=false. Adding either app disables the
 * component only if the other one is already installed. Adding the SMS app also stores
 * purchased=true and sends the same success broadcast as ApplyLockThemeActivity. The two hide-icon
 * actions disable the component when the other app is installed.
 */
package com.evrotia.goscreenlock.theme.gosmsocean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evrotia.goscreenlock.theme.gosmsocean.util.ComponentUtils;
import com.evrotia.goscreenlock.theme.gosmsocean.util.GoSmsUtils;

public class ComponentControlReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action may be null. Every comparison calls equals on the constant, so a null action
		// simply matches no branch.
		String action = intent.getAction();
		if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			if(isGoLocker(intent)) {
				ComponentUtils.enableComponent(context, context.getPackageName(), SMSThemePreviewActivity.class.getName());
			}else if(isGoSms(intent)){
				ComponentUtils.enableComponent(context, context.getPackageName(), SMSThemePreviewActivity.class.getName());
			    SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_WORLD_READABLE);
		        sharedPrefs.edit().putBoolean("purchased", false).commit();
			}
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			if(isGoLocker(intent)) {
				if (GoSmsUtils.isGoSmsExist(context)) {
					ComponentUtils.disableComponent(context, context.getPackageName(), SMSThemePreviewActivity.class.getName());
				}
			}else if(isGoSms(intent)) {
				if(GoSmsUtils.isGoLockExist(context)) {
					ComponentUtils.disableComponent(context, context.getPackageName(), SMSThemePreviewActivity.class.getName());
				}
				
			    SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_WORLD_READABLE);
		        sharedPrefs.edit().putBoolean("purchased", true).commit();
		        Intent broadcastIntent = new Intent("com.evrotia.goscreenlock.action.getJarResponse");
		        broadcastIntent.putExtra("state", "success");
		        context.sendBroadcast(broadcastIntent);
			}
		}else if("com.gau.go.sms.action.hide_theme_icon".equals(action)) {
			if(GoSmsUtils.isGoLockExist(context)) {
				ComponentUtils.disableComponent(context, context.getPackageName(), SMSThemePreviewActivity.class.getName());
			}
		}else if("com.evrotia.goscreenlock.action.hide_theme_icon".equals(action)) {
			String pkgName = intent.getStringExtra("pkgname");
			// The component is hidden only when the "pkgname" extra equals this exact name. A null
			// or different value leaves it unchanged.
			if("com.evrotia.goscreenlock.theme".equals(pkgName)) {
				if(GoSmsUtils.isGoSmsExist(context)) {
					ComponentUtils.disableComponent(context, context.getPackageName(), SMSThemePreviewActivity.class.getName());
				}
			}
			
		}
	}

	// The data string has the form "package:<name>"
	private boolean isGoLocker(Intent intent) {
		String data = intent.getDataString();
		// "package:" is 8 characters, so substring(8) yields the name; for example,
		// "package:com.evrotia.goscreenlock" gives "com.evrotia.goscreenlock". A string of 8 or
		// fewer characters is rejected.
		if (data != null && data.length() > 8) {
			String pkgName = data.substring(8);
			if ("com.evrotia.goscreenlock".equals(pkgName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the same prefix parsing as isGoLocker but matches the SMS app's package instead.
	 */
	private boolean isGoSms(Intent intent) {
		String data = intent.getDataString();
		if (data != null && data.length() > 8) {
			String pkgName = data.substring(8);
			if ("com.jb.gosms".equals(pkgName)) {
				return true;
			}
		}
		return false;
	}
}
