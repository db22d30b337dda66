/*
 * Describes one date-time launcher widget for the WidgetProvider interface. It opens at 4 by 1
 * cells, can shrink to 1 by 1 and resize both ways. It is labelled DateTime, gives 0 as its icon
 * id, and uses the second date-time layout and preview image.
 */
package com.zenrinor.launcher.swidget.datetime;

import android.appwidget.AppWidgetProviderInfo;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.WidgetProvider;

public class DataTimeWidgetTwo implements WidgetProvider {
    @Override
    public int getSpanX() {
        return 4;
    }

    @Override
    public int getSpanY() {
        return 1;
    }

    @Override
    public int getMinSpanX() {
        return 1;
    }

    @Override
    public int getMinSpanY() {
        return 1;
    }

    @Override
    public int getResizeMode() {
        return AppWidgetProviderInfo.RESIZE_BOTH;
    }

    @Override
    public String getLabel() {
        return "DateTime";
    }

    @Override
    public int getIcon() {
        return 0;
    }

    @Override
    public int getPreviewImage() {
        return R.drawable.swidget_datetime_preview_two;
    }

    @Override
    public int getWidgetLayout() {
        return R.layout.swidget_datetime_two;
    }
}
