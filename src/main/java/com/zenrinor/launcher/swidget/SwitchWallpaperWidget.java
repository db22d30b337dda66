package com.zenrinor.launcher.swidget;

import com.zenrinor.launcher.R;

/**
 * The random-wallpaper icon (SwitchWallPaperLayout) as a 1 by 1 desktop widget: nothing else in the
 * first commit puts that icon on the desktop.
 */
public class SwitchWallpaperWidget extends LayoutWidgetProvider {

    public SwitchWallpaperWidget() {
        super("Wallpaper", R.drawable.swidget_switch_wallpaper_preview, R.layout.swidget_switch_wallpaper);
    }
}
