/*
 * Robolectric tests of the set-default-launcher flow. DefaultLauncherResolver.start launches the
 * resolver activity, which picks a target from what the package manager holds: a plain HOME
 * chooser, the Settings home screen with a toast, or StdResolverActivity with a top tip. Home-key
 * broadcasts while another launcher is default open DefaultLauncherGuide unless the "home_key"
 * flag is set, and while the "android" chooser is in the foreground the guide waits until another
 * activity comes forward. DefaultLauncherRetry saves the default package and asks again through a
 * dialog unless "setdefault_failed" is set. Flags live in the "setdefault" preferences, and the
 * @Before reset clears the shared statics.
 */
package com.zenrinor.setdefault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.zenrinor.launcher.SampleApps;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.setdefault.prefs.LauncherSettingsStore;
import com.zenrinor.setdefault.resolver.DefaultLauncherUtils;
import com.zenrinor.setdefault.resolver.StdResolverActivity;
import com.zenrinor.setdefault.trace.HomeKeyMonitor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Set as default launcher — resolver, guide, tips, retry, home-key re-prompt. */
@RunWith(RobolectricTestRunner.class)
public class SetDefaultTest {

    /**
     * All starts are read from this application's shadow, which queues them, so each nextStarted()
     * call removes one.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Statics outlive the test's application: start each test as a fresh process would. */
    @Before
    public void freshProcess() {
        ReflectionHelpers.setStaticField(HomeKeyMonitor.class, "sArmed", null);
        ReflectionHelpers.setStaticField(LauncherSettingsStore.class, "sInstance", null);
    }

    /** Installs a HOME app; the system chooser is the "android" one with a higher priority. */
    private ComponentName installHome(String pkg, int priority) {
        ComponentName cn = SampleApps.install(app, pkg, pkg);
        IntentFilter home = homeFilter();
        home.setPriority(priority);
        // Adding the HOME filter to the package manager is what makes the app a launcher candidate
        // for the flow.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, home);
        return cn;
    }

