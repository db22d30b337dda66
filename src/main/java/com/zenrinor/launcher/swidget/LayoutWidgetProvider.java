package com.zenrinor.launcher.swidget;

import com.zenrinor.launcher.WidgetProvider;

/**
 * A widget of the picker that is one of the launcher's own views: its label, preview, layout and
 * cells (at least one each way); it has no icon of its own.
 */
public abstract class LayoutWidgetProvider implements WidgetProvider {
    private final String mLabel;
    private final int mPreviewImage;
    private final int mWidgetLayout;
    private final int mResizeMode;
    private final int mSpanX;
    private final int mSpanY;

    /** A widget of one cell that doesn't resize. */
    protected LayoutWidgetProvider(String label, int previewImage, int widgetLayout) {
        this(label, previewImage, widgetLayout, 0, 1, 1);
    }

    protected LayoutWidgetProvider(String label, int previewImage, int widgetLayout, int resizeMode,
            int spanX, int spanY) {
        mLabel = label;
        mPreviewImage = previewImage;
        mWidgetLayout = widgetLayout;
        mResizeMode = resizeMode;
        mSpanX = spanX;
        mSpanY = spanY;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getIcon() {
        return 0;
    }

    @Override
    public int getPreviewImage() {
        return mPreviewImage;
    }

    @Override
    public int getResizeMode() {
        return mResizeMode;
    }

    @Override
    public int getMinSpanX() {
        return 1;
    }

    @Override
    public int getSpanX() {
        return mSpanX;
    }

    @Override
    public int getMinSpanY() {
        return 1;
    }

    @Override
    public int getSpanY() {
        return mSpanY;
    }

    @Override
    public int getWidgetLayout() {
        return mWidgetLayout;
    }
}
