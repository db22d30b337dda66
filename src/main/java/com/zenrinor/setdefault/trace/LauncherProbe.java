/*
 * Polls usage stats on a caller's Handler until some activity other than a given component has
 * come to the foreground, then sends one message. One shared instance keeps the application
 * context and a watching flag. forComponent makes a Watch; launch records the start time, sets the
 * flag and schedules run; each run either clears the flag and sends the message, or reschedules
 * itself. isEnabled reports whether usage access is granted, and isReady is false while a watch
 * runs.
 */
package com.zenrinor.setdefault.trace;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Process;

/**
 * Watches the foreground activity through usage stats and reports when a component has left the
 * foreground. getInstance() returns the probe that getInstance(Context) made.
 */
public class LauncherProbe {

    private static final long POLL_INTERVAL = 500;

    private static LauncherProbe sInstance;

    private Context mContext;
    private boolean mWatching;

    public static LauncherProbe getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LauncherProbe();
        }
        // The context is replaced on every call, and Watches read it when they run, so they use
        // the latest one.
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    public static LauncherProbe getInstance() {
        return sInstance;
    }

    /** The user has granted usage access, so the foreground activity can be read. */
    public boolean isEnabled() {
        // The usage-stats app-op and the usage events API arrive in API 21, so older releases
        // report usage access as off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        AppOpsManager appOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                mContext.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /** No watch is running. */
    public boolean isReady() {
        return !mWatching;
    }

    public Watch forComponent(ComponentName component) {
        return new Watch(component);
    }

    public class Watch implements Runnable {

        private final ComponentName mComponent;
        private Handler mHandler;
        private int mWhat;
        private long mSince;

        Watch(ComponentName component) {
            mComponent = component;
        }

        /**
         * Starts the watch: once an activity other than the component comes to the foreground,
         * sends what to handler.
         */
        public void launch(Handler handler, int what) {
            mHandler = handler;
            mWhat = what;
            mSince = System.currentTimeMillis();
            mWatching = true;
            handler.postDelayed(this, POLL_INTERVAL);
        }

        @Override
        public void run() {
            UsageStatsManager usageStats = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
            // The window always starts at launch, not at the last poll, so top is the newest
            // foreground move since launch. After X and then the watched component, top is the
            // component and polling goes on.
            UsageEvents events = usageStats.queryEvents(mSince, System.currentTimeMillis());
            UsageEvents.Event event = new UsageEvents.Event();
            ComponentName top = null;
            while (events.getNextEvent(event)) {
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    top = new ComponentName(event.getPackageName(), event.getClassName());
                }
            }
            // No foreground move since launch leaves top null, which counts as still in front.
            if (top != null && !top.equals(mComponent)) {
                mWatching = false;
                mHandler.sendEmptyMessage(mWhat);
            } else {
                mHandler.postDelayed(this, POLL_INTERVAL);
            }
        }
    }
}
