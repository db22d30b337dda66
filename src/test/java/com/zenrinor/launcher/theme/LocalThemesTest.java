/*
 * Robolectric tests for the local theme screens, each starting from a reset theme engine with
 * storage write granted and one sample theme installed. A test builds an activity from an intent
 * with its extras, then idles the main looper so the work it posted has run before anything is
 * checked. The list test looks for the launcher's own entry and the sample's label. The detail
 * tests tap the favourite and control buttons and check ThemeDao, the intent handed on and the
 * finishing, or send a removal broadcast for an unrelated package and check the sample is still
 * listed.
 */
package com.zenrinor.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.zenrinor.launcher.Gestures;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.bean.ThemeBean;
import com.zenrinor.launcher.theme.dao.ThemeDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The installed themes are listed; a theme's detail applies it and keeps it as a favourite. */
@RunWith(RobolectricTestRunner.class)
public class LocalThemesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Resetting before the install gives every test the same starting engine, and tearDown
        // resets it again afterwards.
        ThemeSamples.resetThemeEngine();
        app = RuntimeEnvironment.getApplication();
        // Granted before the sample is installed and before any activity is built, so both see the
        // permission held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ThemeSamples.install(app, "sample", ThemeSamples.THEME);
    }

    @After
    public void tearDown() throws Exception {
        ThemeSamples.resetThemeEngine();
    }

    @Test
    public void installedThemesAreListedAfterTheDefaultTheme() {
        ThemeShopLocalActivity activity = Robolectric.buildActivity(ThemeShopLocalActivity.class,
                new Intent(app, ThemeShopLocalActivity.class).putExtra("theme", 1)).setup().get();
        // Idling here lets the list's posted loading finish before the view tree is searched.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Gestures.find(activity.getWindow().getDecorView(), TextView.class, "ZenriNor"));
        assertNotNull(Gestures.find(activity.getWindow().getDecorView(), TextView.class, "Sample theme"));
    }

    @Test
    public void detailKeepsTheFavouriteAndAppliesThroughTheLauncher() {
        ThemeLocalDetailActivity activity = Robolectric.buildActivity(ThemeLocalDetailActivity.class,
                new Intent(app, ThemeLocalDetailActivity.class).putExtra("pkgName", ThemeSamples.THEME))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The favourite is read back from ThemeDao rather than the view, so the click itself must
        // have stored it.
        activity.findViewById(R.id.favorite).performClick();
        assertTrue(ThemeDao.getInstance(app).isFavorite(ThemeSamples.THEME));

        // The control button hands the theme to the launcher through a started intent whose
        // "theme_apply" extra is the package name, and the detail must finish.
        activity.findViewById(R.id.controlBtn).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeSamples.THEME, started.getStringExtra("theme_apply"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anotherAppsRemovalLeavesTheShownThemeInstalled() {
        ThemeLocalDetailActivity activity = Robolectric.buildActivity(ThemeLocalDetailActivity.class,
                new Intent(app, ThemeLocalDetailActivity.class).putExtra("pkgName", ThemeSamples.THEME))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The data URI names a package other than the shown theme, so the detail must stay open
        // and the sample must remain installed.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.fromParts("package", "com.example.maps", null)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // The flag is OR-ed over every installed theme, so it turns true if any entry has the
        // sample's package name and stays false on an empty list.
        boolean installed = false;
        for (ThemeBean theme : ThemeDao.getInstance(app).getInstalledThemes()) {
            installed |= ThemeSamples.THEME.equals(theme.pkgName);
        }
        assertTrue(installed);
    }
}
