/*
 * Installs a sample theme, marks it as a favourite on ThemeLocalDetailActivity, then opens
 * ThemeShopFavoriteActivity on its second page and finds the theme there. From that item, it opens
 * ThemeDetailActivity with the intent the favourites screen started, taps its favourite button
 * twice and checks through ThemeDao that the theme is still a favourite. The theme engine is reset
 * before and after the test, so state neither leaks in from other tests nor out to them.
 */
package com.zenrinor.launcher.theme;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zenrinor.launcher.Gestures;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.dao.ThemeDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A theme made a favourite on its detail screen shows in the favourites' themes tab. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Before
    public void setUp() throws Exception {
        ThemeSamples.resetThemeEngine();
    }

    @After
    public void tearDown() throws Exception {
        ThemeSamples.resetThemeEngine();
    }

    @Test
    public void aFavouriteThemeIsListedInFavourites() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permission is granted before the install and before any activity runs.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ThemeSamples.install(app, "sample", ThemeSamples.THEME);
        ThemeLocalDetailActivity detail = Robolectric.buildActivity(ThemeLocalDetailActivity.class,
                new Intent(app, ThemeLocalDetailActivity.class).putExtra("pkgName", ThemeSamples.THEME))
                .setup().get();
        // This tap is the only step that marks the theme before the favourites screen opens.
        detail.findViewById(R.id.favorite).performClick();

        ThemeShopFavoriteActivity favorites =
                Robolectric.buildActivity(ThemeShopFavoriteActivity.class).setup().get();
        ((ViewPager) favorites.findViewById(R.id.container)).setCurrentItem(1);
        // Page index 1 is the themes tab, and idling lets its list load.
        shadowOf(Looper.getMainLooper()).idle();
        View item = Gestures.find(favorites.findViewById(R.id.container), TextView.class, "Sample theme");
        assertNotNull(item);

        // its detail, opened from there, takes a tap on the favourite button though the theme has
        // no cover and no thumbnails
        ((View) item.getParent()).findViewById(R.id.niv_one).performClick();
        // The activity is built from the intent that the niv_one tap started, so it gets the
        // extras the favourites screen put on it.
        ThemeDetailActivity detailOnline = Robolectric.buildActivity(ThemeDetailActivity.class,
                shadowOf(favorites).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        detailOnline.findViewById(R.id.favorite).performClick();
        detailOnline.findViewById(R.id.favorite).performClick();
        // The outcome is read from ThemeDao, not from how the button looks.
        assertTrue(ThemeDao.getInstance(app).isFavorite(ThemeSamples.THEME));
    }
}
