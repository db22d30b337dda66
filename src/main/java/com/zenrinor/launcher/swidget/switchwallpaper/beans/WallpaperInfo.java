/*
 * Mutable holder pairing a wallpaper bitmap with a name string.
 */
package com.zenrinor.launcher.swidget.switchwallpaper.beans;

import android.graphics.Bitmap;

public class WallpaperInfo {
    public Bitmap wallpaper;
    public String wallpaperName;
}
