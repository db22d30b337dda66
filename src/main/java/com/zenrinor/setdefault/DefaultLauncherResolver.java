/*
 * Opens a screen where the user can pick the default launcher, then closes itself. onCreate checks
 * the device for known chooser activities in a fixed order. The first match picks the intent and
 * may turn on a tip overlay through ResolverTips. If nothing matches, it falls back to a plain
 * home intent. start() prepares the flow before launching this activity: it resets the default
 * launcher, removes existing tips and arms the home key monitor unless the setdefault_failed flag
 * is set. safeStart() does nothing when this app is already the current launcher.
 */
package com.zenrinor.setdefault;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.zenrinor.setdefault.prefs.LauncherSettingsStore;
import com.zenrinor.setdefault.resolver.DefaultLauncherUtils;
import com.zenrinor.setdefault.resolver.GineeResolverActivity;
import com.zenrinor.setdefault.resolver.LGResolverActivity;
import com.zenrinor.setdefault.resolver.MZResolverActivity;
import com.zenrinor.setdefault.resolver.StdResolverActivity;
import com.zenrinor.setdefault.trace.HomeKeyMonitor;

public class DefaultLauncherResolver extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = null;
        // The category is added after the branch choice: matched targets get CATEGORY_LAUNCHER,
        // and the fallback switches it to CATEGORY_HOME.
        String category = Intent.CATEGORY_LAUNCHER;
        // Pick the chooser screen that exists on this device's system build
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && isClassExist("com.android.internal.app.ResolverActivity")) {
            intent = new Intent(this, StdResolverActivity.class);
            Log.d(getClass().getSimpleName(), "StdResolverActivity");
        } else if (isClassExist("com.android.internal.app.ResolverActivityEx")) {
            intent = new Intent(this, LGResolverActivity.class);
            Log.d(getClass().getSimpleName(), "LGResolverActivity");
        } else if (isClassExist("com.android.internal.app.MzResolverActivity")) {
            intent = new Intent(this, MZResolverActivity.class);
            Log.d(getClass().getSimpleName(), "MZResolverActivity");
        } else if (isClassExist("com.amigo.internal.app.AmigoResolverActivity")) {
            intent = new Intent(this, GineeResolverActivity.class);
            Log.d(getClass().getSimpleName(), "GineeResolverActivity");
        } else if (isClassExist("com.android.settings", "com.android.settings.Settings$PreferredSettingsActivity")) {
            // Both Settings checks look in the com.android.settings package, not in the framework
            // package used by the other checks.
            intent = DefaultLauncherUtils.getHuaweiResolverIntent(this);
            ResolverTips.getInstance().showHuaweiTips();
            Log.d(getClass().getSimpleName(), "showHuaweiTips");
        } else if (isClassExist("com.android.settings", "com.android.settings.Settings$HomeSettingsActivity")) {
            intent = DefaultLauncherUtils.getLollipopResolverIntent();
            ResolverTips.getInstance().showLollipopTips();
            Log.d(getClass().getSimpleName(), "showLollipopTips");
        } else if (isClassExist("com.android.internal.app.ResolverActivity")) {
            intent = new Intent(this, StdResolverActivity.class);
            ResolverTips.isShowTopTips = true;
            Log.d(getClass().getSimpleName(), "ResolverActivity_6.0");
        }
        // This runs whatever branch was taken, so every non-xiaomi brand on Lollipop or later
        // shows the top tips.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !"xiaomi".equalsIgnoreCase(android.os.Build.BRAND)){
            ResolverTips.isShowTopTips = true;
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // With no known chooser, ACTION_MAIN with CATEGORY_HOME lets the system resolve the
            // home app or show its own chooser.
            intent = new Intent(Intent.ACTION_MAIN);
            category = Intent.CATEGORY_HOME;
        }
        intent.addCategory(category);
        startActivity(intent);
        // Finishing right away keeps this activity from staying in the back stack under the
        // chooser.
        finish();
    }

    /**
     * Returns true when the explicit package and class resolve to at least one activity. The
     * PackageManager is fetched lazily and reused for later checks.
     */
    private boolean isClassExist(String pkg, String cls) {
        Intent intent = new Intent();
        intent.setClassName(pkg, cls);
        if (mPackageManager == null) {
            mPackageManager = getPackageManager();
        }
        return mPackageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES).size() > 0;
    }

    /**
     * Checks a class in the "android" framework package.
     */
    private boolean isClassExist(String cls) {
        return isClassExist("android", cls);
    }

    public static void safeStart(Context context) {
        if (!DefaultLauncherUtils.getDefaultLauncher(context).isCurrentLauncher()) {
            start(context);
        }
    }

    public static void start(Context context) {
        LauncherSettingsStore.getInstance(context.getApplicationContext());
        DefaultLauncherUtils.resetDefaultLauncher(context);
        ResolverTips.getInstance(context).removeAllTips();
        // When the flag is set, the home key monitor is not armed, so a home press after a failed
        // attempt starts no new prompt.
        if (!LauncherSettingsStore.getInstance(context).getFlag("setdefault_failed").isSet()) {
            HomeKeyMonitor.arm(context);
        }
        Intent intent = new Intent(context, DefaultLauncherResolver.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    private PackageManager mPackageManager;

}
