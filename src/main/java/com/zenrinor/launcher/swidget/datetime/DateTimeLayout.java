/*
 * Runs a date-and-time widget view that shows the current time and date in two TextViews and
 * refreshes them every second while attached to a window. onFinishInflate finds both views, wires
 * clicks and starts the refresh. The loop is restarted on attach and cancelled on detach. A tap on
 * the date or the time walks a table of candidate package and activity pairs and starts the first
 * activity that the package manager resolves. onMeasure gives four fifths of the height to the
 * time text and one fifth to the date text.
 */
package com.zenrinor.launcher.swidget.datetime;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.util.TextSizeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Paired by index with clockcls: entry i here is the package for class i there, so both arrays
     * must keep the same order and clockcls must be at least as long. A package that repeats is
     * paired with a different activity class each time.
     */
    public static final String[] clockpkg ={
        "com.lenovo.deskclock", 
        "com.android.alarmclock",
        "com.android.deskclock",
        "com.android.deskclock",
        "com.android.deskclock",
        "com.digitalaria.clock",
        "com.htc.android.worldclock",
        "com.iworks.clock",
        "com.sec.android.app.clockpackage",
        "jp.co.sharp.android.timerapps",
        "zte.com.cn.alarmclock",
        "com.google.android.deskclock",
        "com.motorola.blur.alarmclock",
        "com.android.deskclock",
        "com.lenovomobile.deskclock",
        "com.ontim.clock",
        "com.android.deskclock",
        "com.oppo.alarmclock",
        "com.lenovo.deskclock",
        "com.android.deskclock",
        "com.sonyericsson.organizer",
        "cn.nubia.deskclock.preset",
        "com.android.BBKClock",
        "com.lenovo.deskclock",
        "com.yulong.android.xtime",
        "com.lge.clock"
    };
    public static final String[] clockcls ={
        "com.lenovo.deskclock.DeskClock",
        "com.android.alarmclock.AlarmClock",
        "com.android.deskclock.AlarmClock",
        "com.android.deskclock.DeskClock",
        "com.android.deskclock.DeskClockTabActivity",
        "com.digitalaria.clock.MainActivity",
        "com.htc.android.worldclock.WorldClockTabControl",
        "com.iworks.clock.tabwidget.ClockTabWidget",
        "com.sec.android.app.clockpackage.ClockPackage",
        "jp.co.sharp.android.timerapps.TimerAppsActivity",
        "zte.com.cn.alarmclock.AlarmClock",
        "com.android.deskclock.DeskClock",
        "com.motorola.blur.alarmclock.AlarmClock",
        "com.android.clock.Clock",
        "com.lenovomobile.clock.Clock",
        "com.ontim.clock.ClockApp",
        "com.android.deskclock.AlarmClock",
        "com.oppo.alarmclock.AlarmClock",
        "com.lenovo.clock.Clock",
        "com.android.deskclock.AlarmsMainActivity",
        "com.sonyericsson.organizer.Organizer",
        "cn.nubia.deskclock.DeskClock",
        "com.android.BBKClock.Timer",
        "com.lenovo.deskclock.DeskClock",
        "yulong.xtime.ui.theme_online_menu.XTimeActivity",
        "com.lge.clock.AlarmClockActivity"
   };

    /**
     * Paired by index with calendarcls in the same way as the clock tables, and tried in array
     * order, so earlier entries take priority.
     */
    public static final String[] calendarpkg = {"com.android.calendar",
        "com.android.calendar",
        "com.google.android.calendar",
        "com.google.android.calendar",
        "com.htc.calendar",
        "com.htc.calendar",
        "com.wwdev.ldclock",
        "com.lenovo.app.Calendar",
        "com.bbk.calendar",
        "com.bbk.calendar",
        "com.motorola.calendar",
        "com.android.calendar",
        "com.htc.calendar",
        "com.lenovo.app.Calendar",
        "com.lenovo.calendar",
        "cn.nubia.calendar.preset",
        "com.yulong.android.calendar"
    };
    public static final String[] calendarcls = {
        "com.android.calendar.LaunchActivity",
        "com.android.calendar.AllInOneActivity",
        "com.android.calendar.LaunchActivity",
        "com.android.calendar.AllInOneActivity",
        "com.htc.calendar.CalendarActivityMain",
        "com.htc.calendar.LaunchActivity",
        "com.wwdev.ldclock.CalendarActivity",
        "com.lenovo.app.Calendar.MonthUI",
        "com.bbk.calendar.MainActivity",
        "com.bbk.calendar.LaunchActivity",
        "com.android.calendar.AllInOneActivity",
        "com.android.calendar.activity.CalendarActivity",
        "com.htc.calendar.CalendarActivityMain",
        "com.lenovo.app.Calendar.MonthActivityNew",
        "com.lenovo.calendar.AllInOneActivity",
        "cn.nubia.calendar.AllInOneActivity",
        "com.yulong.android.calendar.ui.base.LaunchActivity"
    };
    
    private TextView mDate;
    private TextView mTime;
    /**
     * Last text written to each view; null until the first update, so that first pass always sets
     * the text.
     */
    private String mTimeStr;
    private String mDateStr;
    private boolean is24HourFormat;
    private String timeFormat;

    private static final String DATE_FORMAT = "EEEE  MM/dd/yyyy";
    private static final String HAS_AM_PM = " a";
    private static final String TIME_FORMAT[] = {"h:mm", "HH:mm"};
    private static final boolean DEBUG = false;

    public DateTimeLayout(Context context) {
        super(context);
    }

    public DateTimeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each unresolvable pair throws NameNotFoundException, which resets cn to null, and the first
     * pair that resolves breaks out of the loop. If every pair fails, cn ends null and nothing is
     * started.
     */
    private void showDateActivity() {
        Intent intent = new Intent();
        ComponentName cn = null;
        for (int i =0 ;i < calendarpkg.length; i ++ ) {
            try {
                cn = new ComponentName(calendarpkg[i], calendarcls[i]);
                if(getContext().getPackageManager().getActivityInfo(cn, 0) != null){
                    getContext().getPackageManager().getActivityInfo(cn, 0);
                    break;
                }
            } catch (PackageManager.NameNotFoundException e) {
                cn = null;
            }
        }
        if(cn != null) {
            intent.setComponent(cn);
            LauncherUtils.startActivitySafely(getContext(), intent);
        }
    }

    /**
     * Same search as showDateActivity, over the clock tables instead of the calendar ones.
     */
    private void showTimeActivity() {
        Intent intent = new Intent();
        ComponentName cn = null;
        for (int i =0 ;i < clockpkg.length; i ++ ) {
            try {
                cn = new ComponentName(clockpkg[i], clockcls[i]);
                if(getContext().getPackageManager().getActivityInfo(cn, 0) != null){
                    getContext().getPackageManager().getActivityInfo(cn, 0);
                    break;
                }
            } catch (PackageManager.NameNotFoundException e) {
                cn = null;
            }
        }
        if(cn != null) {
            intent.setComponent(cn);
            LauncherUtils.startActivitySafely(getContext(), intent);
        }
    }


    /**
     * A single instance is kept so that removeCallbacks can find and cancel the pending post; a
     * fresh Runnable on each post could not be removed.
     */
    private final Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    /**
     * Reschedules itself every 1000 ms, so one call keeps it running. Calling it again replaces the
     * pending refresh, so there is one loop; detaching from the window stops it.
     */
    private void update() {
        // The views are null until onFinishInflate has run, so the text is only set after that,
        // but the next refresh is still scheduled either way.
        if (mDate != null && mTime != null) {
            // Read on every tick, so a change to the system 12/24-hour setting shows within about
            // a second.
            is24HourFormat = DateFormat.is24HourFormat(getContext());
            timeFormat = is24HourFormat ? TIME_FORMAT[1] : TIME_FORMAT[0];
            // For example, at 14:05 the 24-hour pattern "HH:mm" gives "14:05", while the 12-hour
            // pattern "h:mm" gives "2:05".
            String time = new SimpleDateFormat(timeFormat).format(new Date());
            // setText is skipped when the text is unchanged, so most one-second ticks touch
            // neither view.
            if (mTimeStr == null || !time.equals(mTimeStr)) {
                mTimeStr = time;
                mTime.setText(mTimeStr);
            }

            String date;
            if (!is24HourFormat) {
                // In 12-hour mode the AM/PM marker moves to the date line, upper-cased; at 14:05
                // the date text ends with " PM". The date pattern has two spaces after the weekday
                // name.
                date = new SimpleDateFormat(DATE_FORMAT).format(new Date()) + " " + new SimpleDateFormat(HAS_AM_PM).format(new Date()).toUpperCase();
            } else {
                date = new SimpleDateFormat(DATE_FORMAT).format(new Date());
            }

            if (mDateStr == null || !date.equals(mDateStr)) {
                mDateStr = date;
                mDate.setText(mDateStr);
            }
        }

        // Refresh once per second
        removeCallbacks(mUpdateRunnable);
        postDelayed(mUpdateRunnable, 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        update();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the one-second loop so that a detached view is no longer reposted;
        // onAttachedToWindow restarts it.
        removeCallbacks(mUpdateRunnable);
    }


    @Override
    public void onClick(View v) {
        // Only the date and time views register this listener; any other id falls through and is
        // ignored.
        switch (v.getId()) {
            case R.id.swidget_datetime_date:
                showDateActivity();
                break;
            case R.id.swidget_datetime_time:
                showTimeActivity();
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain both ids. Otherwise findViewById returns null and
        // setOnClickListener throws.
        mDate = (TextView) findViewById(R.id.swidget_datetime_date);
        mTime = (TextView) findViewById(R.id.swidget_datetime_time);
        mDate.setOnClickListener(this);
        mTime.setOnClickListener(this);
        // Fills in the text right after inflation, before the view is attached.
        update();
        try {
            // Loads a thin font from a fixed system path for the time only. If the file is missing
            // or unreadable, the exception is logged and the default typeface stays.
            Typeface type = Typeface.createFromFile("/system/fonts/Roboto-Thin.ttf");
            mTime.setTypeface(type);
        } catch (Exception e) {
            Log.e("DateTimeLayout", "onFinishInflate: init typeface failed");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under an UNSPECIFIED height spec the size is 0, so both text sizes are left as they
        // were.
        float parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (parentHeight > 0) {
            // For example, a 100 px height gives the time an 80 px box and the date a 20 px box.
            // TextSizeUtils turns each box into a pixel text size for its view.
            float timeTextSize = TextSizeUtils.getTimeTextSize(mTime, parentHeight * 4.0f / 5.0f);
            mTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize);
            float dateTextSize = TextSizeUtils.getDateTextSize(mDate, parentHeight * 1.0f / 5.0f);
            mDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateTextSize);
        }
        // The text sizes are set before the children are measured, so this measure pass already
        // uses them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
