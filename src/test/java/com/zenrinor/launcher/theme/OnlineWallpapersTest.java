package com.zenrinor.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.dao.WallpaperDao;
import com.zenrinor.launcher.theme.detail.WallpaperCategoriesFragment;
import com.zenrinor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

/** T11 online wallpapers against the local store server: a tag's pages, a category, the detail. */
@RunWith(RobolectricTestRunner.class)
public class OnlineWallpapersTest {
    private StubServer server;
    private Application app;

    /** The system's download provider: serves the files the test downloaded for DownloadManager. */
    public static class Downloads extends ContentProvider {
        static File file;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                return null;
            }
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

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
        assertTrue(StoreServer.await(rows(list, 11)));
        list.scrollBy(0, 100000);
        assertTrue(StoreServer.await(rows(list, 13)));
        assertEquals("2", server.requests("/v1/wallpapers/tags/latest").get(1).param("page"));
        assertEquals(24, WallpaperDao.getInstance(app).fetchWallpapers("latest", null, null, null, false).size());
    }

    @Test
    public void categoryOpensItsWallpapers() throws Exception {
        FragmentActivity activity = StoreServer.host(WallpaperCategoriesFragment.newInstance(2));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // four tags, two a row, and the footer
        assertTrue(StoreServer.await(rows(list, 3)));
        list.getChildAt(0).findViewById(R.id.niv_two).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("city", intent.getStringExtra("id"));

        RecyclerView city = (RecyclerView) Robolectric.buildActivity(WallpaperCategoriesListActivity.class, intent)
                .setup().get().findViewById(R.id.recyclerview);
        assertTrue(StoreServer.await(() -> city.getAdapter().getItemCount() > 1));
    }

    @Test
    public void detailFavouritesAndSetsTheWallpaper() throws Exception {
        WallpaperCategoriesListActivity tag = openTag("hot");
        RecyclerView list = (RecyclerView) tag.findViewById(R.id.recyclerview);
        assertTrue(StoreServer.await(rows(list, 11)));
        list.getChildAt(0).findViewById(R.id.niv_one).performClick();
        Intent intent = shadowOf(tag).getNextStartedActivityForResult().intent;
        assertEquals(0, intent.getIntExtra("detailFrom", -1));

        WallpaperDetailActivity detail = Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_content);
        View page = pager.getChildAt(0);
        page.findViewById(R.id.favorite).performClick();
        String id = intent.getStringExtra("wallpaperId");
        assertTrue(WallpaperDao.getInstance(app).isFavorite(id));

        // The host: storage granted, the download provider installed; the test downloads for it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(provider);
        page.findViewById(R.id.set_as_wallpaper).performClick();
        DownloadManager manager = (DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        assertEquals(1, shadow.getRequestCount());
        DownloadManager.Request request = null;
        for (long n = 0; request == null && n < 10; n++) {
            request = shadow.getRequest(n);
        }
        Downloads.file = File.createTempFile("wallpaper", ".png");
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            java.nio.file.Files.copy(in, Downloads.file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        Robolectric.setupContentProvider(Downloads.class, "downloads");
        shadowOf(request).setTotalSize(Downloads.file.length());
        shadowOf(request).setBytesSoFar(Downloads.file.length());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        assertTrue(StoreServer.await(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null));
        assertNotNull(WallpaperDao.getInstance(app).getLocalFilePath(id));
        Thread.sleep(2500); // the success view's time on screen, then the dialog closes
        StoreServer.await(() -> true);
    }
}
