/*
 * Writes a 90 x 320 red PNG to a temporary file and opens CropActivity on its file Uri. It waits
 * for the picture to load and checks that fixed mode is selected. It then sets the wallpaper and
 * checks both the bitmap the wallpaper manager received and that the activity finishes after
 * starting another one.
 */
package com.zenrinor.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.SampleApps;
import com.zenrinor.launcher.theme.crop.CropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A picture cropped at 9:16 becomes the wallpaper, and the launcher comes back. */
@RunWith(RobolectricTestRunner.class)
public class CropTest {

    @Test
    public void cropSetsTheWallpaper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 90 x 320 is taller than 9:16, so the crop keeps the whole width and cuts the height: 90
        // x 16 / 9 = 160, which fits within 320.
        Bitmap picture = Bitmap.createBitmap(90, 320, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                new Intent(app, CropActivity.class).setData(Uri.fromFile(file))).setup().get();
        final ImageView image = (ImageView) crop.findViewById(R.id.crop_iv);
        // The picture is shown only after a wait, and the crop controls are used once a drawable
        // is present.
        assertTrue(SampleApps.await(() -> image.getDrawable() != null));
        assertTrue(crop.findViewById(R.id.crop_fixed_mode_tv).isSelected());

        crop.findViewById(R.id.crop_set_wallpaper_tv).performClick();
        final WallpaperManager manager = WallpaperManager.getInstance(app);
        // The wallpaper is also set only after a wait following the click, so the set bitmap is
        // awaited.
        assertTrue(SampleApps.await(() -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null));
        Bitmap set = shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // the whole width, and 16/9 of it in height
        assertEquals(90, set.getWidth());
        assertEquals(160, set.getHeight());
        assertTrue(SampleApps.await(crop::isFinishing));
        // The activity started before finishing is only checked to exist, not for its component.
        Intent launcher = shadowOf(crop).getNextStartedActivity();
        assertNotNull(launcher);
        // Drains work still posted on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
