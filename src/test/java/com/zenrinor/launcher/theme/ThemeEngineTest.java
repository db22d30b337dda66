/*
 * Launcher-level tests of theme switching, with native graphics. Each test starts from a reset
 * engine with the default sample apps installed, builds ZenriNor, and applies a theme by sending a
 * new MAIN intent with the "theme_apply" extra, the same extra the local theme detail sends. The
 * centre pixel of the Mail icon shows whether the red sample theme is in effect. After the looper
 * has run on, the tests check the loading view, the switch panel in launcher_alert_dialog with its
 * buttons, and ThemeManager's current theme name. A theme that cannot be loaded and a theme's font
 * are covered too.
 */
package com.zenrinor.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrinor.launcher.BubbleTextView;
import com.zenrinor.launcher.Gestures;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherConfig;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.SampleApps;
import com.zenrinor.launcher.ZenriNor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/** Applying a theme changes the launcher's icons; the switch panel's Cancel restores them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeEngineTest {

    @Before
    public void setUp() throws Exception {
        ThemeSamples.resetThemeEngine();
        SampleApps.installDefaults(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        ThemeSamples.resetThemeEngine();
    }

    private static int mailColor(ZenriNor launcher) {
        BubbleTextView mail = Gestures.find(launcher.getDragLayer(), BubbleTextView.class, "Mail");
        // Index 1 of the compound drawables is the top one, the icon drawn above the label.
        Bitmap icon = ((BitmapDrawable) mail.getCompoundDrawables()[1]).getBitmap();
        // The centre pixel, at half the width and half the height, stands for the icon's colour.
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    @Test
    public void applyingAThemeChangesTheIconsAndCancelRestoresThem() throws Exception {
        ThemeSamples.install(RuntimeEnvironment.getApplication(), "sample", ThemeSamples.THEME);
        ActivityController<ZenriNor> controller = Robolectric.buildActivity(ZenriNor.class).setup();
        ZenriNor launcher = controller.get();
        SampleApps.idleUntilLoaded();
        // Before any apply, the icon must not be red yet.
        assertNotEquals(Color.RED, mailColor(launcher));

        controller.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("theme_apply", ThemeSamples.THEME));
        // The loading view is visible as soon as the intent arrives, before any idling.
        assertEquals(View.VISIBLE, launcher.getThemeLoadingView().getVisibility());
        SampleApps.idleUntilLoaded();
        assertEquals(Color.RED, mailColor(launcher));

        // Five seconds of looper time hide the loading view and leave the result panel up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, launcher.getThemeLoadingView().getVisibility());
        ViewGroup panel = launcher.findViewById(R.id.launcher_alert_dialog);
        View cancel = panel.findViewById(R.id.cancel_theme);
        assertNotNull(cancel);
        // the panel stands above the dock, its Cancel readable on it
        int[] at = new int[2];
        cancel.getLocationOnScreen(at);
        // Both positions are screen coordinates, so Cancel's bottom edge must be at or above the
        // dock's top edge.
        int cancelBottom = at[1] + cancel.getHeight();
        launcher.getHotseat().getLocationOnScreen(at);
        assertTrue(cancelBottom <= at[1]);
        int panelColor = ((ColorDrawable) panel.getChildAt(0).getBackground()).getColor();
        // Luminance runs from 0 to 1; the panel's background must be over 0.5 brighter than
        // Cancel's text.
        assertTrue(Color.luminance(panelColor) - Color.luminance(((TextView) cancel).getCurrentTextColor()) > 0.5f);
        cancel.performClick();
        SampleApps.idleUntilLoaded();
        // Cancel must restore the icons and make the launcher's own package the current theme
        // again.
        assertNotEquals(Color.RED, mailColor(launcher));
        assertEquals(launcher.getPackageName(),
                LauncherApp.getInstance().getThemeManager().getCurrentThemeName());
    }

    @Test
    public void aSecondApplyReplacesTheResultPanel() throws Exception {
        ThemeSamples.install(RuntimeEnvironment.getApplication(), "sample", ThemeSamples.THEME);
        ActivityController<ZenriNor> controller = Robolectric.buildActivity(ZenriNor.class).setup();
        SampleApps.idleUntilLoaded();
        // The sample is applied first, then the launcher's own package, each followed by five
        // seconds of looper time so its panel shows; only one panel may be left.
        for (String theme : new String[] {ThemeSamples.THEME, controller.get().getPackageName()}) {
            controller.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("theme_apply", theme));
            SampleApps.idleUntilLoaded();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        ViewGroup panel = controller.get().findViewById(R.id.launcher_alert_dialog);
        assertEquals(1, panel.getChildCount());
        panel.findViewById(R.id.cancel_dialog).performClick();
        // One second of looper time lets the dismissal finish before the panel is counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, panel.getChildCount());
    }

    @Test
    public void aThemeThatCantBeLoadedLeavesTheDesktopUsable() throws Exception {
        ActivityController<ZenriNor> controller = Robolectric.buildActivity(ZenriNor.class).setup();
        SampleApps.idleUntilLoaded();
        // No package with this name is installed: the loading view must stay hidden right away,
        // and the current theme must remain the launcher's own.
        controller.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("theme_apply", "com.zenrinor.theme.gone"));
        assertEquals(View.GONE, controller.get().getThemeLoadingView().getVisibility());
        assertEquals(controller.get().getPackageName(),
                LauncherApp.getInstance().getThemeManager().getCurrentThemeName());
    }

    /** Legacy graphics: its typefaces keep the font file they were made from. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void aThemesFontIsTheTypefaceOfTheDesktopLabels() throws Exception {
        ThemeSamples.install(RuntimeEnvironment.getApplication(), "sample", ThemeSamples.THEME);
        File font = new File(LauncherConfig.ThemeDirs.fontDir, ThemeSamples.THEME + ".ttf");
        // A font file left by an earlier apply is removed, so the file checked below must come
        // from this apply.
        font.delete();
        ActivityController<ZenriNor> controller = Robolectric.buildActivity(ZenriNor.class).setup();
        SampleApps.idleUntilLoaded();
        controller.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("theme_apply", ThemeSamples.THEME));
        SampleApps.idleUntilLoaded();
        BubbleTextView mail = Gestures.find(controller.get().getWorkspace(), BubbleTextView.class, "Mail");
        // The label's typeface must have been made from "<theme>.ttf" in the font directory,
        // judged by its family name.
        assertEquals(font.getName(), shadowOf(mail.getTypeface()).getFontDescription().getFamilyName());
    }
}
