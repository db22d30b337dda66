package com.zenrinor.launcher.theme;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenrinor.launcher.Gestures;
import com.zenrinor.launcher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** T3: an installed icon pack (an app answering the icon-pack intent) is listed in its tab. */
@RunWith(RobolectricTestRunner.class)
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
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ThemeSamples.install(app, "iconpack", ThemeSamples.ICON_PACK);
        ThemeShopLocalActivity activity = Robolectric.buildActivity(ThemeShopLocalActivity.class,
                new Intent(app, ThemeShopLocalActivity.class).putExtra("theme", 2)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Gestures.find(activity.findViewById(R.id.container), TextView.class, "iconpack"));
    }
}
