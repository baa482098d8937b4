/*
 * Runs the preview launcher activities under Robolectric against a shadow package manager. Each
 * test checks which screen they show or start, depending on whether the messaging app, the locker,
 * both or neither is installed. With neither, the SMS preview pages through images and links to
 * the messaging app's store page. With only the messaging app it hands over to the lock preview,
 * and with both it disables its own launcher entry and opens the install dialog. The lock preview
 * launches the locker when it can and falls back to the SMS preview otherwise. Started intents are
 * read from the shadows rather than launched.
 */
package com.evrotia.goscreenlock.theme.gosmsocean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.gosmsocean.preview.IndicatorView;
import com.evrotia.goscreenlock.theme.gosmsocean.preview.ThemeContainerView;
import com.evrotia.goscreenlock.theme.gosmsocean.preview.ThemeScanView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivitiesTest {

	/**
	 * The application context reads strings and the shared preferences the activities write.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		// Registering a bare PackageInfo is enough for the activities to see the package as
		// installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void launcherWithoutHostAppsPagesThroughPreviewsAndOffersTheMessagingApp() {
		ActivityController<SMSThemePreviewActivity> controller = Robolectric.buildActivity(SMSThemePreviewActivity.class).setup();
		SMSThemePreviewActivity activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		ThemeContainerView pager = activity.findViewById(R.id.scrollview);
		IndicatorView indicator = activity.findViewById(R.id.indicator);
		// With no host apps the SMS preview has four pages and four indicator dots, and each page
		// holds one image.
		assertEquals(4, pager.getChildCount());
		ThemeScanView page = (ThemeScanView) pager.getChildAt(0);
		assertEquals(1, page.getChildCount());
		assertNotNull(((BitmapDrawable) ((ImageView) page.getChildAt(0)).getDrawable()).getBitmap());
		assertEquals(4, indicator.getChildCount());
		assertFocusedDot(indicator, 0);
		assertEquals(context.getString(R.string.app_name_sms_desc), ((TextView) activity.findViewById(R.id.title)).getText());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tips_layout).getVisibility());
		assertEquals(context.getString(R.string.dialogContent_install_goSms), ((TextView) activity.findViewById(R.id.tips1)).getText());
		// Passing true as the default means the test passes only if false was actually written.
		assertEquals(false, context.getSharedPreferences(context.getPackageName(), 0).getBoolean("purchased", true));

		Button download = activity.findViewById(R.id.download);
		assertEquals(context.getString(R.string.gosms_download_sms), download.getText());
		download.performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.vending", market.getPackage());
		// The store link opens the messaging app's page; the trailing "&" means more query
		// parameters follow.
		assertTrue(market.getDataString().startsWith("market://details?id=com.jb.gosms&"));

		swipeLeft(pager);
		assertFocusedDot(indicator, 1);

		// recreate hands saved state to a new instance. The page must survive, shown as a scroll
		// of exactly one page width with dot 1 focused.
		controller.recreate();
		SMSThemePreviewActivity recreated = controller.get();
		ThemeContainerView recreatedPager = recreated.findViewById(R.id.scrollview);
		assertEquals(recreatedPager.getWidth(), recreatedPager.getScrollX());
		assertFocusedDot((IndicatorView) recreated.findViewById(R.id.indicator), 1);
	}

	@Test
	public void launcherWithoutStoreShowsToast() {
		// With activity checks on, starting an intent that resolves to nothing throws, as on a
		// device with no store.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		SMSThemePreviewActivity activity = Robolectric.setupActivity(SMSThemePreviewActivity.class);
		activity.findViewById(R.id.download).performClick();
		assertEquals(context.getString(R.string.market_not_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void launcherWithMessagingAppOnlyOpensLockerPreview() {
		install("com.jb.gosms");
		SMSThemePreviewActivity activity = Robolectric.setupActivity(SMSThemePreviewActivity.class);
		// With the messaging app present, the launcher marks the theme purchased, finishes, and
		// passes on to the lock preview.
		assertTrue(activity.isFinishing());
		assertTrue(context.getSharedPreferences(context.getPackageName(), 0).getBoolean("purchased", false));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LockThemePreviewActivity.class.getName(), next.getComponent().getClassName());

		LockThemePreviewActivity lock = Robolectric.buildActivity(LockThemePreviewActivity.class, next).setup().get();
		// The lock preview has two pages and two dots, plus a logo.
		assertEquals(2, ((ThemeContainerView) lock.findViewById(R.id.scrollview)).getChildCount());
		assertEquals(2, ((IndicatorView) lock.findViewById(R.id.indicator)).getChildCount());
		assertNotNull(((ImageView) lock.findViewById(R.id.logo)).getDrawable());
		Button download = lock.findViewById(R.id.download);
		assertEquals(context.getString(R.string.download_file_name_lock), download.getText());
		download.performClick();
		Intent market = shadowOf(lock).getNextStartedActivity();
		assertEquals("com.android.vending", market.getPackage());
		assertTrue(market.getDataString().startsWith("market://details?id=com.evrotia.goscreenlock&"));
	}

	@Test
	public void launcherWithBothAppsHidesItselfAndShowsInstalledDialog() {
		install("com.jb.gosms");
		install("com.evrotia.goscreenlock");
		SMSThemePreviewActivity activity = Robolectric.setupActivity(SMSThemePreviewActivity.class);
		// The launcher disables its own component, which removes it from the app list.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(context, SMSThemePreviewActivity.class)));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GOBigThemeInstallDialog.class.getName(), next.getComponent().getClassName());

		GOBigThemeInstallDialog dialogActivity = Robolectric.buildActivity(GOBigThemeInstallDialog.class, next).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.dialog_title_big), shadowOf(dialog).getTitle());
		assertEquals(context.getString(R.string.dialog_message_big), shadowOf(dialog).getMessage());
		assertEquals(context.getString(R.string.dialogok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialogActivity.isFinishing());

		// A second dialog activity built from the same intent checks that pressing back also
		// finishes it.
		GOBigThemeInstallDialog backActivity = Robolectric.buildActivity(GOBigThemeInstallDialog.class, next).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(backActivity.isFinishing());
	}

	@Test
	public void lockPreviewWithLockerLaunchesIt() {
		install("com.jb.gosms");
		install("com.evrotia.goscreenlock");
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.evrotia.goscreenlock", "com.evrotia.goscreenlock.Main");
		// The locker's launcher activity is registered with a MAIN/LAUNCHER filter, so a launch
		// intent for that package resolves.
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher.getComponent());
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher.getComponent(),
				new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
		LockThemePreviewActivity activity = Robolectric.setupActivity(LockThemePreviewActivity.class);
		Button download = activity.findViewById(R.id.download);
		// With the locker installed, the button applies the theme and the install tips are hidden.
		assertEquals(context.getString(R.string.theme_apply), download.getText());
		assertEquals(View.GONE, activity.findViewById(R.id.tips_layout).getVisibility());
		download.performClick();
		assertTrue(activity.isFinishing());
		// The start is read from the application's record, not the activity's.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.evrotia.goscreenlock.Main", started.getComponent().getClassName());
	}

	@Test
	public void lockPreviewWithLockerButNoMessagingAppAlsoStartsSmsPreview() {
		install("com.evrotia.goscreenlock");
		LockThemePreviewActivity activity = Robolectric.setupActivity(LockThemePreviewActivity.class);
		// Without the messaging app, the lock preview finishes and sends users to the SMS preview.
		assertTrue(activity.isFinishing());
		assertEquals(SMSThemePreviewActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void previewImageNamesResolveToResources() {
		SMSThemePreviewActivity activity = Robolectric.setupActivity(SMSThemePreviewActivity.class);
		// Names shaped "@type/name" or "@package:type/name" resolve. An unknown name gives 0, a
		// name without the leading "@" gives -1, and null gives 0.
		assertEquals(R.drawable.preview_1, activity.getResId("@drawable/preview_1", activity));
		assertEquals(R.drawable.preview_2, activity.getResId("@" + activity.getPackageName() + ":drawable/preview_2", activity));
		assertEquals(0, activity.getResId("@drawable/preview_5", activity));
		assertEquals(-1, activity.getResId("drawable/preview_1", activity));
		assertEquals(0, activity.getResId(null, activity));
	}

	private static void assertFocusedDot(IndicatorView indicator, int focused) {
		// Drawables loaded from one resource share a constant state through the resource cache, so
		// identity shows whether a dot uses the focus image.
		Drawable.ConstantState focus = indicator.getResources().getDrawable(R.drawable.theme_preview_indicator_focus).getConstantState();
		for (int i = 0; i < indicator.getChildCount(); i++) {
			Drawable dot = ((ImageView) indicator.getChildAt(i)).getDrawable();
			assertEquals("dot " + i, i == focused, dot.getConstantState() == focus);
		}
	}

	private static void swipeLeft(View view) {
		long down = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		// The gesture starts at 80% of the width and moves left 40 pixels every 10 ms. It ends 160
		// pixels from the start after 50 ms, which the pager is expected to take as a page turn.
		float start = view.getWidth() * 0.8f;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, start, y, 0));
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, start - i * 40, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, start - 160, y, 0));
		// Idling runs the work the gesture posted before the caller checks the indicator.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
