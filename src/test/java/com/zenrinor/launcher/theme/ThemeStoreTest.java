/*
 * Drives the online theme store, its category list, the theme detail and the icon-pack list
 * against a StubServer that each test starts and stops. Lists load asynchronously, so each test
 * polls the adapter's row count through SampleApps.await before it clicks. A click is checked
 * through the intent Robolectric records for the next started activity. That intent is then used
 * to build the following screen, so every step receives exactly the extras the previous screen
 * sent.
 */
package com.zenrinor.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenrinor.launcher.Gestures;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.SampleApps;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.launcher.theme.dao.IconPackDao;
import com.zenrinor.launcher.theme.dao.ThemeDao;
import com.zenrinor.launcher.theme.dao.WallpaperDao;
import com.zenrinor.launcher.theme.iconpack.IconPackDetailActivity;
import com.zenrinor.launcher.theme.iconpack.IconPackOnlineActivity;
import com.zenrinor.stubserver.Endpoint;
import com.zenrinor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

/** Online theme lists and the online theme detail, against the local store server. */
@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {
    /**
     * Holds one server per test; requests() returns what the activities asked for, which the
     * paging test uses to check the page's start index.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Started before each test, so each new activity loads its lists from a fresh server.
        server = StoreServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after each test, failed ones included, so the next test can start its own server.
        StoreServer.stop(server);
    }

    /**
     * The condition becomes true only when the adapter count equals count exactly, so a list that
     * has already grown past it, for example after a second page arrives, keeps it false.
     */
    private static Callable<Boolean> rows(final RecyclerView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        };
    }

    @Test
    public void latestThemesPageOnScroll() throws Exception {
        ThemeOnlineActivity store = Robolectric.buildActivity(ThemeOnlineActivity.class).setup().get();
        // Tab 0 is the latest-themes list whose paging is checked here.
        final RecyclerView list = (RecyclerView) StoreServer.tab(store, 0).findViewById(R.id.recyclerview);
        // 30 of the 36 themes, newest first, and the footer
        assertTrue(SampleApps.await(rows(list, 31)));
        assertNotNull(Gestures.find(list, TextView.class, "Moon Nature 30"));

        // Scrolling far past the end triggers the next page: 30 + 6 themes + the footer gives the
        // 37 rows awaited below.
        list.scrollBy(0, 100000);
        assertTrue(SampleApps.await(rows(list, 37)));
        // The last request to the recent-themes path is the second page; its startIndex of 30
        // follows the 30 rows of the first page.
        List<Endpoint.Request> requests = server.requests("/v2/themes/recently/a");
        assertEquals("30", requests.get(requests.size() - 1).param("startIndex"));
    }

    @Test
    public void categoryOpensItsThemes() throws Exception {
        ThemeOnlineActivity activity = Robolectric.buildActivity(ThemeOnlineActivity.class).setup().get();
        // Tab 2 lists the categories: five rows once loaded.
        RecyclerView list = (RecyclerView) StoreServer.tab(activity, 2).findViewById(R.id.recyclerview);
        assertTrue(SampleApps.await(rows(list, 5)));
        ((View) Gestures.find(list, TextView.class, "Cute").getParent()).performClick();

        // The click on the row holding the "Cute" text started the category list, with the
        // category id "cute" as an extra.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("cute", intent.getStringExtra("id"));
        ThemeCategoriesListActivity themes = Robolectric.buildActivity(ThemeCategoriesListActivity.class, intent)
                .setup().get();
        RecyclerView cute = (RecyclerView) themes.findViewById(R.id.recyclerview);
        // the nine themes of the category and the footer
        assertTrue(SampleApps.await(rows(cute, 10)));
    }

    @Test
    public void themeDetailFavourite() throws Exception {
        ThemeOnlineActivity activity = Robolectric.buildActivity(ThemeOnlineActivity.class).setup().get();
        // Tab 1's list is only awaited to have more than its footer, since its exact count depends
        // on two loads.
        final RecyclerView list = (RecyclerView) StoreServer.tab(activity, 1).findViewById(R.id.recyclerview);
        // the tab's list loads when the store opens and its next page when the tab is picked
        assertTrue(SampleApps.await(() -> list.getAdapter().getItemCount() > 1));
        list.getChildAt(0).performClick();
        // The list opens the detail for a result, so the intent is read from the for-result
        // record.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;

        final ThemeDetailActivity detail = Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup().get();
        final View page = detail.findViewById(R.id.vp_content);
        // the three recommended themes come from the promote answer
        assertTrue(SampleApps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The recommended block may not be inflated yet, so a missing view counts as not
                // loaded rather than failing.
                TextView title = (TextView) page.findViewById(R.id.title_three);
                return title != null && title.getText().length() > 0;
            }
        }));
        page.findViewById(R.id.favorite).performClick();
        // The favourite is stored under the package name the list passed in the intent.
        assertTrue(ThemeDao.getInstance(detail).isFavorite(intent.getStringExtra("pkgName")));
    }

    @Test
    public void themeDownloadedFromTheDetailApplies() throws Exception {
        ThemeOnlineActivity store = Robolectric.buildActivity(ThemeOnlineActivity.class).setup().get();
        // made ahead, as a visit to the wallpapers would: its first load runs in the background and
        // would race the download's save of the theme's wallpaper (first-commit WallpaperDao)
        WallpaperDao.getInstance(store);
        RecyclerView list = (RecyclerView) StoreServer.tab(store, 0).findViewById(R.id.recyclerview);
        assertTrue(SampleApps.await(rows(list, 31)));
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(store).getNextStartedActivityForResult().intent;
        ThemeDetailActivity detail = Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup().get();
        final TextView control = (TextView) detail.findViewById(R.id.vp_content).findViewById(R.id.controlBtn);

        // Called before the control click, so the download this click begins can be completed
        // below by finishDownload.
        StoreServer.allowDownloads(detail.getApplication());
        control.performClick();
        // the download dialog is dark (#424242): its texts are light
        TextView percent = ShadowDialog.getLatestDialog().findViewById(R.id.percent);
        // Luminance above 0.5 means the percent text is drawn in a light colour.
        assertTrue(Color.luminance(percent.getCurrentTextColor()) > 0.5f);
        // finishDownload returns the URL the download asked for, which ties the clicked first row
        // to the nature30 theme's zip.
        assertTrue(StoreServer.finishDownload(detail.getApplication())
                .endsWith("/store/download/themes/com.zenrinor.theme.nature30.zip"));
        final String apply = detail.getString(R.string.theme_control_apply);
        // Once the download is saved, the control's text becomes the apply label; it is polled
        // because the change comes asynchronously.
        assertTrue(SampleApps.await(() -> apply.equals(control.getText().toString())));
        control.performClick();
        // The apply click starts the launcher; building it from that intent lets the test read the
        // current theme afterwards.
        Robolectric.buildActivity(ZenriNor.class, shadowOf(detail).getNextStartedActivity()).setup();
        ThemeModel theme = LauncherApp.getInstance().getThemeManager().getCurrentTheme();
        assertEquals("com.zenrinor.theme.nature30", theme.getPackageName());
        assertEquals("Moon Nature 30", theme.getTitle());
    }

    @Test
    public void iconPackDetailFromTheList() throws Exception {
        IconPackOnlineActivity activity = Robolectric.buildActivity(IconPackOnlineActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // Seven rows: the six packs and the footer.
        assertTrue(SampleApps.await(rows(list, 7)));
        list.getChildAt(0).performClick();
        // Unlike the theme list, the icon-pack list opens its detail with a plain start, so the
        // plain started-activity record holds it.
        Intent intent = shadowOf(activity).getNextStartedActivity();

        IconPackDetailActivity detail = Robolectric.buildActivity(IconPackDetailActivity.class, intent).setup().get();
        View page = detail.findViewById(R.id.vp_content);
        // the newest of the six packs
        assertEquals("Retro icons", ((TextView) page.findViewById(R.id.title)).getText().toString());
        page.findViewById(R.id.favorite).performClick();
        // The favourite is kept under the pack's package, here the retro pack shown first.
        assertTrue(IconPackDao.getInstance(detail).isFavorite("com.zenrinor.iconpack.retro"));
    }
}
