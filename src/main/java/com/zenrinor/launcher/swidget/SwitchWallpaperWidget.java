package com.zenrinor.launcher.swidget;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.WidgetProvider;

/**
 * The random-wallpaper icon (SwitchWallPaperLayout) as a 1 by 1 desktop widget: nothing else in the
 * first commit puts that icon on the desktop.
 */
public class SwitchWallpaperWidget implements WidgetProvider {
    @Override
    public String getLabel() {
        return "Wallpaper";
    }

    @Override
    public int getIcon() {
        return 0;
    }

    @Override
    public int getPreviewImage() {
        return R.drawable.swidget_switch_wallpaper_preview;
    }

    @Override
    public int getResizeMode() {
        return 0;
    }

    @Override
    public int getMinSpanX() {
        return 1;
    }

    @Override
    public int getSpanX() {
        return 1;
    }

    @Override
    public int getMinSpanY() {
        return 1;
    }

    @Override
    public int getSpanY() {
        return 1;
    }

    @Override
    public int getWidgetLayout() {
        return R.layout.swidget_switch_wallpaper;
    }
}
