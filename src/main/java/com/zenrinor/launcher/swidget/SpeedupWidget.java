package com.zenrinor.launcher.swidget;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.WidgetProvider;

/**
 * The speed-up icon (SpeedUpLayout) as a 1 by 1 desktop widget; the speed-up notification and the
 * boost gesture tap the first one placed.
 */
public class SpeedupWidget implements WidgetProvider {
    @Override
    public String getLabel() {
        return "Boost";
    }

    @Override
    public int getIcon() {
        return 0;
    }

    @Override
    public int getPreviewImage() {
        return R.drawable.ic_clean_star;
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
        return R.layout.swidget_speedup;
    }
}
