/*
 * An activity whose only content is an alert dialog; both ways out of the dialog end in finish, so
 * no empty activity is left on screen once the dialog closes.
 */
package com.evrotia.goscreenlock.theme.gosmsocean;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Tells the user that the theme is installed for both host apps. OK or Back finishes it.
 */
public class GOBigThemeInstallDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this).setTitle(R.string.dialog_title_big)
				.setMessage(R.string.dialog_message_big)
				.setPositiveButton(R.string.dialogok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					// Back cancels the dialog rather than clicking a button, so without this
					// listener the dialog would close but the bare activity would stay on top.
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).show();
	}
}
