/*
 * Builds the lock-screen clock layer: hour, minute and AM/PM TimeViews, a date line, a weekday
 * line and a next-alarm icon with text, all placed by margins inside a FrameLayout. The
 * constructor registers a receiver for the per-minute ACTION_TIME_TICK broadcast, which posts
 * updateDateTime through mHandler. Alarm display is driven from outside through updateAlarmInfo,
 * which reads the system's formatted next-alarm setting and posts visibility and text changes.
 * onDestroy undoes the one receiver registration the constructor made and releases the children.
 */
package com.evrotia.goscreenlock.theme.gosmsocean.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.gosmsocean.R;
import com.evrotia.goscreenlock.theme.gosmsocean.utils.Global;

public class ContentView extends FrameLayout {

    /**
     * String of TAG
     */
    private static final String TAG = "ContentView--->>>";
    /**
     * Object Context
     */
    private Context mContext = null;

    private TimeView mTimeHourView = null;
    private TimeView mTimeMinuteView = null;
    private TimeView mTimeAmPmView = null;

    private TextView mDateView = null;
    private TextView mWeekView = null;

    private ImageView mClockImageView = null;
    private TextView mClockTextView = null;

    private int mTime24 = 0;

    /**
     * Created on the constructing thread. The tick receiver and the alarm methods route their view
     * changes through it.
     */
    private final Handler mHandler = new Handler();

    /**
     * Last value read from Settings.System.NEXT_ALARM_FORMATTED. It is shared by isAlarm,
     * updateAlarmInfo and the runnables they post.
     */
    private String mNextAlarm = null;

    /**
     * Only gates making the alarm views visible. Hiding them happens whatever its value.
     */
    private boolean mIsDisplayDate = true;

    /**
     * Field initializers run after super(), so getResources is usable here. checkWeek reads seven
     * entries, with Sunday at 0 and Saturday at 6.
     */
    private String[] mWeek = getResources().getStringArray(R.array.week);

    /**
     * Base in dp for the time views' left margins. With 100 the hour sits at 10 dp, AM/PM at 86 dp
     * and the minute at 118 dp.
     */
    private int mBaseMargin = 100;

    private BroadcastReceiver mReceiver = null;

    /**
     * Each format string is looked up in TimeView.sStrTimeFormat by the hour view's getTime24
     * index. setTimeFormat receives the tag constants, while setTime receives the text
     * Global.getDateTime formats.
     */
    private void initTimeView() {
        mTimeHourView = new TimeView(mContext, "time_hour", mTime24);
        mTimeMinuteView = new TimeView(mContext, "time_minute", mTime24);
        mTimeAmPmView = new TimeView(mContext, "time_alone", mTime24);

        String strTimeHourFormat = TimeView.sStrTimeFormat[mTimeHourView.getTime24()];
        String strTimeMinuteFormat = TimeView.sStrTimeFormat[mTimeHourView.getTime24()];
        String strTimeAmPmFormat = TimeView.sStrTimeFormat[mTimeHourView.getTime24()];

        mTimeHourView.setTimeFormat(Constants.HOUR_FORMAT);
        mTimeMinuteView.setTimeFormat(Constants.MINUTE_FORMAT);
        mTimeAmPmView.setTimeFormat(Constants.AMPM_FORMAT);

        mTimeHourView.setTime(Global.getDateTime(strTimeHourFormat, mContext));
        mTimeMinuteView.setTime(Global.getDateTime(strTimeMinuteFormat, mContext));
        mTimeAmPmView.setTime(Global.getDateTime(strTimeAmPmFormat, mContext));

        FrameLayout.LayoutParams fParamsHour = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams fParamsMinute = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams fParamsAmPm = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        fParamsHour.gravity = Gravity.LEFT;
        fParamsMinute.gravity = Gravity.LEFT;
        fParamsAmPm.gravity = Gravity.LEFT;

        fParamsHour.leftMargin = Global.dip2px(mBaseMargin - 90);
        fParamsMinute.leftMargin = Global.dip2px(mBaseMargin + 18);
        fParamsAmPm.leftMargin = Global.dip2px(mBaseMargin - 14);

        // The three time rows stack 40 dp apart: 50, 90 and 130 dp.
        fParamsHour.topMargin = Global.dip2px(50);
        fParamsMinute.topMargin = Global.dip2px(90);
        fParamsAmPm.topMargin = Global.dip2px(130);

        mTimeHourView.setLayoutParams(fParamsHour);
        mTimeMinuteView.setLayoutParams(fParamsMinute);
        mTimeAmPmView.setLayoutParams(fParamsAmPm);

        addView(mTimeHourView);
        addView(mTimeMinuteView);
        addView(mTimeAmPmView);
    }

