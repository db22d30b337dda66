/*
 * A started service that polls for the foreground app and shows the password screen when a locked
 * app is on top. A Timer posts message 100 every 100 ms to a Handler. The Handler asks
 * ForegroundAppDetector for the foreground component and checks it against the locked apps. It
 * then starts AppLockEnterPasswordActivity in a new, cleared task, but only when app lock is
 * active and that screen is not already marked as showing. onStartCommand starts polling,
 * onDestroy stops it, and onCreate publishes the static instance and checks whether the
 * usage-access settings screen can be resolved.
 */
package com.zenrinor.launcher.lockapp.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.lockapp.AppLockEnterPasswordActivity;
import com.zenrinor.launcher.preference.LauncherPreferences;

import java.util.Timer;
import java.util.TimerTask;

public class AppLockDetectService extends Service {

    public static AppLockDetectService instance;
    private ForegroundAppDetector detector;

    /**
     * Built without a Looper argument, the Handler binds to the thread that creates the service.
     * Detection and startActivity therefore run there, not on the Timer thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ComponentName component = detector.getForegroundApp(getApplicationContext(), hasUsageAccess);
            if (component != null) {
                boolean result = detector.isInLockedApps(component);
                if (result) {
                    if (LauncherApp.getInstance().isAppLockActive()
                            && !LauncherApp.getInstance().isPasswordScreenShowing()) {
                        Intent intent = new Intent(getApplicationContext(), AppLockEnterPasswordActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.setAction("android.intent.category.DEFAULT");
                        startActivity(intent);
                        // Marking the screen as showing keeps the next ticks, 100 ms apart, from
                        // launching it again.
                        LauncherApp.getInstance().setPasswordScreenShowing(true);
                    }
                }
            }
            return false;
        }
    });

    /**
     * Set in onCreate from whether the usage-access settings intent resolves, and passed to the
     * detector to choose between its two Lollipop paths.
     */
    private boolean hasUsageAccess = false;
    private Timer timer;
    private boolean running;


    public static AppLockDetectService getInstance() {
        return instance;
    }

    public void startPolling() {

        LauncherPreferences prefs = LauncherPreferences.getInstance();
        // Polling starts only when app lock is enabled in preferences; otherwise a start command
        // does nothing.
        if(!prefs.isAppLockEnabled()) {
            return;
        }
        // The running flag stops repeated start commands from stacking extra timers.
        if (!running) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(100);

                }
            };
            // Runs the first tick immediately and then every 100 ms.
            timer.schedule(task, 0, 100);
            running = true;
        }
    }

    public void stopPolling() {
        if (timer != null) {
            // A cancelled Timer cannot be reused, which is why startPolling builds a new one each
            // time.
            timer.cancel();
            running = false;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        detector = ForegroundAppDetector.getInstance();

        Intent usageAccessIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        hasUsageAccess = LauncherUtils.isIntentAvailable(getBaseContext(), usageAccessIntent);
    }

    @Override
    public void onDestroy() {
        stopPolling();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startPolling();
        return super.onStartCommand(intent, flags, startId);
    }
}
