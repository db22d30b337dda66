package com.zenrinor.launcher.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sets the system wallpaper from a theme's resources or from an image file.
 */
public class WallpaperUtils {

    /** Sets the drawable resId of res (a theme package's resources) as the wallpaper. */
    public static void applyWallpaper(Context context, Resources res, int resId) throws IOException {
        InputStream in = res.openRawResource(resId);
        try {
            WallpaperManager.getInstance(context).setStream(in);
        } finally {
            in.close();
        }
    }

    /** Sets the image file at path (a saved or theme wallpaper) as the wallpaper. */
    public static void setWallpaper(Context context, String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            WallpaperManager.getInstance(context).setStream(in);
        } finally {
            in.close();
        }
    }

    // Settings
    /**
     * The desktop shows the wallpaper blurred while the wallpaper blur setting is on, and as it is
     * when it is off.
     */
    public static void applyWallpaperBlur(Context context) {
        com.zenrinor.launcher.Launcher launcher =
                com.zenrinor.launcher.LauncherApp.getInstance().getLauncher();
        if (launcher == null) {
            return;
        }
        android.view.View desktop = launcher.getDragLayer();
        if (com.zenrinor.launcher.preference.LauncherPreferences.getInstance().isBlurEnabled()) {
            com.zenrinor.launcher.base.LauncherBlurBackground.applyWallpaperBlur(desktop, 4);
        } else {
            desktop.setBackground(null);
        }
    }

    /** Sets a cropped image as the wallpaper (CropActivity): mode 1 fixed to the screen, 0 scrolling over twice its width. */
    public static void setWallpaper(Context context, Bitmap bitmap, int mode) {
        WallpaperManager manager = WallpaperManager.getInstance(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        try {
            manager.suggestDesiredDimensions(mode == 1 ? metrics.widthPixels : metrics.widthPixels * 2, metrics.heightPixels);
            manager.setBitmap(bitmap);
        } catch (IOException e) {
            Log.e("WallpaperUtils", "can't set the wallpaper", e);
        }
    }
}
