/*
 * Works out which app is in the foreground and whether its package is among the locked apps.
 * getForegroundApp caches the ActivityManager on its first call and then picks a path by platform
 * level. Before Lollipop it reads the top activity of the first running task. From Lollipop it
 * either takes the package used most recently in the last minute of usage stats, or scans running
 * processes using a reflected processState field. Both Lollipop paths return a component with an
 * empty class name, so isInLockedApps matches by package against a freshly loaded locked-app list.
 */
package com.zenrinor.launcher.lockapp.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.lockapp.apps.LockAppRepository;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ForegroundAppDetector {

    private ActivityManager activityManager = null;

    private static ForegroundAppDetector instance;

    private ForegroundAppDetector() {
    }

    public static ForegroundAppDetector getInstance() {
        if (instance == null) {
            instance = new ForegroundAppDetector();
        }
        return instance;
    }
    /**
     * Loads the locked apps from the model on every check, so a lock change takes effect on the
     * next poll.
     */
    public boolean isInLockedApps(ComponentName componentName) {
        LockAppRepository repository = LockAppRepository.getInstance();
        return containsPackage(componentName, repository.getLockedApps());
    }


    /**
     * Compares package names only, so any activity of a locked package matches. A null or empty
     * list gives false.
     */
    private boolean containsPackage(final ComponentName appName, ArrayList<AppInfo> infos) {
        if (infos != null && infos.size() > 0) {
            String pkgName = appName.getPackageName();
            for (AppInfo info : infos) {
                if (pkgName.equals(info.componentName.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads this app's GET_USAGE_STATS app-op mode for its own uid. Only MODE_ALLOWED counts as
     * granted, and any exception leaves the result false.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean hasUsageAccess(Context context) {
        boolean granted = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationInfo.uid,
                    applicationInfo.packageName);
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
        }
        return granted;
    }


    /**
     * Needs activityManager already set by getForegroundApp. With a limit of 1, at most one task
     * is returned, and its top activity is used.
     */
    private ComponentName getTopTask() {
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks != null && tasks.size() > 0) {
            ActivityManager.RunningTaskInfo currentTaskInfo = tasks.get(0);
            return currentTaskInfo.topActivity;
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ComponentName getForegroundComponent(Context context, boolean hasUsageAccess) {
        if (hasUsageAccess) {
            return getMostRecentUsageComponent(context);
        } else {
            return getForegroundProcessComponent();
        }
    }


    public static void openUsageAccessSettings(Context context) {

        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        LauncherUtils.startActivitySafely(context, intent);
    }


    /**
     * getDeclaredField throws NoSuchFieldException when the field is absent, rather than returning
     * null. That exception, and any other, is caught below and the method returns null.
     */
    private ComponentName getForegroundProcessComponent() {
        try {
            Field processStateField = ActivityManager.RunningAppProcessInfo.class
                    .getDeclaredField("processState");
            if (processStateField == null) {
                return null;
            }
            List<ActivityManager.RunningAppProcessInfo> processes =
                    activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {

                Log.d(this.getClass().getSimpleName(), processInfo.pkgList[0]);

                // Only foreground processes with reason code 0 whose reflected processState equals
                // 2 qualify. The first process that passes wins.
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && processInfo.importanceReasonCode == 0) {
                    Integer state = null;
                    try {
                        state = processStateField.getInt(processInfo);
                    } catch (Exception ignored) {
                    }
                    if (state != null && state == 2) {
                        // Uses the first package in the process's package list as the app.
                        return new ComponentName(processInfo.pkgList[0], "");
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ComponentName getMostRecentUsageComponent(Context context) {
        List<UsageStats> stats = queryRecentUsageStats(context);
        if (stats == null || stats.size() == 0) {
            return null;
        }
        Collections.sort(stats, new Comparator<UsageStats>() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public int compare(UsageStats lhs, UsageStats rhs) {
                return Long.compare(rhs.getLastTimeUsed(), lhs.getLastTimeUsed());
            }
        });

        String mostRecentProcess = stats.get(0).getPackageName();
        return new ComponentName(mostRecentProcess, "");
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private List<UsageStats> queryRecentUsageStats(Context context) {
        UsageStatsManager mUsageStatsManager =
                (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (mUsageStatsManager != null) {
            long now = System.currentTimeMillis();
            // Covers only the last 60000 ms; when no package was used in that time the list is
            // empty and the caller returns null.
            return mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                    now - 60000, now);
        }
        return Collections.emptyList();
    }



    public ComponentName getForegroundApp(Context context, boolean hasUsageAccess) {
        // Caches the ActivityManager on first use; getTopTask and getForegroundProcessComponent
        // depend on it being set.
        if (activityManager == null) {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getForegroundComponent(context, hasUsageAccess);
        } else {
            return getTopTask();
        }
    }
}
