/*
 * A lock-screen music control strip: a FrameLayout that stacks a background image and three
 * centred ImageView buttons (previous, play/pause, next), offset sideways by a quarter of the
 * screen width. The touch listener swaps pressed and normal images, and the click listener sends
 * media commands through MusicControlCenter. After each command, one delayed runnable re-reads the
 * system playing state and corrects the play/pause icon. Construction sets mContext, reads the
 * status, builds the buttons and then registers the control centre receiver; onDestroy releases
 * the bitmaps and unregisters it.
 */
package com.evrotia.goscreenlock.theme.gosmsocean.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrotia.goscreenlock.theme.gosmsocean.R;
import com.evrotia.goscreenlock.theme.gosmsocean.utils.Global;
import com.evrotia.goscreenlock.theme.gosmsocean.utils.MusicControlCenter;

public class MusicView extends FrameLayout {

	private Context mContext = null;
	private Handler mHandler;
	private ImageView mPrevious = null;
	private ImageView mNext = null;
	private ImageView mPlayPause = null;


	private ImageView mBg = null;
	private boolean mStatus;

	private Bitmap mPlayBitmap = null;
	private Bitmap mPauseBitmap = null;

	private MusicControlCenter mMusicCenter = null;
	private GetPlayingStateRunnable mGetStateRunnable = null;

	private boolean mIsGettingState;

