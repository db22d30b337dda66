/*
 * Shared helpers for the store tests. start resets the theme engine, starts a StubServer and puts
 * its base URL in the "launcher.server" system property; stop clears the property, stops the
 * server and resets the engine, in that order. tab selects a store tab, idles the main looper and
 * returns the page's view through the pager adapter the store uses. allowDownloads and
 * finishDownload play the system's downloads: the first grants storage and installs a package
 * under the downloads provider's name, the second fetches the one pending request's URL into a
 * temp file, registers Downloads to serve it and marks the request successful.
 */
package com.zenrinor.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.SampleApps;
import com.zenrinor.launcher.theme.adapter.OnlineWallpaperPagerAdapter;
import com.zenrinor.launcher.theme.adapter.ThemeOnlinePagerAdapter;
import com.zenrinor.stubserver.StubServer;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The local store server for the store tests, waits on the main looper for its answers, and the host's downloads. */
final class StoreServer {
    private StoreServer() {
    }

    /** The system's download provider: serves the file the test downloaded for DownloadManager. */
    public static class Downloads extends ContentProvider {
        /**
         * Static so that finishDownload can set it and the provider can open it; it stays null
         * until a download is finished.
         */
        static File file;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // Opened read-only; any failure to open, such as no file yet, gives null to the
                // caller.
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Only openFile serves anything; the other operations are left with empty returns.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static StubServer start() throws Exception {
        ThemeSamples.resetThemeEngine();
        // Started with 0, so the tests use the URL the server reports rather than a fixed one.
        StubServer server = StubServer.start(0);
        // Set before the tests build any store activity.
        System.setProperty("launcher.server", server.baseUrl());
        return server;
    }

    static void stop(StubServer server) throws Exception {
        // Cleared before the server stops, and the engine is reset last.
        System.clearProperty("launcher.server");
        server.stop();
        ThemeSamples.resetThemeEngine();
    }

    /** Selects a tab of the online themes or wallpapers and gives its page. */
    static View tab(Activity store, int index) {
        ((TabLayout) store.findViewById(R.id.tabs)).getTabAt(index).select();
        // Idled so the tab change and the page's fragment creation run before the pager is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) store.findViewById(R.id.container);
        Object adapter = pager.getAdapter();
        // The theme store's adapter is handled first; any other adapter is cast to the wallpaper
        // one, so a third kind fails with a ClassCastException.
        return (adapter instanceof ThemeOnlinePagerAdapter
                ? ((ThemeOnlinePagerAdapter) adapter).getFragment(pager.getCurrentItem())
                : ((OnlineWallpaperPagerAdapter) adapter).getFragment(pager.getCurrentItem())).getView();
    }

    /** The host: storage granted, the download provider installed. */
    static void allowDownloads(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo provider = new PackageInfo();
        // Installing a package under this name makes the downloads provider's package known to the
        // package manager.
        provider.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(provider);
    }

    /** Plays DownloadManager for its one request: fetches its URL and reports it done; gives the URL. */
    static String finishDownload(Application app) throws Exception {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request must be queued; the loop below then finds it.
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = null;
        // Request ids are probed from 0 to 9, stopping at the first that exists.
        for (long n = 0; request == null && n < 10; n++) {
            request = shadowOf(manager).getRequest(n);
        }
        String url = shadowOf(request).getUri().toString();
        Downloads.file = File.createTempFile("download", null);
        try (InputStream in = new URL(url).openStream()) {
            // REPLACE_EXISTING is needed because createTempFile has already made the empty file
            // that Files.copy would otherwise refuse to overwrite.
            Files.copy(in, Downloads.file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Registered under the "downloads" authority, so reading the finished download goes to the
        // fetched file.
        Robolectric.setupContentProvider(Downloads.class, "downloads");
        // Total size and bytes so far are both the file's length, so the request reads as
        // complete, and only then as successful.
        shadowOf(request).setTotalSize(Downloads.file.length());
        shadowOf(request).setBytesSoFar(Downloads.file.length());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        return url;
    }
}
