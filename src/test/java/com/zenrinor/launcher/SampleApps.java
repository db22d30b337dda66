/*
 * Stands in for a device with installed apps by using Robolectric's package manager, and brings
 * the launcher to a loaded state. install registers a package, its one activity, a MAIN/LAUNCHER
 * filter and one DEFAULT-category filter for each extra action. installDefaults installs the six
 * sample apps, and only Phone gets an ACTION_DIAL filter. startLauncher builds the launcher
 * activity, then idleUntilLoaded polls the app's loading flag. await polls any condition the same
 * way, and tests call installDefaults before startLauncher.
 */
package com.zenrinor.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.Callable;

/** Plays the device for the start and the tests: installs launchable apps, starts the launcher. */
public final class SampleApps {
    /**
     * Pairs of package and label, package at index 0 and label at index 1. The labels are the
     * texts that tests search for. The order is not alphabetical, so sorting seen in the drawer
     * comes from the launcher.
     */
    public static final String[][] DEFAULT = {
            {"com.example.phone", "Phone"}, {"com.example.mail", "Mail"},
            {"com.example.maps", "Maps"}, {"com.example.camera", "Camera"},
            {"com.example.clock", "Clock"}, {"com.example.notes", "Notes"}};

    private SampleApps() {
    }

    /** Installs an app whose one activity, pkg + ".Main", is MAIN/LAUNCHER. */
    public static ComponentName install(Context context, String pkg, String label, String... actions) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        // For example, "com.example.mail" gives the activity "com.example.mail.Main", the
        // component a tap in the drawer is expected to start.
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        // The label is set on both the application and the activity, so the same text shows
        // whichever of the two a reader uses.
        app.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = cn.getClassName();
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = app;
        // Exported, so an activity of another package, the launcher, may start it.
        activity.exported = true;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        pm.installPackage(info);
        pm.addOrUpdateActivity(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, launcher);
        // Each extra action gets its own filter with CATEGORY_DEFAULT, which implicit activity
        // intents need in order to resolve. With no actions, only the launcher filter exists.
        for (String action : actions) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(cn, filter);
        }
        return cn;
    }

    public static void installDefaults(Context context) {
        for (String[] app : DEFAULT) {
            // Only Phone is installed with ACTION_DIAL; every other sample app has just its
            // launcher filter.
            if (app[1].equals("Phone")) {
                install(context, app[0], app[1], Intent.ACTION_DIAL);
            } else {
                install(context, app[0], app[1]);
            }
        }
    }

    /** Builds and shows ZenriNor, then lets the model's loader finish (bounded wait). */
    public static ZenriNor startLauncher() throws InterruptedException {
        // setup() drives the activity through create, start and resume and makes it visible before
        // the loader is waited on.
        ActivityController<ZenriNor> controller = Robolectric.buildActivity(ZenriNor.class).setup();
        ZenriNor launcher = controller.get();
        idleUntilLoaded();
        return launcher;
    }

    public static void idleUntilLoaded() throws InterruptedException {
        // Polls at most 200 times with 10 ms sleeps, so about 2 s plus idling time. Each pass
        // first runs queued main-looper tasks, so results posted back by the loader are delivered
        // before the flag is read. It throws AssertionError if loading never ends.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!LauncherApp.getInstance().isLoading()) {
                return;
            }
            // Sleeping lets background loader threads progress between idles.
            Thread.sleep(10);
        }
        throw new AssertionError("the launcher did not finish loading");
    }

    /** Idles the main looper until the condition holds (at most 5 s) and once more; false when it never does. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        // 250 passes of 20 ms give the 5 s bound. The extra idle after success lets follow-up
        // posts run before the caller asserts. Exceptions thrown by the condition reach the
        // caller.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
