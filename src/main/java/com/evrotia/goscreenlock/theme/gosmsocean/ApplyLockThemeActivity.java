/*
 * Runs a one-shot check for the SMS app through GoSmsUtils.isGoSmsExist and never stays on screen
 * after that check. If the app is missing, it shows a dialog that offers its market page. If the
 * app is present, it stores "purchased" as true in a preferences file named after this package,
 * broadcasts a success response and closes. Every path ends in finish(): the buttons, the Back key
 * and any dismissal of the dialog all close the activity.
 */
package com.evrotia.goscreenlock.theme.gosmsocean;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.evrotia.goscreenlock.theme.gosmsocean.util.GoSmsUtils;

/**
 * Apply Theme
 */

public class ApplyLockThemeActivity extends Activity {

	private CustomAlertDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report);
		
		boolean isExitGoSms = GoSmsUtils.isGoSmsExist(this);
		if(!isExitGoSms) {
			mDialog = new CustomAlertDialog(this);
			mDialog.setTitle(R.string.gosms_download_sms);
			mDialog.setMessage(getResources().getString(R.string.dialogContent_install_goSms));
			mDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String marketuriString ="market://details?id=com.jb.gosms&referrer=utm_source%3DsmsLockertheme%26utm_medium%3Dhyperlink%26utm_campaign%3DlockerthemeDownload";
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(marketuriString));
			        // Tying the intent to the market package means that devices without that
			        // package throw ActivityNotFoundException, which is caught below and shown as
			        // a toast.
			        i.setPackage("com.android.vending");
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(i);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(ApplyLockThemeActivity.this, R.string.market_not_found, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
					// The activity closes whether or not the market page opened.
					finish();
				}
			});
			mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.dialogcancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			mDialog.show();
		}else {
			SharedPreferences sharedPrefs = getSharedPreferences(getPackageName(), Context.MODE_WORLD_READABLE);
	        // isExitGoSms is always true in this branch, so the flag written is true. commit()
	        // writes synchronously, so the value is stored before the broadcast below goes out.
	        sharedPrefs.edit().putBoolean("purchased", isExitGoSms).commit();
	        Intent broadcastIntent = new Intent("com.evrotia.goscreenlock.action.getJarResponse");
	        broadcastIntent.putExtra("state", "success");
	        sendBroadcast(broadcastIntent);
	        finish();
		}
	}
	
	/**
	 * Ties the activity's lifetime to the dialog, so that any dismissal, including the one after a
	 * button click, also finishes the activity.
	 */
	class CustomAlertDialog extends AlertDialog{
		public CustomAlertDialog(Context context){
			super(context);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean ret = super.onKeyDown(keyCode, event);
			// The key still goes through the default handling first, and its return value is
			// passed on. Only Back finishes the activity.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
			return ret;
		}

		@Override
		public void dismiss() {
			super.dismiss();
			finish();
		}
	}
}