    private static IntentFilter homeFilter() {
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        return home;
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void pressHome() {
        // A home press is imitated by ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey"; the idle
        // delivers the broadcast on the main looper before the caller reads what started.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity comes to the foreground; the probe polls twice a second. */
    private void foreground(ComponentName cn) throws InterruptedException {
        // The foreground event is stamped with the current wall-clock time so the probe's next
        // query window includes it.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(cn.getPackageName()).setClass(cn.getClassName()).setTimeStamp(System.currentTimeMillis())
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        Thread.sleep(5); // event times are wall-clock, and a query's end is exclusive
        // One simulated second lets at least one poll run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void setFlag(String name) {
        // commit writes synchronously, so the flag is in place before the next step reads it.
        app.getSharedPreferences("setdefault", Context.MODE_PRIVATE).edit().putBoolean(name, true).commit();
    }

    @Test
    public void menuEntryClearsOwnDefaultAndOpensHomeChooser() throws Exception {
        ZenriNor launcher = SampleApps.startLauncher();
        installHome("com.example.home", 0);
        app.getPackageManager().addPreferredActivity(homeFilter(), 0, null, launcher.getComponentName());
        assertTrue(DefaultLauncherUtils.getDefaultLauncher(launcher).isCurrentLauncher());

        DefaultLauncherResolver.start(launcher);
        // start must clear the launcher's own preferred default before anything is shown.
        assertFalse(DefaultLauncherUtils.getDefaultLauncher(launcher).isCurrentLauncher());
        Intent trampoline = nextStarted();
        assertEquals(DefaultLauncherResolver.class.getName(), trampoline.getComponent().getClassName());

        // Only create() runs: the resolver starts the HOME chooser there and finishes itself.
        DefaultLauncherResolver resolver = Robolectric.buildActivity(DefaultLauncherResolver.class, trampoline).create().get();
        Intent chooser = shadowOf(resolver).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, chooser.getAction());
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(resolver.isFinishing());
    }

    @Test
    public void deviceWithHomeSettingsGetsThatScreenAndItsTip() {
        // Having the Settings home screen present makes the resolver choose it; the intent carries
        // that component plus ACTION_HOME_SETTINGS, and the lollipop tip is toasted.
        ComponentName homeSettings = new ComponentName("com.android.settings", "com.android.settings.Settings$HomeSettingsActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(homeSettings);
        DefaultLauncherResolver.start(app);

        DefaultLauncherResolver resolver = Robolectric.buildActivity(DefaultLauncherResolver.class, nextStarted()).create().get();
        Intent started = shadowOf(resolver).getNextStartedActivity();
        assertEquals(homeSettings, started.getComponent());
        assertEquals(Settings.ACTION_HOME_SETTINGS, started.getAction());
        assertEquals(app.getString(R.string.set_default_tips_lollipop), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void frameworkResolverOnNewerDevicesGetsChooserWithTopTip() {
        // Having the framework ResolverActivity in the "android" package makes the resolver choose
        // StdResolverActivity, which then starts a HOME intent and toasts the top tip.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("android", "com.android.internal.app.ResolverActivity"));
        DefaultLauncherResolver.start(app);

        DefaultLauncherResolver resolver = Robolectric.buildActivity(DefaultLauncherResolver.class, nextStarted()).create().get();
        Intent std = shadowOf(resolver).getNextStartedActivity();
        assertEquals(StdResolverActivity.class.getName(), std.getComponent().getClassName());

        StdResolverActivity chooser = Robolectric.buildActivity(StdResolverActivity.class, std).create().get();
        assertTrue(shadowOf(chooser).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(app.getString(R.string.set_default_tips_top), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homePressWhileAnotherLauncherIsDefaultOpensGuideUnlessFlagged() {
        installHome("com.example.home", 0);
        // The usage-stats app op is allowed here as in the chooser test below.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        DefaultLauncherResolver.start(app);
        // This drains the resolver start, so the next read sees only what the home press caused.
        nextStarted();

        pressHome();
        Intent guideIntent = nextStarted();
        assertEquals(DefaultLauncherGuide.class.getName(), guideIntent.getComponent().getClassName());
        DefaultLauncherGuide guide = Robolectric.buildActivity(DefaultLauncherGuide.class, guideIntent).setup().get();
        // The guide's button must start the resolver again and finish the guide.
        guide.findViewById(R.id.btn_go).performClick();
        assertEquals(DefaultLauncherResolver.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // The guide's start re-armed the monitor; with "home_key" set the next press stays quiet.
        setFlag("home_key");
        pressHome();
        assertNull(nextStarted());
    }

    @Test
    public void homePressOnSystemChooserWaitsForItToCloseThenOpensGuide() throws Exception {
        ComponentName other = installHome("com.example.home", 0);
        // Priority 100 against 0 ranks the "android" entry above the other launcher for HOME.
        ComponentName systemChooser = installHome("android", 100);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        DefaultLauncherResolver.start(app);
        nextStarted();

        pressHome();
        foreground(systemChooser);
        // While the system chooser is in the foreground, the press starts nothing yet.
        assertNull(nextStarted());

        // "Just once" on the other launcher: the chooser leaves the foreground, nothing is default.
        foreground(other);
        // Once a different activity is in the foreground, the pending press opens the guide.
        assertEquals(DefaultLauncherGuide.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void retryAsksAgainOnlyWhileNotFlaggedAndAlwaysSavesTheDefault() throws Exception {
        ZenriNor launcher = SampleApps.startLauncher();
        installHome("com.example.home", 0);

        DefaultLauncherRetry.start(launcher);
        // start records the default it finds, com.example.home here, under "default_launcher"
        // before anything is shown.
        assertEquals("com.example.home", app.getSharedPreferences("setdefault", Context.MODE_PRIVATE)
                .getString("default_launcher", null));
        Intent retryIntent = nextStarted();
        assertEquals(DefaultLauncherRetry.class.getName(), retryIntent.getComponent().getClassName());
        Robolectric.buildActivity(DefaultLauncherRetry.class, retryIntent).create();
        // The retry activity shows its dialog in create(); the positive button leads to the
        // resolver.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle runs anything the click posted before the started queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DefaultLauncherResolver.class.getName(), nextStarted().getComponent().getClassName());

        setFlag("setdefault_failed");
        DefaultLauncherRetry.start(launcher);
        // With "setdefault_failed" set, start no longer launches the retry activity.
        assertNull(nextStarted());
    }
}
