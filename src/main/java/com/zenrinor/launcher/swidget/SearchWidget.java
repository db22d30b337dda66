/*
 * Describes the built-in search widget to the launcher through its label, preview image and
 * layout. It is fixed at four cells wide and one tall, with the same minimum span and a resize
 * mode of 0.
 */
package com.zenrinor.launcher.swidget;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.WidgetProvider;

public class SearchWidget implements WidgetProvider {

    @Override
    public String getLabel() {
        return "SearchWidget";
    }

    @Override
    public int getIcon() {
        return 0;
    }

    @Override
    public int getPreviewImage() {
        return R.drawable.swidget_search_preview;
    }

    @Override
    public int getResizeMode() {
        return 0;
    }

    @Override
    public int getMinSpanX() {
        return 4;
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
        return R.layout.swidget_search;
    }
}
