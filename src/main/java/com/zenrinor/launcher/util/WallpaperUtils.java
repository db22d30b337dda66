package com.zenrinor.launcher.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sets the system wallpaper from a theme's resources.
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
}
