/*
 * Answers a request from another app that arrives as an intent with ACTION_NAME and an int "type"
 * extra. Only type REQUEST_IS_PAID is served: a missing type, any other type or another action
 * sets RESULT_CANCELED and finishes. When the lock app is installed, the activity returns
 * RESULT_OK with result GET_JAR_HAS_PURCHASE and this package's name. Otherwise it stores
 * ComponentUtils.getUid in internal and shows a dialog that offers the lock app's market page. The
 * lifecycle overrides only log, and the static helpers start activities while catching launch
 * failures.
 */
package com.evrotia.goscreenlock.theme.gosmsocean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.evrotia.goscreenlock.theme.gosmsocean.util.ComponentUtils;
import com.evrotia.goscreenlock.theme.gosmsocean.util.GoSmsUtils;

/**
 * Apply Theme
 */

public class ApplyThemeActivity extends Activity {

	public static final String INTERNAL_NORMAL = "200";
	public static final String INTERNAL_OLLEH = "518";
	public static final String INTERNAL_TSTORE = "346"; // TSTORE
	public static final String INTERNAL_OZ = "347";
	/**
	 * Being static and mutable, this value is shared by the whole process and keeps whatever
	 * onCreate last assigned until the process ends.
	 */
	public static String internal = INTERNAL_NORMAL;
	
	/**
	 * The product is 24 × 3600 × 1000 = 86,400,000 ms. That is computed in int arithmetic and fits
	 * well below Integer.MAX_VALUE, so widening to long loses nothing.
	 */
	public static final long ONE_DAYS_TIME = 24 * 60 * 60 * 1000;
	public static final String KEY_IS_UPDATA_USER = "key_is_update_user";
	public static final String KEY_USER_ID = "key_user_id";
	public static final String ACTION_NAME = "com.jb.gosms.theme.getjar.applytheme.new";
	public static final String ACTION_NAME_IAP = "com.jb.gosms.theme.inappbilling";
	public static final String ACTION_NAME_GET_JAR = "com.jb.gosms.theme.getjar";
	public static final String PREFERENCE_NAME = "com.jb.gosms.theme.get_jar";

	/**
	 * This is the same id that onCreateDialog tests as the literal 1.
	 */
	public static final int GET_PRICE_DIALOG = 1;

	public static final int GET_JAR_PURCHASE = 100;
	public static final int IN_APP_BILLING_PURCHASE = 101;
	public static final int REQUEST_IS_PAID = 102;
	public static final String TAG = "com.jb@GET_JAR_THEME";
	public static final String KEY_DUE_TIME = "key_due_time";
    public static final String KEY_PAID_STRING = "key_paid_string";
    /**
     * These codes travel in the "result" extra built by getResultIntent. Only GET_JAR_HAS_PURCHASE
     * is sent in this class.
     */
    public static final int GET_JAR_PURCHASE_SUCCESS = 1;
	public static final int GET_JAR_HAS_PURCHASE = 2;

	private int mType;

	private boolean mIsFirstShow;
	private CustomAlertDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report);

		Intent actionIntent = getIntent();
		if (actionIntent != null && ACTION_NAME.equals(actionIntent.getAction())) {
			// A default of -1 makes a missing "type" extra take the failure branch below.
			mType = actionIntent.getIntExtra("type", -1);
			if (mType == -1) {
				Log.i(TAG, "Type is falut: " + mType);
				setResult(RESULT_CANCELED);
				finish();
			} else {
				Log.i(TAG, "Type is : " + mType);
				if (mType == REQUEST_IS_PAID) {
					boolean isExitLocker = GoSmsUtils.isGoLockExist(this);
					if(!isExitLocker) {
						// internal is set before the dialog appears, so it already holds the uid
						// whichever button the user picks.
						internal = ComponentUtils.getUid(getApplicationContext());
						mDialog = new CustomAlertDialog(this);
						mDialog.setTitle(R.string.download_file_name_lock);
						mDialog.setMessage(getResources().getString(R.string.dialogContent_install_lock));
						mDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String marketuriString ="market://details?id=com.evrotia.goscreenlock&referrer=utm_source%3DLocker_remix_SMS_occean%26utm_medium%3Dbanner%26utm_campaign%3DGOAPP";
								Intent i = new Intent(Intent.ACTION_VIEW,
										Uri.parse(marketuriString));
								i.setPackage("com.android.vending");
						        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						        try {
									startActivity(i);
								} catch (ActivityNotFoundException ex) {
									Toast.makeText(ApplyThemeActivity.this, R.string.market_not_found, Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
									e.printStackTrace();
								}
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
						// The caller receives RESULT_OK with the extras result=2 and pkg set to
						// this package name.
						setResult(Activity.RESULT_OK, getResultIntent(GET_JAR_HAS_PURCHASE));
						finish();
					}
				} else {
					// Other defined codes, such as GET_JAR_PURCHASE (100) or
					// IN_APP_BILLING_PURCHASE (101), also end here as cancelled. finish() does not
					// stop execution, so the log line still runs.
					setResult(RESULT_CANCELED);
					finish();
					Log.i(TAG, "mType is fault: " + mType);
				}
			}
		} else {
			Log.i(TAG, "action name is fault");
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * This and the following lifecycle overrides only call through to super and log.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "apply Theme activiyt on start");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "apply Theme activiyt on resume");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG, "apply Theme activiyt onSaveInstanceState");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "apply Theme activiyt on stop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "apply Theme activiyt on destroy");
	}

	/**
	 * Builds the reply handed to setResult: the given code under "result" and this package name
	 * under "pkg".
	 */
	private Intent getResultIntent(int result) {
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.putExtra("pkg", getPackageName());
		return intent;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog progressDialog = null;
		if (id == 1) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Please wait ...");
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
		}
		return progressDialog;
	}

	/**
	 * Returns true only when startActivity returned without throwing. FLAG_ACTIVITY_NEW_TASK lets
	 * a context that is not an Activity start the intent.
	 */
	public static boolean gotoBrowser(Context context, String uriString) {
		boolean ret = false;
		Uri uri = Uri.parse(uriString);
		if (uri != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
				ret = true;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Works like gotoBrowser but is restricted to the market package, so it returns false when no
	 * market app can handle the URI.
	 */
	public static boolean gotoMarket(Context context, String uriString) {
		boolean ret = false;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
		intent.setPackage("com.android.vending");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			ret = true;
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * A null context is ignored. Only ActivityNotFoundException and SecurityException are caught,
	 * so any other exception reaches the caller.
	 */
	public static void safeStartActivity(Context context, Intent intent) {
		if(context != null) {
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}
	
    /**
     * Hands the URL and a display name to GoDownloadService through extras. The hardcoded name is
     * used only if reading the string resource throws.
     */
    private void gotoDownloadFileDirectly(String url) {
    	Intent intent = new Intent();
		intent.setClass(this, GoDownloadService.class);

		String downloadFileName = "GO Locker";
		try { 
			downloadFileName = getResources().getString(R.string.server_download_file_name_locker);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		intent.putExtra("downloadFileName", downloadFileName);
		intent.putExtra("downloadUrl", url);

		startService(intent);
    }
	
	/**
	 * Unlike the dialog in ApplyLockThemeActivity, this one finishes the activity on any key
	 * press, not just Back, after the default handling has run.
	 */
	class CustomAlertDialog extends AlertDialog{
		public CustomAlertDialog(Context context){
			super(context);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean ret = super.onKeyDown(keyCode, event);
			finish();
			return ret;
		}

		@Override
		public void dismiss() {
			super.dismiss();
			finish();
		}
	}
}
