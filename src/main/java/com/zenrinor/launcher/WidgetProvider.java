package com.zenrinor.launcher;

/**
 * One of the app's own desktop widgets, as the widgets picker lists it: its label, preview, the
 * cells it covers and the layout that makes its view.
 */
public interface WidgetProvider {
    String getLabel();

    int getIcon();

    int getPreviewImage();

    int getResizeMode();

    int getMinSpanX();

    int getSpanX();

    int getMinSpanY();

    int getSpanY();

    int getWidgetLayout();
}