    private void initDateView() {
        mDateView = new TextView(mContext);
        mDateView.setTextColor(Color.WHITE);

        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        fParams.gravity = Gravity.RIGHT;

        fParams.topMargin = Global.dip2px(60);
        fParams.rightMargin = Global.dip2px(72);

        mDateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

        mDateView.setLayoutParams(fParams);
        mDateView.setText(getDate());

        addView(mDateView);

    }

    private void initWeekView() {
        mWeekView = new TextView(mContext);
        mWeekView.setTextColor(Color.WHITE);

        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        fParams.gravity = Gravity.LEFT;

        fParams.topMargin = Global.dip2px(90);
        // Global.screenWidth is used as pixels, not passed through dip2px. On a 480-wide screen
        // this gives 300, plus dip2px(10) for the narrow-screen case.
        fParams.leftMargin = (Global.screenWidth * 5) / 8;
        if (Global.screenWidth <= 480) {
            fParams.leftMargin = (Global.screenWidth * 5) / 8 + Global.dip2px(10);
        }

        mWeekView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

        mWeekView.setLayoutParams(fParams);
        mWeekView.setText(getWeek());

        addView(mWeekView);

    }

    private void initClockView() {
        mClockTextView = new TextView(mContext);
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        fParams.gravity = Gravity.LEFT;
        fParams.leftMargin = (Global.screenWidth * 5) / 8 + Global.dip2px(20);
        fParams.topMargin = Global.dip2px(128);
        mClockTextView.setTextColor(Color.WHITE);
        mClockTextView.setText(getAlarm());
        addView(mClockTextView);

        mClockImageView = new ImageView(mContext);
        FrameLayout.LayoutParams fParamsImage = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fParamsImage.gravity = Gravity.LEFT;
        fParamsImage.leftMargin = (Global.screenWidth * 5) / 8;
        fParamsImage.topMargin = Global.dip2px(131);
        mClockImageView.setImageResource(R.drawable.clock);
        addView(mClockImageView);

        // These edit the params objects before setLayoutParams is called below, so the
        // narrow-screen margins take effect.
        if (Global.screenWidth <= 480) {
            fParamsImage.leftMargin = (Global.screenWidth * 5) / 8 + Global.dip2px(10);
            fParams.leftMargin = (Global.screenWidth * 5) / 8 + Global.dip2px(25);
            fParams.topMargin = Global.dip2px(130);
        }

        mClockTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        mClockTextView.setLayoutParams(fParams);
        mClockImageView.setLayoutParams(fParamsImage);

    }

