/*
 * Drives this package's lock screen layout under Robolectric and checks what it draws and how it
 * answers system broadcasts. Each test inflates the layout into a bare activity and idles the main
 * looper so posted work runs. It then reads child views by position: in the content group the
 * hour, minute and AM/PM clocks, the date, the weekday and two alarm views; after that the
 * battery, then the music controls. An image is recognised by comparing one pixel of what a view
 * draws with the same pixel of the candidate drawable. Clock expectations come from the wall
 * clock, with room for a minute turning mid-test.
 */
package com.evrotia.goscreenlock.theme.gosmsocean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.gosmsocean.view.ChargeMask;
import com.evrotia.goscreenlock.theme.gosmsocean.view.TimeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

	/**
	 * JUnit makes a new test instance for each test method, so every test gets a fresh activity.
	 * Settings written through its resolver must be in place before showLockScreen inflates the
	 * layout.
	 */
	private final Activity activity = Robolectric.setupActivity(Activity.class);

	private final ContentResolver resolver = activity.getContentResolver();

	/** Does what the locker does: inflates this package's lock screen and shows it in a window. */
	private ViewGroup showLockScreen() {
		ViewGroup root = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.lockscreen, null);
		activity.setContentView(root);
		// Idling runs the work the views posted while attaching, so the assertions see their
		// settled state.
		idle();
		return root;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Bitmap draw(View view) {
		// createBitmap rejects a zero width or height, so an unmeasured view still gets a 1×1
		// bitmap to draw into.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private int colorOf(int drawable) {
		// Pixel (1,1) stands for the whole image, so this tells images apart only if they differ
		// at that pixel.
		return BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(1, 1);
	}

	private int digitImage(String group, char digit) {
		// Builds a name such as "time_hour_7" for group "time_hour" and digit '7'; getIdentifier
		// returns 0 when no drawable has that name.
		return activity.getResources().getIdentifier(group + "_" + digit, "drawable", activity.getPackageName());
	}

	/** The image drawn at each digit's place, as the digit images' own colour. */
	private void assertDigits(TimeView view, String group, String digits) {
		Bitmap drawn = draw(view);
		for (int i = 0; i < digits.length(); i++) {
			// The digits are taken to sit side by side 24 pixels apart, so digit i is sampled at x
			// = i*24+1. For "09" the '9' is read at x = 25.
			assertEquals(digits + " at " + i, colorOf(digitImage(group, digits.charAt(i))), drawn.getPixel(i * 24 + 1, 1));
		}
	}

	/** The formatted time now, or as it was a moment ago should the minute have just turned. */
	private static String now(String format, String seen) {
		String now = new SimpleDateFormat(format, Locale.ENGLISH).format(new Date());
		String before = new SimpleDateFormat(format, Locale.ENGLISH).format(new Date(System.currentTimeMillis() - 60000));
		// Suppose the view shows 10:59 and the clock has just turned 11:00. The time a minute ago
		// formats as 10:59 and matches, so the test does not fail on the boundary. Otherwise the
		// current time is expected.
		return seen.equals(before) ? before : now;
	}

	@Test
	public void clockShowsTimeDateAndWeekdayAndFollowsTimeTicks() {
		Settings.System.putString(resolver, Settings.System.TIME_12_24, "12");
		// The list is copied before the screen is shown so its size can be compared after the
		// screen is taken down.
		List<?> receiversBefore = new ArrayList<Object>(shadowOf(activity.getApplication()).getRegisteredReceivers());
		ViewGroup root = showLockScreen();
		ViewGroup content = (ViewGroup) root.getChildAt(0);
		TimeView hour = (TimeView) content.getChildAt(0);
		TimeView minute = (TimeView) content.getChildAt(1);
		TimeView amPm = (TimeView) content.getChildAt(2);

		// The hour clock holds the whole formatted time, such as "07:05 PM". Characters 0–1 are
		// the hour, 3–4 the minute, and the end tells AM from PM.
		String time = hour.getTime();
		assertEquals(now("hh:mm a", time), time);
		assertDigits(hour, "time_hour", time.substring(0, 2));
		assertDigits(minute, "time_minute", time.substring(3, 5));
		int amPmImage = time.endsWith("AM") ? R.drawable.time_alone_am : R.drawable.time_alone_pm;
		assertEquals(colorOf(amPmImage), draw(amPm).getPixel(1, 1));
		assertEquals(now("yyyy-MM-dd", ((TextView) content.getChildAt(3)).getText().toString()),
				((TextView) content.getChildAt(3)).getText());
		assertEquals(now("EEEE", ((TextView) content.getChildAt(4)).getText().toString()),
				((TextView) content.getChildAt(4)).getText());
		// With no next alarm set, both alarm views stay hidden.
		assertEquals(View.GONE, content.getChildAt(5).getVisibility());
		assertEquals(View.GONE, content.getChildAt(6).getVisibility());

		// Stale values give the tick something to change, so after it every field must match the
		// present again.
		hour.setTime("00:00 AM");
		minute.setTime("00:00 AM");
		Date yesterday = new Date(System.currentTimeMillis() - 24 * 3600 * 1000);
		((TextView) content.getChildAt(3)).setText(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(yesterday));
		((TextView) content.getChildAt(4)).setText(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(yesterday));
		activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		assertEquals(now("yyyy-MM-dd", ((TextView) content.getChildAt(3)).getText().toString()),
				((TextView) content.getChildAt(3)).getText());
		assertEquals(now("EEEE", ((TextView) content.getChildAt(4)).getText().toString()),
				((TextView) content.getChildAt(4)).getText());
		assertEquals(now("hh:mm a", hour.getTime()), hour.getTime());
		// Both digit clocks get the same full time string after a tick.
		assertEquals(hour.getTime(), minute.getTime());
		assertDigits(hour, "time_hour", hour.getTime().substring(0, 2));

		activity.setContentView(new View(activity));
		idle();
		// The receiver count returns to its earlier size only if the lock screen unregisters
		// everything it registered once it is detached.
		assertEquals(receiversBefore.size(), shadowOf(activity.getApplication()).getRegisteredReceivers().size());
	}

	@Test
	public void clockFollowsTheDateFormatThe24HourSettingAndTheNextAlarm() {
		Settings.System.putString(resolver, Settings.System.TIME_12_24, "24");
		Settings.System.putString(resolver, Settings.System.DATE_FORMAT, "dd/MM/yyyy");
		Settings.System.putString(resolver, Settings.System.NEXT_ALARM_FORMATTED, "Mon 7:30");
		ViewGroup content = (ViewGroup) showLockScreen().getChildAt(0);
		TimeView hour = (TimeView) content.getChildAt(0);

		assertEquals(now("HH:mm", hour.getTime()), hour.getTime());
		assertDigits(hour, "time_hour", hour.getTime().substring(0, 2));
		// In 24-hour mode the AM/PM clock takes no width.
		assertEquals(0, ((TimeView) content.getChildAt(2)).getViewWidth());
		assertEquals(now("dd/MM/yyyy", ((TextView) content.getChildAt(3)).getText().toString()),
				((TextView) content.getChildAt(3)).getText());
		// A next-alarm string makes both alarm views visible, and the first shows the string
		// exactly as stored.
		assertEquals(View.VISIBLE, content.getChildAt(5).getVisibility());
		assertEquals("Mon 7:30", ((TextView) content.getChildAt(5)).getText());
		assertEquals(View.VISIBLE, content.getChildAt(6).getVisibility());

		// A clock drawn as text takes the width of its 24-hour time.
		TimeView text = new TimeView(activity, null, 1);
		// The format asks for AM/PM but the time set has none; the measured width must still come
		// out positive.
		text.setTimeFormat("HH:MM A");
		text.setTime("21:45");
		text.measure(0, 0);
		assertTrue(text.getMeasuredWidth() > 0);

		// A whole time from a set with no dot and no AM/PM images: nothing stands in for the colon.
		TimeView whole = new TimeView(activity, "time_hour", 0);
		whole.setTimeFormat("HH:MM A");
		whole.setTime("09:45 PM");
		// The four digits fill consecutive 24-pixel slots with no gap where the colon would be, so
		// "0945" is checked at x = 1, 25, 49 and 73.
		assertDigits(whole, "time_hour", "0945");
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void chineseLocaleShowsChineseWeekdayAndAmPmImages() {
		Settings.System.putString(resolver, Settings.System.TIME_12_24, "12");
		ViewGroup content = (ViewGroup) showLockScreen().getChildAt(0);
		String time = ((TimeView) content.getChildAt(0)).getTime();
		assertEquals(now("hh:mm a", time), time);
		// The Chinese locale picks the _cn AM/PM images.
		int amPmImage = time.endsWith("AM") ? R.drawable.time_alone_am_cn : R.drawable.time_alone_pm_cn;
		assertEquals(colorOf(amPmImage), draw(content.getChildAt(2)).getPixel(1, 1));
		String weekday = ((TextView) content.getChildAt(4)).getText().toString();
		String[] week = activity.getResources().getStringArray(R.array.week);
		String english = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date());
		List<String> days = java.util.Arrays.asList("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday");
		// The English weekday name gives an index counted from Sunday = 0, so R.array.week is
		// expected to list the days from Sunday. A Tuesday reads week[2].
		assertEquals(week[days.indexOf(english)], weekday);
	}

	@Test
	public void musicButtonsSendMediaKeysAndShowThePlayerState() {
		AudioManager audio = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
		ShadowAudioManager shadowAudio = shadowOf(audio);
		// Children of the music group: 1 is previous, 2 is play/pause and 3 is next.
		ViewGroup music = (ViewGroup) showLockScreen().getChildAt(2);
		ImageView play = (ImageView) music.getChildAt(2);
		assertEquals(colorOf(R.drawable.play), playImageColor(play));

		// Next, then previous, then play are pressed, so the dispatched keys must come in that
		// order.
		music.getChildAt(3).performClick();
		music.getChildAt(1).performClick();
		play.performClick();
		// The image turns to pause at once, before any reply from a player.
		assertEquals(colorOf(R.drawable.pause), playImageColor(play));
		List<Integer> keys = new ArrayList<Integer>();
		for (KeyEvent event : shadowAudio.getDispatchedMediaKeyEvents()) {
			// Each event is encoded as key code × 10 + action. ACTION_DOWN is 0 and ACTION_UP is
			// 1, so every press must appear as a down followed by an up.
			keys.add(event.getKeyCode() * 10 + event.getAction());
		}
		assertEquals(java.util.Arrays.asList(KeyEvent.KEYCODE_MEDIA_NEXT * 10, KeyEvent.KEYCODE_MEDIA_NEXT * 10 + 1,
				KeyEvent.KEYCODE_MEDIA_PREVIOUS * 10, KeyEvent.KEYCODE_MEDIA_PREVIOUS * 10 + 1,
				KeyEvent.KEYCODE_MEDIA_PLAY * 10, KeyEvent.KEYCODE_MEDIA_PLAY * 10 + 1), keys);

		// The player did not start: the check 4 s later shows play again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(colorOf(R.drawable.play), playImageColor(play));

		// The player says it plays: a tap pauses it.
		activity.sendBroadcast(new Intent("com.android.music.playstatechanged").putExtra("playing", true));
		idle();
		play.performClick();
		// The last dispatched key shows what the tap sent.
		KeyEvent last = shadowAudio.getDispatchedMediaKeyEvents().get(shadowAudio.getDispatchedMediaKeyEvents().size() - 1);
		assertEquals(KeyEvent.KEYCODE_MEDIA_PAUSE, last.getKeyCode());
		// Pausing switches the image back to play at once.
		assertEquals(colorOf(R.drawable.play), playImageColor(play));
		activity.sendBroadcast(new Intent("com.android.music.playstatechanged").putExtra("playing", false));
		// The broadcast says stopped, but the audio manager reports music active. The pause image
		// that shows after the 4 s check proves the check consults the audio manager rather than
		// the last broadcast.
		shadowAudio.setIsMusicActive(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(colorOf(R.drawable.pause), playImageColor(play));
		shadowAudio.setIsMusicActive(false);
	}

	private static int playImageColor(ImageView play) {
		// Reads the play button's current bitmap directly, so this expects the drawable to be a
		// BitmapDrawable.
		return ((android.graphics.drawable.BitmapDrawable) play.getDrawable()).getBitmap().getPixel(1, 1);
	}

	private void sendBattery(int level, int status) {
		// A scale of 100 makes the level a percentage.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
		idle();
	}

	/**
	 * How far up the mask is drawn over the battery's inside: the fill that shows. Robolectric's
	 * canvas records where each bitmap was drawn.
	 */
	private static int maskOffset(View battery) {
		Canvas canvas = new Canvas();
		battery.draw(canvas);
		// The shadow canvas writes each bitmap draw with its position. The mask's y offset is
		// negated, so "(0,-11)" gives 11.
		Matcher matcher = Pattern.compile("battery_mask at \\(0,(-?\\d+)\\)").matcher(shadowOf(canvas).getDescription());
		assertTrue(matcher.find());
		return -Integer.parseInt(matcher.group(1));
	}

	private static int animationThreads() {
		int count = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				// startsWith also matches nested classes of ChargeMask. The break counts each
				// thread once, however many of its frames match.
				if (frame.getClassName().startsWith(ChargeMask.class.getName())) {
					count++;
					break;
				}
			}
		}
		return count;
	}

	@Test
	public void batteryShowsLevelAndAnimatesOnlyWhileCharging() throws Exception {
		View battery = showLockScreen().getChildAt(1);
		sendBattery(100, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// A full battery puts the mask 11 pixels up, and half puts it 5 up.
		assertEquals(11, maskOffset(battery));
		sendBattery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals(5, maskOffset(battery));
		// While discharging, the offset must not move even after real time passes.
		Thread.sleep(500);
		assertEquals(5, maskOffset(battery));

		sendBattery(50, BatteryManager.BATTERY_STATUS_CHARGING);
		// Charging animates on a real thread, so a real sleep is needed before the offset changes.
		Thread.sleep(500);
		assertNotEquals(5, maskOffset(battery));
		sendBattery(60, BatteryManager.BATTERY_STATUS_CHARGING);
		// A second charging broadcast must reuse the running animation thread and not start
		// another.
		assertEquals(1, animationThreads());

		// Once stopped, a new level stays put.
		sendBattery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// The short pause gives the animation thread time to end before the level is set again.
		Thread.sleep(50);
		sendBattery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
		Thread.sleep(500);
		assertEquals(5, maskOffset(battery));
	}
}
