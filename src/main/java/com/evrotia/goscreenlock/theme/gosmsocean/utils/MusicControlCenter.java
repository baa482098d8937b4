/*
 * Control goes out as media key presses through AudioManager, each a down event followed by an up.
 * State comes in as broadcasts that onReceive stores in a static flag shared by every instance,
 * and isMusicPlaying combines that flag with the audio system's own check.
 */
package com.evrotia.goscreenlock.theme.gosmsocean.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * Sends media keys to the music player and keeps the play state that the player last broadcast.
 */
public class MusicControlCenter extends BroadcastReceiver {

	public static final String ACTION_PLAY_STATE_CHANGED = "com.android.music.playstatechanged";

	/**
	 * Static, so the last state stays readable through the static methods with no instance at
	 * hand; false until a broadcast arrives.
	 */
	private static boolean sIsPlaying = false;

	public MusicControlCenter(Context context) {
		super();
	}

	/**
	 * Registers this receiver for the player's state broadcasts; the caller unregisters it.
	 */
	public void registerReceiver(Context context) {
		context.registerReceiver(this, new IntentFilter(ACTION_PLAY_STATE_CHANGED));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without the playing extra counts as stopped.
		sIsPlaying = intent.getBooleanExtra("playing", false);
	}

	public static void play(Context context) {
		sendMediaKey(context, KeyEvent.KEYCODE_MEDIA_PLAY);
	}

	public static void pause(Context context) {
		sendMediaKey(context, KeyEvent.KEYCODE_MEDIA_PAUSE);
	}

	public static void next(Context context) {
		sendMediaKey(context, KeyEvent.KEYCODE_MEDIA_NEXT);
	}

	public static void previous(Context context) {
		sendMediaKey(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
	}

	public static boolean isMusicPlaying(Context context) {
		// Either source is enough: a true flag keeps this true until a later broadcast clears it,
		// even when no audio is active.
		return getAudioManager(context).isMusicActive() || sIsPlaying;
	}

	private static void sendMediaKey(Context context, int keyCode) {
		AudioManager audioManager = getAudioManager(context);
		// The down and up pair form one press of the key.
		audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	private static AudioManager getAudioManager(Context context) {
		return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}
}
