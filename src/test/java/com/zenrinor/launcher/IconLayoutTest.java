/*
 * Robolectric tests for the icon layout editor: a SettingsActivity showing IconLayoutFragment
 * changes the icon size and labels. When it pauses after a change, the settings activity finishes
 * and the launcher shows the new size and hides the labels. When it pauses with nothing changed,
 * the activity keeps running.
 */
package com.zenrinor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.SeekBar;

import com.zenrinor.launcher.preference.IconLayoutFragment;
import com.zenrinor.launcher.preference.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The icon layout editor changes the launcher's icons. */
@RunWith(RobolectricTestRunner.class)
public class IconLayoutTest {

    @Test
    public void iconSizeAndLabelsReachTheLauncher() throws Exception {
        SampleApps.installDefaults(RuntimeEnvironment.getApplication());
        ZenriNor launcher = SampleApps.startLauncher();
        // The size before any change. The expected sizes below are scaled from it.
        int baseSize = launcher.getDeviceProfile().iconSizePx;

        ActivityController<SettingsActivity> settings = SettingsTest.settingsWith(new IconLayoutFragment());
        // 80% (each step is 5%, progress 6 is 100%), then the labels off
        ((SeekBar) settings.get().findViewById(R.id.seek_bar_icon_size)).setProgress(2);
        settings.get().findViewById(R.id.fl_label).performClick();
        // Pausing is what applies the edits here. After a change the settings activity is
        // finishing, unlike the unchanged case below.
        settings.pause();
        assertTrue(settings.get().isFinishing());
        SampleApps.idleUntilLoaded();

        // The launcher is read again from LauncherApp rather than reusing the earlier reference,
        // so the checks hold for whichever instance is current after the change.
        Launcher current = LauncherApp.getInstance().getLauncher();
        assertEquals(Math.round(baseSize * 0.8f), current.getDeviceProfile().iconSizePx);
        BubbleTextView mail = Gestures.icon(current, "Mail");
        // Index 1 of getCompoundDrawables is the top drawable, the icon above the label. Its
        // bounds carry the scaled size.
        assertEquals(Math.round(baseSize * 0.8f), mail.getCompoundDrawables()[1].getBounds().width());
        // With labels off the text stays but is drawn in a transparent colour.
        assertEquals(Color.TRANSPARENT, mail.getCurrentTextColor());
    }

    @Test
    public void leavingTheEditorUnchangedKeepsTheLayout() throws Exception {
        SampleApps.installDefaults(RuntimeEnvironment.getApplication());
        SampleApps.startLauncher();
        ActivityController<SettingsActivity> settings = SettingsTest.settingsWith(new IconLayoutFragment());
        // The editor opens at 100%, which is progress 6 on the seek bar.
        assertEquals("100%", ((android.widget.TextView) settings.get().findViewById(R.id.icon_size_percent)).getText().toString());
        settings.pause();
        // With no edits, pausing leaves the settings activity running.
        assertFalse(settings.get().isFinishing());
    }
}
