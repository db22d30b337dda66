/*
 * Robolectric tests of About's update check and of the feedback screen. Each test starts a
 * StubServer and points the app's update requests at it through the launcher.server system
 * property, which is cleared after the test. checkForUpdate clicks About's updates preference and
 * polls for a showing dialog with the expected text. The feedback tests check three things: an
 * empty message starts nothing, written text becomes a mailto SENDTO intent and finishes the
 * screen, and About's feedback entry opens FeedbackActivity.
 */
package com.zenrinor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrinor.launcher.base.FeedbackActivity;
import com.zenrinor.launcher.preference.AboutUsFragment;
import com.zenrinor.launcher.preference.SettingsActivity;
import com.zenrinor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** About's update check against the local update server, and the feedback screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndFeedbackTest {
    private StubServer server;
    private Context context;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("launcher.server", server.baseUrl());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // The property is cleared before the server stops, so a later test never reads the address
        // of a stopped server.
        System.clearProperty("launcher.server");
        server.stop();
    }

    /** Taps About's "updates" and waits (bounded) for the dialog with the text. */
    private Dialog checkForUpdate(String text) throws Exception {
        AboutUsFragment about = new AboutUsFragment();
        SettingsTest.settingsWith(about);
        SettingsTest.clickPreference(about, "updates");
        // The reply may arrive after the first idle. Each round idles the main looper, looks for
        // the dialog and sleeps 10 ms, so 300 rounds cap the wait at about 3 s plus idling.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()
                    && Gestures.find(dialog.getWindow().getDecorView(), TextView.class, text) != null) {
                return dialog;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog saying " + text);
    }

    @Test
    public void anOlderVersionIsOfferedTheUpdate() throws Exception {
        // the app is version 1; stubs/data/update.json's latest is 2
        Dialog dialog = checkForUpdate("New version 1.1");
        assertNotNull(Gestures.find(dialog.getWindow().getDecorView(), TextView.class,
                "Faster all-apps drawer and new weather widgets."));
        // The request the check sent to /update/v2/ must carry os=1; awaitRequest waits for it up
        // to the 1000 bound.
        assertEquals("1", server.awaitRequest("/update/v2/", 1000).param("os"));
    }

    @Test
    public void theLatestVersionIsToldSo() throws Exception {
        // Raising the installed versionCode to 2 matches the server's latest, so the dialog says
        // this is the latest version and shows the version name.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .versionCode = 2;
        Dialog dialog = checkForUpdate(context.getString(R.string.settings_latest_version));
        assertNotNull(Gestures.find(dialog.getWindow().getDecorView(), TextView.class, "v1.0"));
    }

    @Test
    public void feedbackIsSentAsAMail() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Button send = (Button) feedback.findViewById(R.id.feedback_send);
        send.performClick();
        // nothing written: nothing sent
        assertNull(shadowOf(feedback).getNextStartedActivity());

        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("More themes please");
        // Once text is typed, the same button sends it as EXTRA_TEXT and finishes the screen.
        send.performClick();
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("More themes please", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutsFeedbackOpensTheFeedbackScreen() {
        AboutUsFragment about = new AboutUsFragment();
        SettingsActivity settings = SettingsTest.settingsWith(about).get();
        SettingsTest.clickPreference(about, "feedback");
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
