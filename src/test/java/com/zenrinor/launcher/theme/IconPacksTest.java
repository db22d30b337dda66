/*
 * Installs an app offered as an icon pack through ThemeSamples and checks two paths. First,
 * ThemeShopLocalActivity opened with theme=2 lists the pack by name. Second,
 * IconPackLocalDetailActivity's control button produces an intent whose theme_apply extra names
 * the pack; that intent is handed to the running launcher through newIntent. The Mail icon's
 * centre pixel, not yellow before and yellow after, shows the change. Native graphics mode makes
 * bitmaps hold real pixels, which the colour check needs. The theme engine is reset around each
 * test.
 */
package com.zenrinor.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.zenrinor.launcher.BubbleTextView;
import com.zenrinor.launcher.Gestures;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.SampleApps;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.launcher.theme.iconpack.IconPackLocalDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * An installed icon pack (an app answering the icon-pack intent) is listed in its tab; its
 * detail applies it and the launcher's icons change.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconPacksTest {

    @Before
    public void setUp() throws Exception {
        ThemeSamples.resetThemeEngine();
    }

    @After
    public void tearDown() throws Exception {
        ThemeSamples.resetThemeEngine();
    }

    @Test
    public void installedIconPacksAreListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the listing test grants storage access; the apply test runs without it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ThemeSamples.install(app, "iconpack", ThemeSamples.ICON_PACK);
        ThemeShopLocalActivity activity = Robolectric.buildActivity(ThemeShopLocalActivity.class,
                new Intent(app, ThemeShopLocalActivity.class).putExtra("theme", 2)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Gestures.find(activity.findViewById(R.id.container), TextView.class, "iconpack"));
    }

    @Test
    public void detailAppliesTheIconPackToTheLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SampleApps.installDefaults(app);
        ThemeSamples.install(app, "iconpack", ThemeSamples.ICON_PACK);
        // The launcher is built directly, so the test keeps its ActivityController for the
        // newIntent call later.
        ActivityController<ZenriNor> launcher = Robolectric.buildActivity(ZenriNor.class).setup();
        SampleApps.idleUntilLoaded();
        // Checked before applying, so the yellow afterwards can only follow from the pack.
        assertNotEquals(Color.YELLOW, mailColor(launcher.get()));

        IconPackLocalDetailActivity detail = Robolectric.buildActivity(IconPackLocalDetailActivity.class,
                new Intent(app, IconPackLocalDetailActivity.class).putExtra("pkgName", ThemeSamples.ICON_PACK))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The pack's name must appear somewhere in the detail's window.
        assertNotNull(Gestures.find(detail.getWindow().getDecorView(), TextView.class, "iconpack"));
        detail.findViewById(R.id.controlBtn).performClick();
        Intent apply = shadowOf(detail).getNextStartedActivity();
        assertEquals(ThemeSamples.ICON_PACK, apply.getStringExtra("theme_apply"));

        // The controller's newIntent delivers the apply intent to the running launcher's
        // onNewIntent, and the reload is then waited out.
        launcher.newIntent(apply);
        SampleApps.idleUntilLoaded();
        assertEquals(Color.YELLOW, mailColor(launcher.get()));
    }

    private static int mailColor(ZenriNor launcher) {
        // Searches the whole drag layer for the icon labelled Mail.
        BubbleTextView mail = Gestures.find(launcher.getDragLayer(), BubbleTextView.class, "Mail");
        // Index 1 of getCompoundDrawables is the top drawable, where the icon sits above the
        // label. It must be a BitmapDrawable, or the cast throws.
        Bitmap icon = ((BitmapDrawable) mail.getCompoundDrawables()[1]).getBitmap();
        // Reads the centre pixel, for example (24, 24) for a 48 x 48 icon.
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }
}
