/*
 * Robolectric tests of how this package answers its two host apps: the apply activities' results
 * and dialogs, the package and hide-icon broadcasts that switch the launcher activity on and off,
 * the intent filters the hosts query, and the download service. Robolectric gives each test a
 * fresh application, so packages are absent until install is called and the launcher starts in its
 * default state. Dialogs are driven through ShadowAlertDialog, and the main looper is idled after
 * clicks. Broadcasts go through the local broadcast helper instead of sendBroadcast.
 */
package com.evrotia.goscreenlock.theme.gosmsocean;

import static com.evrotia.goscreenlock.theme.gosmsocean.PreviewActivitiesTest.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HostCallsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The activity whose enabled state the receiver tests check.
	 */
	private final ComponentName launcher = new ComponentName(app, SMSThemePreviewActivity.class);

	/**
	 * The preferences file named after the package, where the purchased flag is expected.
	 */
	private SharedPreferences prefs() {
		return app.getSharedPreferences(app.getPackageName(), 0);
	}

	/**
	 * A null type sends the intent with no type extra at all.
	 */
	private Activity startApplyTheme(String action, Integer type) {
		Intent intent = new Intent(action);
		if (type != null) {
			intent.putExtra("type", type);
		}
		return Robolectric.buildActivity(ApplyThemeActivity.class, intent).setup().get();
	}

	@Test
	public void applyThemePaidCheckWithLockerAnswersOk() {
		install("com.evrotia.goscreenlock");
		Activity activity = startApplyTheme(ApplyThemeActivity.ACTION_NAME, 102);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(2, result.getIntExtra("result", 0));
		assertEquals(app.getPackageName(), result.getStringExtra("pkg"));
	}

	@Test
	public void applyThemePaidCheckWithoutLockerOffersIt() {
		Activity activity = startApplyTheme(ApplyThemeActivity.ACTION_NAME, 102);
		assertFalse(activity.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.download_file_name_lock), shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets any work the click posted to the main looper run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.vending", market.getPackage());
		assertTrue(market.getDataString().startsWith("market://details?id=com.evrotia.goscreenlock&"));
		assertTrue(activity.isFinishing());

		// A second activity covers the negative button on a fresh dialog.
		Activity cancelled = startApplyTheme(ApplyThemeActivity.ACTION_NAME, 102);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cancelled.isFinishing());
		assertEquals(null, shadowOf(cancelled).getNextStartedActivity());
	}

	@Test
	public void applyThemeOtherRequestsAreCancelled() {
		install("com.evrotia.goscreenlock");
		Activity[] activities = { startApplyTheme(ApplyThemeActivity.ACTION_NAME, null),
				startApplyTheme(ApplyThemeActivity.ACTION_NAME, ApplyThemeActivity.GET_JAR_PURCHASE),
				startApplyTheme(ApplyThemeActivity.ACTION_NAME_GET_JAR, 102) };
		for (Activity activity : activities) {
			assertTrue(activity.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		}
	}

	@Test
	public void applyLockThemeWithMessagingAppConfirmsPurchase() {
		install("com.jb.gosms");
		Activity activity = Robolectric.setupActivity(ApplyLockThemeActivity.class);
		assertTrue(activity.isFinishing());
		assertTrue(prefs().getBoolean("purchased", false));
		// The response must be the first broadcast sent.
		Intent response = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.evrotia.goscreenlock.action.getJarResponse", response.getAction());
		assertEquals("success", response.getStringExtra("state"));
	}

	@Test
	public void applyLockThemeWithoutMessagingAppOffersIt() {
		Activity activity = Robolectric.setupActivity(ApplyLockThemeActivity.class);
		assertFalse(activity.isFinishing());
		assertFalse(prefs().contains("purchased"));
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.gosms_download_sms), shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://details?id=com.jb.gosms&"));
		assertTrue(activity.isFinishing());
	}

	/**
	 * DEFAULT means the state was never changed.
	 */
	private int launcherState() {
		return app.getPackageManager().getComponentEnabledSetting(launcher);
	}

	/**
	 * Delivers the broadcast as Android does to a manifest receiver: each receiver whose manifest
	 * filter matches is created by its class name. (Robolectric's own sendBroadcast drops the data
	 * scheme of manifest filters, so package broadcasts would never match.)
	 */
	private void broadcast(Intent intent) throws Exception {
		// queryBroadcastReceivers matches the manifest filters, data scheme included; each
		// receiver class needs a public no-argument constructor for newInstance.
		for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
		}
	}

	@Test
	public void receiverFollowsHostAppsComingAndGoing() throws Exception {
		install("com.evrotia.goscreenlock");
		install("com.jb.gosms");
		broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.jb.gosms")));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, launcherState());
		assertTrue(prefs().getBoolean("purchased", false));
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.evrotia.goscreenlock.action.getJarResponse".equals(i.getAction())));

		broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.jb.gosms")));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, launcherState());
		// With a default of true this passes only if the key holds false.
		assertFalse(prefs().getBoolean("purchased", true));

		broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.evrotia.goscreenlock")));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, launcherState());
		broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.evrotia.goscreenlock")));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, launcherState());

		// Another package leaves the launcher as it is.
		broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, launcherState());
	}

	@Test
	public void receiverHidesIconOnlyWhenTheOtherHostAppIsThere() throws Exception {
		broadcast(new Intent("com.gau.go.sms.action.hide_theme_icon"));
		broadcast(new Intent("com.evrotia.goscreenlock.action.hide_theme_icon").putExtra("pkgname", "com.evrotia.goscreenlock.theme"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, launcherState());

		install("com.evrotia.goscreenlock");
		// With the locker installed, the messaging app's hide action disables the launcher.
		broadcast(new Intent("com.gau.go.sms.action.hide_theme_icon"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, launcherState());

		// Re-enabled by hand so the next steps start from a visible icon.
		app.getPackageManager().setComponentEnabledSetting(launcher, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
		install("com.jb.gosms");
		// The locker's hide action acts only when pkgname names this theme; another name leaves
		// the icon shown.
		broadcast(new Intent("com.evrotia.goscreenlock.action.hide_theme_icon").putExtra("pkgname", "other"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, launcherState());
		broadcast(new Intent("com.evrotia.goscreenlock.action.hide_theme_icon").putExtra("pkgname", "com.evrotia.goscreenlock.theme"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, launcherState());
	}

	@Test
	public void hostAppsFindTheThemeByIntentFilter() {
		PackageManager pm = app.getPackageManager();
		List<ResolveInfo> locker = pm.queryIntentActivities(new Intent("com.evrotia.goscreenlock.theme"), 0);
		List<ResolveInfo> sms = pm.queryIntentActivities(new Intent("com.jb.gosms.theme"), 0);
		assertEquals(ForSearch.class.getName(), locker.get(0).activityInfo.name);
		assertEquals(ForSearchSms.class.getName(), sms.get(0).activityInfo.name);
	}

	@Test
	public void downloadServiceSavesFileAndStopsItself() throws Exception {
		File source = folder.newFile("source.bin");
		FileOutputStream out = new FileOutputStream(source);
		out.write("theme bytes".getBytes("UTF-8"));
		out.close();
		Intent intent = new Intent(app, GoDownloadService.class).putExtra("downloadUrl", source.toURI().toString())
				.putExtra("downloadFileName", "Locker");
		ServiceController<GoDownloadService> controller = Robolectric.buildService(GoDownloadService.class, intent).create()
				.startCommand(0, 1);
		File target = new File(app.getExternalFilesDir(null), "Locker");
		// Polls for up to about 2 seconds, 100 rounds of 20 ms, idling the main looper each round
		// so the handler's post runs and the service stops itself.
		for (int i = 0; i < 100 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		// The saved file under the external files folder holds exactly the source bytes.
		assertEquals("theme bytes", new String(java.nio.file.Files.readAllBytes(target.toPath()), "UTF-8"));
	}
}
