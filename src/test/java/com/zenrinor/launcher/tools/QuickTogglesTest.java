/*
 * Checks that each quick toggle, once attached to an activity's window, changes the matching
 * system setting or service on click and shows the system's state through its selected flag or
 * icon. Every test gets a fresh Robolectric activity from setUp and passes the toggle through
 * attach, which lays it out and drains the main looper. It then alternates performClick with
 * assertions on the system service. Where the view follows state changes made elsewhere, the test
 * uses sendBroadcast followed by a looper idle to deliver that news. Icons are compared by the
 * resource id the drawable was created from, through iconRes.
 */
package com.zenrinor.launcher.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.swidget.switcher.AudioMuteView;
import com.zenrinor.launcher.swidget.switcher.BrightnessView;
import com.zenrinor.launcher.swidget.switcher.FlashLightView;
import com.zenrinor.launcher.swidget.switcher.MoreSettingView;
import com.zenrinor.launcher.swidget.switcher.WifiView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/** The quick toggles flip the system state and follow it. */
@RunWith(RobolectricTestRunner.class)
public class QuickTogglesTest {
    private Activity activity;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so it has a window that
        // setContentView in attach can use.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Puts the toggle in a window, as the widget does, so it registers for the system's news. */
    private <T extends ImageButton> T attach(T toggle) {
        LinearLayout bar = new LinearLayout(activity);
        bar.addView(toggle);
        activity.setContentView(bar);
        // Idling the main looper runs whatever attaching posted, such as a receiver registration
        // or a first read of the state, before the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
        return toggle;
    }

    private static int iconRes(ImageButton button) {
        // Reads the resource id that Robolectric's shadow records for the drawable, so only icons
        // created from a resource id can be compared this way.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void wifiToggleSwitchesWifiAndFollowsItsState() {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so the first click has to turn it on.
        wifi.setWifiEnabled(false);
        WifiView view = attach(new WifiView(activity));
        assertFalse(view.isSelected());

        view.performClick();
        assertTrue(wifi.isWifiEnabled());
        // The broadcast carries the state left by the click. The view's selected flag is asserted
        // only after this news is delivered by idling the looper.
        activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, wifi.getWifiState()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isSelected());

        view.performClick();
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void ringerToggleGoesBetweenNormalAndVibrate() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        AudioMuteView view = attach(new AudioMuteView(activity));

        view.performClick();
        // Starting from normal, one click gives vibrate, and the icon the view shows for vibrate
        // is the ringer_silent drawable.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        activity.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
                .putExtra(AudioManager.EXTRA_RINGER_MODE, audio.getRingerMode()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.swidget_switcher_ringer_silent, iconRes(view));

        view.performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void brightnessToggleStepsThroughLevelsAndAuto() {
        ContentResolver resolver = activity.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // In manual mode, 70 is shown with the low icon. The clicks below then step through 150,
        // 250, automatic mode, and back to manual at 70.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 70);
        BrightnessView view = attach(new BrightnessView(activity));
        assertEquals(R.drawable.swidget_switcher_low_bright, iconRes(view));

        view.performClick();
        assertEquals(150, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(R.drawable.swidget_switcher_mid_bright, iconRes(view));
        view.performClick();
        assertEquals(250, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(R.drawable.swidget_switcher_high_bright, iconRes(view));
        view.performClick();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(R.drawable.swidget_switcher_auto_bright, iconRes(view));
        view.performClick();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        // Leaving automatic mode restores 70, the level set before the cycle began, so the cycle
        // wraps back to its start.
        assertEquals(70, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));

        // a change made elsewhere shows on the icon within the view's 500 ms check
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
        // 600 ms of looper time covers one 500 ms period with margin, so at least one check has
        // run, and 200 then reads as the high icon.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertEquals(R.drawable.swidget_switcher_high_bright, iconRes(view));
    }

    @Test
    public void flashlightToggleTurnsTheTorchOnAndOff() {
        CameraManager camera = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        // Registering camera "0" with default characteristics gives the view a torch to drive, and
        // getTorchMode("0") reads the shadow's record of it.
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        FlashLightView view = attach(new FlashLightView(activity));
        assertFalse(view.isSelected());

        view.performClick();
        assertTrue(shadowOf(camera).getTorchMode("0"));
        // Unlike the Wi-Fi toggle, the selected flag here follows the click at once, with no
        // broadcast in between.
        assertTrue(view.isSelected());
        view.performClick();
        assertFalse(shadowOf(camera).getTorchMode("0"));
        assertFalse(view.isSelected());
    }

    @Test
    public void settingsToggleOpensSystemSettings() {
        MoreSettingView view = attach(new MoreSettingView(activity));
        view.performClick();
        // getNextStartedActivity returns the intent the click passed to startActivity, and only
        // its action is checked.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
