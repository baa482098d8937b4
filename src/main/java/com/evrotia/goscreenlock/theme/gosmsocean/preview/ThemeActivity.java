/*
 * Base activity for the preview screens. onCreate calls the init hook, then every lifecycle call,
 * activity result and saved state is forwarded to mScreenView once a subclass has set it.
 * mCurrentTab holds the shown page and is saved under "current_tab".
 */
package com.evrotia.goscreenlock.theme.gosmsocean.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ThemeActivity extends Activity {

	protected ThemeContainerView mScreenView;

	protected int mCurrentTab;

	protected ThemeListView[] mScreenViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init runs after super.onCreate and before the container's onCreate, which receives the
		// tab that init settled on.
		init(savedInstanceState);
		if (mScreenView != null) {
			mScreenView.onCreate(savedInstanceState, mCurrentTab);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mScreenView != null) {
			mScreenView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mScreenView != null) {
			mScreenView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mScreenView != null) {
			mScreenView.onDestroy();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mScreenView != null) {
			mScreenView.onStart();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mScreenView != null) {
			mScreenView.onStop();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mScreenView != null) {
			mScreenView.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void init(Bundle saveBundle) {
	}

	/**
	 * Moves only to a different page and only once the container exists; otherwise mCurrentTab
	 * stays unchanged.
	 */
	protected void gotoTab(int tab) {
		if (mCurrentTab != tab) {
			if (mScreenView != null) {
				mScreenView.gotoScreen(tab, true);
				mCurrentTab = tab;
			}

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written before the container saves its own state; subclasses read it back in init.
		outState.putInt("current_tab", mCurrentTab);
		if (mScreenView != null) {
			mScreenView.onSaveInstanceState(outState);
		}
	}

}