    /**
     * Reacts only to ACTION_TIME_TICK, which the system sends each minute. Posting to mHandler
     * runs the update on the handler's thread.
     */
    private void initReceiver() {
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.v("Ocean", "time update");
                            updateDateTime();
                        }
                    });
                }
            }
        };
    }

    public void onStart() {
    }

    /**
     * mReceiver has to exist before registerReceiver passes it in. A posted update that runs once
     * onDestroy has cleared the time views returns through updateDateTime's null guard.
     */
    public ContentView(Context context) {
        super(context);
        mContext = context;
        initReceiver();
        registerReceiver();
        initTimeView();
        initDateView();
        initWeekView();
        initClockView();

    }

    /**
     * Re-formats the three time fields from each view's 24-hour index, then refreshes the date and
     * weekday text.
     */
    private void updateDateTime() {

        if (mTimeHourView == null || mTimeMinuteView == null || mTimeAmPmView == null) {
            return;
        }

        String strTimeHourFormat = TimeView.sStrTimeFormat[mTimeHourView.getTime24()];
        String strTimeMinuteFormat = TimeView.sStrTimeFormat[mTimeHourView.getTime24()];
        String strTimeAmPmFormat = TimeView.sStrTimeFormat[mTimeAmPmView.getTime24()];

        mTimeHourView.setTimeFormat(Constants.HOUR_FORMAT);
        mTimeMinuteView.setTimeFormat(Constants.MINUTE_FORMAT);
        mTimeAmPmView.setTimeFormat(Constants.AMPM_FORMAT);

        mTimeHourView.setTime(Global.getDateTime(strTimeHourFormat, mContext));
        mTimeMinuteView.setTime(Global.getDateTime(strTimeMinuteFormat, mContext));
        mTimeAmPmView.setTime(Global.getDateTime(strTimeAmPmFormat, mContext));
        mDateView.setText(getDate());
        mWeekView.setText(getWeek());
    }

    /**
     * Re-reads RootView.sDateFormat through getDate, so call it after that static changes.
     */
    public void refreshDateFormat() {

        mDateView.setText(getDate());
        mDateView.invalidate();
    }

    private String getDate() {
        String format = checkDateFormat(RootView.sDateFormat);
        String date = Global.getDateTime(format, mContext);
        return date;
    }

    private String getWeek() {
        String week = Global.getDateTime("EEEE", mContext);
        return checkWeek(week);
    }

    /**
     * Only the AM/PM and hour views get the flag. updateDateTime then re-reads the formats by
     * index.
     */
    public void updateIsTime24(boolean isTime24) {
        if (mTimeAmPmView != null) {
            mTimeAmPmView.setTime24(isTime24);
        }

        if (mTimeHourView != null) {
            mTimeHourView.setTime24(isTime24);
        }
        updateDateTime();
    }

    /**
     * Both null and "default" become yyyy-MM-dd. Any other pattern passes through unchanged.
     */
    private String checkDateFormat(String format) {
        if (format == null) {
            format = "yyyy-MM-dd";
        } else if (format.equals("default")) {
            format = "yyyy-MM-dd";
        }
        return format;
    }

    /**
     * Only when Global.isChinese is true are English day names swapped for the mWeek entries. Any
     * other string is returned unchanged.
     */
    private String checkWeek(String week) {
        if (Global.isChinese(mContext)) {
            if (week.equals("Sunday")) {
                week = mWeek[0];
            } else if (week.equals("Monday")) {
                week = mWeek[1];
            } else if (week.equals("Tuesday")) {
                week = mWeek[2];
            } else if (week.equals("Wednesday")) {
                week = mWeek[3];
            } else if (week.equals("Thursday")) {
                week = mWeek[4];
            } else if (week.equals("Friday")) {
                week = mWeek[5];
            } else if (week.equals("Saturday")) {
                week = mWeek[6];
            }
        }
        return week;
    }

    /**
     * Re-reads mNextAlarm, then queues a hide or a show. Null, empty, or two characters or fewer
     * count as no alarm; for example, "" hides both views and returns false. The visibility change
     * runs after this returns.
     */
    private boolean isAlarm() {
        getAlarm();
        if (mHandler != null) {
            if (mNextAlarm == null || mNextAlarm.equals("") || mNextAlarm.length() <= 2) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mClockImageView != null) {
                            mClockImageView.setVisibility(View.GONE);
                        }
                        if (mClockTextView != null) {
                            mClockTextView.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mClockImageView != null) {
                            if (mIsDisplayDate) {
                                mClockImageView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (mClockTextView != null) {
                            if (mIsDisplayDate) {
                                mClockTextView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

                return true;
            }

        }
        return false;
    }

    /**
     * Returns the previous mNextAlarm when mContext is null.
     */
    private String getAlarm() {
        if (mContext != null) {
            mNextAlarm = Settings.System.getString(mContext.getContentResolver(),
                    Settings.System.NEXT_ALARM_FORMATTED);
        }

        return mNextAlarm;
    }

    /**
     * Acts only when isAlarm chose the show path. The text update is posted after the visibility
     * post, so the handler applies them in that order.
     */
    public void updateAlarmInfo() {
        if (isAlarm()) {
            if (mClockTextView != null && mContext != null) {
                // A value that Global.isNumeric accepts is read from the setting again before it
                // is displayed.
                if (Global.isNumeric(mNextAlarm)) {
                    mNextAlarm = getAlarm();

                }

                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mClockTextView != null) {
                                mClockTextView.setText(mNextAlarm);
                                mClockTextView.requestLayout();
                                invalidate();
                            }
                        }
                    });

                }

            }
        }

    }

    /**
     * Takes effect on the next isAlarm call. Views already showing stay visible.
     */
    public void setDisplayDate(boolean isDisplay) {
        this.mIsDisplayDate = isDisplay;
    }

    /**
     * Registered through mContext, so onDestroy must unregister it through the same context.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        mContext.registerReceiver(mReceiver, filter);
    }

    private void unregisterReceiver() {
        mContext.unregisterReceiver(mReceiver);
    }

    /**
     * Unregisters first so no new ticks are queued. The TimeViews get their own onDestroy, while
     * the plain views are only dropped.
     */
    public void onDestroy() {
        unregisterReceiver();

        if (mClockImageView != null) {
            mClockImageView = null;
        }
        if (mTimeHourView != null) {
            mTimeHourView.onDestroy();
            mTimeHourView = null;
        }
        if (mTimeMinuteView != null) {
            mTimeMinuteView.onDestroy();
            mTimeMinuteView = null;
        }

        if (mDateView != null) {
            mDateView = null;
        }

        if (mWeekView != null) {
            mWeekView = null;
        }

        if (mClockImageView != null) {
            mClockImageView.destroyDrawingCache();
            mClockImageView = null;
        }

        if (mTimeAmPmView != null) {
            mTimeAmPmView.onDestroy();
            mTimeAmPmView = null;
        }

        if (mClockTextView != null) {
            mClockTextView = null;
        }
    }

}
