/*
 * Tests of the store's ways in. The portal routes by its "start_key" extra to the theme or
 * wallpaper store; each store must show the latest, hottest and categories tabs, and its tab lists
 * must load from the stub server started in setUp. The drawers of both stores must start
 * activities the package manager resolves, and the icon pack page must list packs. The portal
 * helper lets three seconds of main-looper time pass for the intro and closes an ad if one holds
 * the next page back.
 */
package com.zenrinor.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.SampleApps;
import com.zenrinor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The store portal, the online themes, the online wallpapers, the store drawer. */
@RunWith(RobolectricTestRunner.class)
public class StoreEntrancesTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StoreServer.start();
    }

    @After
    public void tearDown() throws Exception {
        StoreServer.stop(server);
    }

    /** The portal with the start key: after its intro (and its ad, closed), the page it opens. */
    private static Intent portal(String startKey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeShopPortalActivity.class)
                .putExtra("start_key", startKey);
        ThemeShopPortalActivity portal = Robolectric.buildActivity(ThemeShopPortalActivity.class, intent)
                .setup().get();
        // Three seconds of looper time let the intro run out before the portal starts its next
        // page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(portal).getNextStartedActivity();
        if (next == null) {
            // an ad is up: its close button goes on
            portal.findViewById(R.id.ad_close_iv).performClick();
            next = shadowOf(portal).getNextStartedActivity();
        }
        // With or without the ad, the portal must be finishing once it has handed on.
        assertTrue(portal.isFinishing());
        return next;
    }

    private static void assertTabs(Activity activity, int... titles) {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        // The tab count must match exactly, then each tab's text must match its string, in order.
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(activity.getString(titles[i]), tabs.getTabAt(i).getText().toString());
        }
    }

    @Test
    public void thePortalOpensTheThemeStoreOnItsFirstPage() throws Exception {
        Intent next = portal("theme");
        assertEquals(ThemeOnlineActivity.class.getName(), next.getComponent().getClassName());
        ThemeOnlineActivity store = Robolectric.buildActivity(ThemeOnlineActivity.class, next).setup().get();
        assertTabs(store, R.string.theme_title_latest, R.string.theme_title_hottest, R.string.theme_title_categories);
        ViewPager pager = (ViewPager) store.findViewById(R.id.container);
        // The theme store opens on the first tab, "latest".
        assertEquals(0, pager.getCurrentItem());

        // the hot tab loads the all-time list, the categories tab the categories
        final RecyclerView hot = (RecyclerView) StoreServer.tab(store, 1).findViewById(R.id.recyclerview);
        // A count above one is taken to mean the list has loaded content.
        assertTrue(SampleApps.await(() -> hot.getAdapter().getItemCount() > 1));
        // The hottest tab must have fetched from the all-time themes endpoint.
        assertTrue(!server.requests("/v2/themes/alltime/a").isEmpty());
        final RecyclerView categories = (RecyclerView) StoreServer.tab(store, 2).findViewById(R.id.recyclerview);
        assertTrue(SampleApps.await(() -> categories.getAdapter().getItemCount() > 1));
    }

    @Test
    public void theWallpaperStoreShowsItsTabs() throws Exception {
        Intent next = portal("wallPaper");
        assertEquals(WallpaperOnlineActivity.class.getName(), next.getComponent().getClassName());
        WallpaperOnlineActivity store = Robolectric.buildActivity(WallpaperOnlineActivity.class, next).setup().get();
        assertTabs(store, R.string.theme_title_latest, R.string.theme_title_hottest, R.string.theme_title_categories);
        final RecyclerView latest = (RecyclerView) StoreServer.tab(store, 0).findViewById(R.id.recyclerview);
        assertTrue(SampleApps.await(() -> latest.getAdapter().getItemCount() > 1));

        final RecyclerView categories = (RecyclerView) StoreServer.tab(store, 2).findViewById(R.id.recyclerview);
        assertTrue(SampleApps.await(() -> categories.getAdapter().getItemCount() > 1));
    }

    /** Each drawer item of the store's pages starts a page this app has. */
    @Test
    public void theStoreDrawerReachesEveryStorePage() throws Exception {
        // Both stores are built without an intent; their drawers do not depend on the portal.
        Activity themes = Robolectric.buildActivity(ThemeOnlineActivity.class).setup().get();
        Activity wallpapers = Robolectric.buildActivity(WallpaperOnlineActivity.class).setup().get();
        // Items and expected pages are paired by index: the theme store's drawer is checked for
        // these four, and the wallpaper store's for its theme entry.
        int[] items = {R.id.nav_wallpaper, R.id.nav_icon_pack, R.id.nav_local, R.id.nav_favorite};
        String[] pages = {"WallpaperOnlineActivity", "IconPackOnlineActivity", "ThemeShopLocalActivity",
                "ThemeShopFavoriteActivity"};
        for (int i = 0; i < items.length; i++) {
            assertEquals(pages[i], drawerItem(themes, items[i]));
        }
        assertEquals("ThemeOnlineActivity", drawerItem(wallpapers, R.id.nav_theme));

        // the icon packs' page lists the store's packs
        Intent intent = new Intent(themes, com.zenrinor.launcher.theme.iconpack.IconPackOnlineActivity.class);
        Activity packs = Robolectric.buildActivity(
                com.zenrinor.launcher.theme.iconpack.IconPackOnlineActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) packs.findViewById(R.id.recyclerview);
        // The icon pack page counts as listing packs once its adapter holds more than one item.
        assertTrue(SampleApps.await(() -> list.getAdapter().getItemCount() > 1));
    }

    private static String drawerItem(Activity activity, int item) {
        // The item is passed straight to the activity's listener instead of being tapped, so no
        // drawer has to be opened.
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        ((NavigationView.OnNavigationItemSelectedListener) activity).onNavigationItemSelected(
                nav.getMenu().findItem(item));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The started intent must resolve to an activity, so the drawer cannot point to a page the
        // app lacks.
        assertNotNull(activity.getPackageManager().resolveActivity(intent, 0));
        String name = intent.getComponent().getClassName();
        // Only the simple class name, after the last dot, is compared.
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
