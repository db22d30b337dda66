/*
 * Describes a built-in date and time widget to the launcher through its label, preview image and
 * layout. It is placed at 4 by 1 cells by default, with a minimum of 1 by 1.
 */
package com.zenrinor.launcher.swidget;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.WidgetProvider;

public class DataTimeWidget implements WidgetProvider {
    @Override
    public String getLabel() {
        return "DateTime";
    }

    @Override
    public int getIcon() {
        // No separate icon resource is given.
        return 0;
    }

    @Override
    public int getPreviewImage() {
        return R.drawable.swidget_datetime_preview_default;
    }

    @Override
    public int getResizeMode() {
        return 3;
    }

    @Override
    public int getMinSpanX() {
        return 1;
    }

    @Override
    public int getSpanX() {
        return 4;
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
        return R.layout.swidget_datetime;
    }
}
