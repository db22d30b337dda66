/*
 * Builds a blurred background from the launcher's wallpaper with a screenshot of the launcher
 * window drawn over it. blurBackground goes ahead only when this app's package is among the
 * running foreground processes and a launcher instance exists. It returns null in those cases,
 * when the wallpaper is missing, or when capture throws. Both images are taken at a quarter of
 * full size. The result is stack-blurred with radius 30, tinted gray by multiplying, and handed
 * back at alpha 0, so the caller must raise the alpha to show it.
 */
package com.zenrinor.launcher.news.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.util.Log;
import android.view.View;

import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.List;

public final class BlurUtils {

    /**
     * The root size is divided by factor. For example, a 1080 by 1920 window at factor 4 gives a
     * 270 by 480 thumbnail. The method returns null when no launcher is running.
     */
    private static Bitmap captureRootView(int factor) {
        final Launcher launcher = LauncherApp.getInstance().getLauncher();
        Bitmap source = null;
        if (launcher != null) {
            final View root = launcher.getWindow().getDecorView().getRootView();
            final int width = root.getWidth() / factor;
            final int height = root.getHeight() / factor;
            // The drawing cache is enabled only for the capture and switched off again right
            // after.
            root.setDrawingCacheEnabled(true);
            source = ThumbnailUtils.extractThumbnail(root.getDrawingCache(), width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            root.setDrawingCacheEnabled(false);
        }
        return source;
    }

    public static Drawable blurBackground(Context context) {
        boolean blur = false;
        final List<AndroidAppProcess> processes = AndroidProcesses.getRunningForegroundApps(context);

        // Every process is checked, and a single match of this app's package is enough to allow
        // the blur.
        for (AndroidAppProcess process : processes) {
            if (process.getPackageName().equals(context.getPackageName())){
                blur = true;
                Log.d("BlurUtils", "blurBackground: --->"+process.getPackageName());
            }
        }
        Bitmap screenshot;
        Bitmap wallpaper;
        try {
            Launcher launcher = LauncherApp.getInstance().getLauncher();

            if (!blur || launcher == null) {
                Log.d("BlurUtils", "blurBackground: launcher is background ");
                return null;
            }
            // The screenshot and the wallpaper use the same factor of 4 so the two bitmaps line up
            // when drawn together.
            screenshot = captureRootView(4);
            wallpaper = launcher.getWallpaperBitmap(4);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (wallpaper == null) {
            Log.d("BlurUtils", "blurBackground: wallpaper is null --->");
            return null;
        }
        Canvas canvas = new Canvas(wallpaper);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(wallpaper, 0, 0, paint);
        if (screenshot != null) {
            // The screenshot is drawn at the top-left origin over the wallpaper and is skipped if
            // the capture returned null.
            canvas.drawBitmap(screenshot, 0, 0, paint);
        }
        // 30 is the blur radius passed to StackBlurManager, and the blurred bitmap replaces the
        // wallpaper reference.
        wallpaper = new com.enrique.stackblur.StackBlurManager(wallpaper).process(30);
        Drawable renderDrawable = new BitmapDrawable(context.getResources(),wallpaper);
        renderDrawable.setAlpha(0);
        // Multiplying by gray darkens every channel, dimming the blurred image.
        renderDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        // Detaches the canvas from the bitmap now owned by the drawable.
        canvas.setBitmap(null);
        return renderDrawable;
    }
}
