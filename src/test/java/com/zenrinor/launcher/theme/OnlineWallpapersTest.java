/*
 * Tests of the online wallpaper screens against a StubServer started through StoreServer, which
 * publishes the server's base URL in a system property and clears it afterwards. Lists load in the
 * background, so each wait goes through SampleApps.await on a condition such as an adapter's item
 * count. The tests cover a tag's list fetching its second page on scroll, a category chosen from
 * the online store's third tab opening its list, and the detail's favourite and set-as-wallpaper
 * flow, where StoreServer plays DownloadManager for the one download.
 */
package com.zenrinor.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.SampleApps;
import com.zenrinor.launcher.theme.dao.WallpaperDao;
import com.zenrinor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Online wallpapers against the local store server: a tag's pages, a category, the detail. */
@RunWith(RobolectricTestRunner.class)
public class OnlineWallpapersTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StoreServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        StoreServer.stop(server);
    }

    private static Callable<Boolean> rows(final RecyclerView list, final int count) {
        // Returned as a Callable so that await can recheck the count on each try instead of
        // reading it once.
        return () -> list.getAdapter().getItemCount() == count;
    }

    private WallpaperCategoriesListActivity openTag(String id) {
        return Robolectric.buildActivity(WallpaperCategoriesListActivity.class,
                new Intent(app, WallpaperCategoriesListActivity.class).putExtra("categories", id).putExtra("id", id))
                .setup().get();
    }

    @Test
    public void wallpapersOfATagPageOnScroll() throws Exception {
        RecyclerView list = (RecyclerView) openTag("latest").findViewById(R.id.recyclerview);
        // 20 of the 24 wallpapers, two a row, and the footer
        assertTrue(SampleApps.await(rows(list, 11)));
        // A scroll far past the end asks for the next page; its 4 wallpapers add two rows, so 10
        // wallpaper rows plus the footer make 13.
        list.scrollBy(0, 100000);
        assertTrue(SampleApps.await(rows(list, 13)));
        // The second request to the tag's endpoint must carry page "2".
        assertEquals("2", server.requests("/v1/wallpapers/tags/latest").get(1).param("page"));
        // After both pages, the DAO holds all 24 wallpapers fetched for "latest".
        assertEquals(24, WallpaperDao.getInstance(app).fetchWallpapers("latest", null, null, null, false).size());
    }

    @Test
    public void categoryOpensItsWallpapers() throws Exception {
        WallpaperOnlineActivity activity = Robolectric.buildActivity(WallpaperOnlineActivity.class).setup().get();
        RecyclerView list = (RecyclerView) StoreServer.tab(activity, 2).findViewById(R.id.recyclerview);
        // four tags, two a row, and the footer
        assertTrue(SampleApps.await(rows(list, 3)));
        // The second cell of the first row must lead to the "city" category.
        list.getChildAt(0).findViewById(R.id.niv_two).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("city", intent.getStringExtra("id"));

        // The started intent is reused as is, so the list opens with exactly the extras the store
        // gave it.
        RecyclerView city = (RecyclerView) Robolectric.buildActivity(WallpaperCategoriesListActivity.class, intent)
                .setup().get().findViewById(R.id.recyclerview);
        assertTrue(SampleApps.await(() -> city.getAdapter().getItemCount() > 1));
    }

    @Test
    public void detailFavouritesAndSetsTheWallpaper() throws Exception {
        WallpaperCategoriesListActivity tag = openTag("hot");
        RecyclerView list = (RecyclerView) tag.findViewById(R.id.recyclerview);
        assertTrue(SampleApps.await(rows(list, 11)));
        list.getChildAt(0).findViewById(R.id.niv_one).performClick();
        // The detail is started for a result, and its "detailFrom" is 0 here, unlike the local
        // detail's 2.
        Intent intent = shadowOf(tag).getNextStartedActivityForResult().intent;
        assertEquals(0, intent.getIntExtra("detailFrom", -1));

        WallpaperDetailActivity detail = Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_content);
        // The pager's first child is taken as the page of the wallpaper that was tapped.
        View page = pager.getChildAt(0);
        page.findViewById(R.id.favorite).performClick();
        String id = intent.getStringExtra("wallpaperId");
        assertTrue(WallpaperDao.getInstance(app).isFavorite(id));

        // Storage and the download provider's package must be in place before the tap requests the
        // download.
        StoreServer.allowDownloads(app);
        page.findViewById(R.id.set_as_wallpaper).performClick();
        // Asserts that exactly one download was requested, serves its file and marks it
        // successful.
        StoreServer.finishDownload(app);

        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        // Once the download is reported done, the wallpaper is set and the DAO records a local
        // file for the same id.
        assertTrue(SampleApps.await(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null));
        assertNotNull(WallpaperDao.getInstance(app).getLocalFilePath(id));
        Thread.sleep(2500); // the success view's time on screen, then the dialog closes
        SampleApps.await(() -> true);
    }
}
