/*
 * Robolectric tests, with native graphics, for a wallpaper kept on the device. setUp encodes a
 * solid blue 40x80 bitmap as PNG and adds it to WallpaperDao under the id "blue", but only once
 * the DAO's own first load has ended; later tests read the bean's localFilePath as the stored
 * file. Tests open WallpaperDetailActivity in its local mode or WallpaperPreviewActivity, act
 * through the shown page's buttons or the menu, and poll with waitFor where the work runs off the
 * main thread. Results are read from the shadow WallpaperManager, the DAO, the file on disk, the
 * latest toast and the latest dialog.
 */
package com.zenrinor.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.dao.WallpaperDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

/** A local wallpaper's detail sets it as the wallpaper, keeps it as a favourite and deletes it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalWallpapersTest {
    private Application app;
    private WallpaperBean wallpaper;

    @Before
    public void setUp() throws Exception {
        ThemeSamples.resetThemeEngine();
        app = RuntimeEnvironment.getApplication();
        // 40x80 so that the pixel (20, 40) checked later is the centre; erasing to blue makes
        // every pixel the same colour.
        Bitmap blue = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the blue survives the round trip through the DAO and the wallpaper
        // manager.
        blue.compress(Bitmap.CompressFormat.PNG, 100, png);
        wallpaper = new WallpaperBean();
        wallpaper.id = "blue";
        wallpaper.title = "Blue";
        awaitFirstLoad(WallpaperDao.getInstance(app));
        WallpaperDao.getInstance(app).addLocalWallpaper(new ByteArrayInputStream(png.toByteArray()), wallpaper);
    }

    @After
    public void tearDown() throws Exception {
        ThemeSamples.resetThemeEngine();
    }

    /** The local wallpapers' detail (detailFrom 2), opened on one of them. */
    private WallpaperDetailActivity openDetail(String id) {
        WallpaperDetailActivity detail = Robolectric.buildActivity(WallpaperDetailActivity.class,
                new Intent(app, WallpaperDetailActivity.class).putExtra("detailFrom", 2).putExtra("wallpaperId", id)).setup().get();
        // The detail's pager and fragments are set up through posted work, so the looper is idled
        // before the page is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    /** The DAO loads on its own thread at creation; adding meanwhile would race with that load. */
    private void awaitFirstLoad(WallpaperDao dao) throws InterruptedException {
        waitFor(() -> {
            // Every live thread's stack is scanned; any frame whose class name starts with
            // WallpaperDao's, its nested classes included, means the load is taken as still
            // running.
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    if (frame.getClassName().startsWith(WallpaperDao.class.getName())) {
                        return false;
                    }
                }
            }
            // With no such frame, the load counts as done only once the launcher's own package has
            // a local file path, that is, its bundled wallpaper is recorded.
            return dao.getLocalFilePath(app.getPackageName()) != null;
        });
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each sleep, so at most 50 waits of 100 ms, about five
        // seconds; the looper is idled between checks so posted callbacks can change the outcome.
        // On timeout it returns quietly, leaving the caller's assertions to fail.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void setFromTheDetailBecomesTheWallpaper() throws Exception {
        WallpaperDetailActivity detail = openDetail("blue");
        currentPage(detail).findViewById(R.id.set_as_wallpaper).performClick();
        final WallpaperManager manager = WallpaperManager.getInstance(app);
        // The wallpaper is set off the main thread, so the system bitmap is polled for.
        waitFor(() -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        Bitmap set = shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(set);
        // The centre pixel (20, 40) of the 40x80 source must still be blue after being set.
        assertEquals(Color.BLUE, set.getPixel(20, 40));
        Thread.sleep(2500); // the success view's time on screen, then the dialog closes
        // Idled after the wait so the dialog's close callback runs inside this test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favouriteAndDeleteALocalWallpaper() {
        WallpaperDetailActivity detail = openDetail("blue");
        currentPage(detail).findViewById(R.id.favorite).performClick();
        // Read back from WallpaperDao, so the tap must have stored the favourite.
        assertTrue(WallpaperDao.getInstance(app).isFavorite("blue"));

        // The path comes from the bean that addLocalWallpaper was given in setUp; the file must
        // exist before the remove and be gone afterwards.
        String file = wallpaper.localFilePath;
        assertTrue(new File(file).exists());
        shadowOf(detail).clickMenuItem(R.id.action_remove);
        assertFalse(new File(file).exists());
        // No remaining local wallpaper may have the id "blue"; on an empty list the loop passes.
        for (WallpaperBean left : WallpaperDao.getInstance(app).getLocalWallpapers()) {
            assertFalse(left.id.equals("blue"));
        }
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theLaunchersOwnWallpaperIsNotDeleted() {
        // The launcher's package name is the id of its own wallpaper, the one awaitFirstLoad waits
        // for; removing it must only show the can't-delete toast and keep the detail open.
        WallpaperDetailActivity detail = openDetail(app.getPackageName());
        shadowOf(detail).clickMenuItem(R.id.action_remove);
        assertEquals(app.getString(R.string.wallpaper_local_detail_can_not_delete_defaulr_wallpaper),
                ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // the native BitmapFactory.decodeFile needs java.io opened to it
    public void previewSetsTheWallpaperAndReturnsToTheLauncher() throws Exception {
        // The preview receives the whole bean as the "wallpaperInfo" extra, not just its id.
        WallpaperPreviewActivity preview = Robolectric.buildActivity(WallpaperPreviewActivity.class,
                new Intent(app, WallpaperPreviewActivity.class).putExtra("wallpaperInfo", wallpaper)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        preview.findViewById(R.id.setting_local_wallpaper).performClick();
        // Finishing follows setting the wallpaper, so it is polled for; if waitFor gives up, the
        // assertions below report the failure.
        waitFor(() -> preview.isFinishing());
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertTrue(preview.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void previewOfAMissingFileClosesItsDialogAndTakesAnotherTap() throws Exception {
        WallpaperPreviewActivity preview = Robolectric.buildActivity(WallpaperPreviewActivity.class,
                new Intent(app, WallpaperPreviewActivity.class).putExtra("wallpaperInfo", wallpaper)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleted after the preview is built, so only the set tap finds the file missing.
        new File(wallpaper.localFilePath).delete();
        android.view.View button = preview.findViewById(R.id.setting_local_wallpaper);
        button.performClick();
        // The button is clickable again once the failed attempt ends; by then its dialog must be
        // closed, the download-error toast shown and the preview still open.
        waitFor(() -> button.isClickable());
        assertTrue(button.isClickable());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.other_error_download), ShadowToast.getTextOfLatestToast());
        assertFalse(preview.isFinishing());
    }

    /** The pager's current page (the fragment shown), as the user sees it. */
    private static android.view.View currentPage(WallpaperDetailActivity detail) {
        ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_content);
        for (android.support.v4.app.Fragment f : detail.getSupportFragmentManager().getFragments()) {
            // Fragments are matched on their "position" argument against the pager's current item;
            // those without arguments are skipped, and no match fails the test.
            if (f.getArguments() != null && f.getArguments().getInt("position") == pager.getCurrentItem()) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + pager.getCurrentItem());
    }
}
