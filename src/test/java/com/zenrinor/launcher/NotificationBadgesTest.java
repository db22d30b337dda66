/*
 * Checks that switching an app's row on the notification badges screen both ticks the row and
 * changes what the launcher's model holds once the screen pauses. Each test starts with the sample
 * apps installed and a loaded launcher. The first test grants notification listener access through
 * the secure setting before opening the screen. The second test leaves access unset and expects
 * the system's listener settings screen to start instead. The helper allowed reads the model, and
 * the tests call it only after pausing the screen.
 */
package com.zenrinor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckedTextView;

import com.zenrinor.launcher.notification.NotificationListener;
import com.zenrinor.launcher.preference.LauncherNotificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The apps allowed to show notification badges. */
@RunWith(RobolectricTestRunner.class)
public class NotificationBadgesTest {
    private Context context;

    @Before
    public void start() throws Exception {
        // The apps are installed before the launcher starts, so its first load can find them.
        context = RuntimeEnvironment.getApplication();
        SampleApps.installDefaults(context);
        SampleApps.startLauncher();
    }

    /**
     * Scans the model's components of type 2 for the package name. It returns true on the first
     * match and false when nothing matches or the list is empty.
     */
    private static boolean allowed(String pkg) {
        for (AppComponentInfo c : LauncherApp.getInstance().getModel().getComponentsByType(2)) {
            if (c.packageName.equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Idles the main looper first so posted layout and binding work has run. Then it searches the
     * decor view for the CheckedTextView with this text. Clicks go to the row's parent view, and
     * the check mark is read from the text view itself.
     */
    private CheckedTextView row(LauncherNotificationActivity activity, String title) {
        shadowOf(Looper.getMainLooper()).idle();
        return Gestures.find(activity.getWindow().getDecorView(), CheckedTextView.class, title);
    }

    @Test
    public void anAppSwitchedOnIsStored() {
        // Stores the launcher's listener, flattened as package/class, as the only enabled
        // listener, which gives the screen notification access for this test.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(context, NotificationListener.class).flattenToString());
        ActivityController<LauncherNotificationActivity> controller =
                Robolectric.buildActivity(LauncherNotificationActivity.class).setup();
        ((android.view.View) row(controller.get(), "Mail").getParent()).performClick();
        // The row is read again after the click, so this checks the state the screen shows and not
        // a stale view.
        assertTrue(row(controller.get(), "Mail").isChecked());
        // The model is only asserted after pause.
        controller.pause();
        assertTrue(allowed("com.example.mail"));

        // a new screen shows it switched on; switched off, it is stored off
        controller = Robolectric.buildActivity(LauncherNotificationActivity.class).setup();
        ((android.view.View) row(controller.get(), "Mail").getParent()).performClick();
        controller.pause();
        assertFalse(allowed("com.example.mail"));

        // the same screen, come back to and switched on again, stores it on
        controller.resume();
        ((android.view.View) row(controller.get(), "Mail").getParent()).performClick();
        // The earlier pause and resume happened on this same activity instance, so this checks
        // that a switch made after coming back is also stored.
        controller.pause();
        assertTrue(allowed("com.example.mail"));
    }

    @Test
    public void withoutNotificationAccessTheAccessScreenOpensInstead() {
        ActivityController<LauncherNotificationActivity> controller =
                Robolectric.buildActivity(LauncherNotificationActivity.class).setup();
        ((android.view.View) row(controller.get(), "Mail").getParent()).performClick();
        assertFalse(row(controller.get(), "Mail").isChecked());
        // getNextStartedActivity hands back the earliest started intent not yet taken, which here
        // is the access screen instead of a stored switch.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", started.getAction());
        controller.pause();
        // Even after pausing, the refused switch leaves the app out of the model.
        assertFalse(allowed("com.example.mail"));
    }
}