	/**
	 * Only swaps images and returns false, so the click listener still fires. Play/pause re-reads
	 * the system status on every event: while music plays, a press shows pause_clicked and a
	 * release shows pause.
	 */
	private OnTouchListener mTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v == mPrevious) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mPrevious.setImageResource(R.drawable.previous_clicked);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mPrevious.setImageResource(R.drawable.previous);
				}
			}
			if (v == mNext) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mNext.setImageResource(R.drawable.next_clicked);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mNext.setImageResource(R.drawable.next);
				}
			}
			if (v == mPlayPause) {
				mStatus = getSystemPlayStatus();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (mStatus) {
						mPlayPause.setImageResource(R.drawable.pause_clicked);
					} else {
						mPlayPause.setImageResource(R.drawable.play_clicked);
					}

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (mStatus) {
						mPlayPause.setImageResource(R.drawable.pause);
					} else {
						mPlayPause.setImageResource(R.drawable.play); 
					}

				}
			}
			return false;
		}
	};

	/**
	 * Routes each button to its public action by identity comparison with the three fields.
	 */
	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mPrevious) {
				previous();
			} else if (v == mNext) {
				next();
			} else if (v == mPlayPause) {
				play();
			}
		}
	};

	public MusicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MusicView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 
	 * @category初始化
	 */
	private void init(Context context) {
		mContext = context;
		mHandler = new Handler();
		// Must follow the mContext assignment, because getSystemPlayStatus returns false while
		// mContext is null.
		mStatus = getSystemPlayStatus();
		initButtons();
		initMusicControlCenter();
	}

	private void initButtons() {
		// 背景设置
		mBg = new ImageView(mContext);

		mBg.setBackgroundResource(R.drawable.music_bg);
		mBg.setImageResource(R.drawable.music_bg_);
		FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bgParams.gravity = Gravity.CENTER;
		mBg.setLayoutParams(bgParams);
		addView(mBg);

		// 参数
		FrameLayout.LayoutParams previousParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		previousParams.gravity = Gravity.CENTER;
		// FrameLayout centring adds leftMargin and subtracts rightMargin. On a 1080 px wide
		// screen, previous sits 270 px left of centre and next sits 270 px right of it.
		previousParams.rightMargin = Global.screenWidth / 4;
		FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		playParams.gravity = Gravity.CENTER;
		FrameLayout.LayoutParams nextParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nextParams.gravity = Gravity.CENTER;
		nextParams.leftMargin = Global.screenWidth / 4;

		// Decoded once so later icon changes can reuse them through setImageBitmap; onDestroy
		// recycles both.
		mPlayBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.play);
		mPauseBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.pause); 
		mPrevious = new ImageView(mContext);
		mPlayPause = new ImageView(mContext);
		mNext = new ImageView(mContext);

		mPrevious.setOnTouchListener(mTouchListener);
		mPlayPause.setOnTouchListener(mTouchListener);
		mNext.setOnTouchListener(mTouchListener);

		mPrevious.setLayoutParams(previousParams);
		mPlayPause.setLayoutParams(playParams);
		mNext.setLayoutParams(nextParams);
		mPrevious.setImageResource(R.drawable.previous);
		mNext.setImageResource(R.drawable.next);
		// Needs mStatus from init, the decoded bitmaps and mPlayPause, so it has to stay after
		// those.
		changePlayStatus();
		mPrevious.setOnClickListener(mClickListener);
		mPlayPause.setOnClickListener(mClickListener);
		mNext.setOnClickListener(mClickListener);

		mPlayPause.setPadding(Global.dip2px(10), Global.dip2px(10),
				Global.dip2px(10), Global.dip2px(10));
		mPrevious.setPadding(Global.dip2px(10), Global.dip2px(15),
				Global.dip2px(20), Global.dip2px(15));
		mNext.setPadding(Global.dip2px(20), Global.dip2px(15) , Global.dip2px(10),
				Global.dip2px(15)); 
		// Children are drawn in the order they are added, so the background added earlier stays
		// behind the buttons.
		addView(mPrevious);
		addView(mPlayPause);
		addView(mNext);
	}

	private void initMusicControlCenter() {
		mMusicCenter = new MusicControlCenter(mContext);
		mMusicCenter.registerReceiver(mContext);
	}

	public void play() {
		// The icon is set to the state expected after the toggle: if music is playing, pause is
		// sent and the play icon is shown. The delayed check corrects it if the player does not
		// follow.
		mStatus = getSystemPlayStatus();
		if (mStatus) {
			MusicControlCenter.pause(mContext);
			mPlayPause.setImageBitmap(mPlayBitmap);
		} else {
			MusicControlCenter.play(mContext);
			mPlayPause.setImageBitmap(mPauseBitmap);
		}
		// Gives the player 4000 ms to change state before the icon is re-synced.
		adjustPlayingState(4000);
	}

	public void next() {
		// Without a context no command is sent, but the state check is still scheduled.
		if (mContext != null) {
			MusicControlCenter.next(mContext);
		}
		adjustPlayingState(4000);
	}

	public void previous() {
		if (mContext != null) {
			MusicControlCenter.previous(mContext);
		}
		adjustPlayingState(4000);
	}
 
	private void changePlayStatus() { 
			if (mStatus) {
				mPlayPause.setImageBitmap(mPauseBitmap);
			} else {
				mPlayPause.setImageBitmap(mPlayBitmap);
			}
	} 
 
	/**
	 * Reports false when mContext is null instead of querying MusicControlCenter.
	 */
	public boolean getSystemPlayStatus() {
		boolean bStatus = false;
		if (mContext != null) {
			bStatus = MusicControlCenter.isMusicPlaying(mContext);
		}
		return bStatus;
	}

	private void adjustPlayingState(int delayTime) {
		// The flag lets only one check be pending at a time, so several taps within 4000 ms
		// schedule a single update. It is cleared in run, after which the next action can schedule
		// again. The runnable is created lazily and reused.
		if (!mIsGettingState) {
			mIsGettingState = true;
			if (mGetStateRunnable == null) {
				mGetStateRunnable = new GetPlayingStateRunnable();
			}
			mHandler.postDelayed(mGetStateRunnable, delayTime);
		}
	}

	class GetPlayingStateRunnable implements Runnable {
		@Override
		public void run() {
			updatePlayInfo();
			// Cleared only after the icon update, so a tap made while the update runs does not
			// post a second runnable.
			mIsGettingState = false;
		}

		private void updatePlayInfo() {
			// The check is needed because onDestroy nulls mPlayPause while a posted runnable may
			// still run afterwards.
			if (mPlayPause != null) {
				if(getSystemPlayStatus()){
					mPlayPause.setImageBitmap(mPauseBitmap);
				}
				else{
					mPlayPause.setImageBitmap(mPlayBitmap);
				}
				
			}
		}
	}

	public void onDestroy() {
		if (mPlayPause != null) {
			mPlayPause = null;
		}
		if (mPrevious != null) {
			mPrevious = null;
		}
		if (mNext != null) {
			mNext = null;
		}
		// The isRecycled test and the nulling stop a second onDestroy call from recycling the same
		// bitmap twice.
		if (mPlayBitmap != null && !mPlayBitmap.isRecycled()) {
			mPlayBitmap.recycle();
			mPlayBitmap = null;
		}

		if (mBg != null) {
			mBg = null;
		}

		if (mPauseBitmap != null && !mPauseBitmap.isRecycled()) {
			mPauseBitmap.recycle();
			mPauseBitmap = null;
		}
		if (mMusicCenter != null && mContext != null) {
			// Pairs with registerReceiver in initMusicControlCenter.
			mContext.unregisterReceiver(mMusicCenter);
		}
		if (mGetStateRunnable != null) {
			mGetStateRunnable = null;
		}
	}

}
