package com.zenrinor.launcher.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Missed calls: finds the dialer app, whose launcher icon they concern.
 */
public class MissedCallListener {

    /** The launcher activity of the app that dials by default; null without one. */
    public static ComponentName findDialerComponent(Context context) {
        return findLauncherComponent(context, new Intent(Intent.ACTION_DIAL));
    }

    /** The launcher activity of the package that handles the intent by default; null without one. */
    static ComponentName findLauncherComponent(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        ResolveInfo handler = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (handler == null || handler.activityInfo == null) {
            return null;
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(handler.activityInfo.packageName);
        List<ResolveInfo> activities = pm.queryIntentActivities(main, 0);
        if (activities.isEmpty()) {
            return null;
        }
        ResolveInfo first = activities.get(0);
        return new ComponentName(first.activityInfo.packageName, first.activityInfo.name);
    }
}
