package com.zenrinor.launcher.util;

import android.graphics.Paint;
import android.widget.TextView;

/**
 * Text sizes that make a line of a TextView (in its typeface) as tall as a given height.
 */
public final class TextSizeUtils {
    /** The size the line height is measured at; it scales linearly with the text size. */
    private static final float REFERENCE_SIZE = 100f;

    private TextSizeUtils() {
    }

    /** The size (px) at which the time's line is height px tall. */
    public static float getTimeTextSize(TextView view, float height) {
        return fitHeight(view, height);
    }

    /** The size (px) at which the date's line is height px tall. */
    public static float getDateTextSize(TextView view, float height) {
        return fitHeight(view, height);
    }

    private static float fitHeight(TextView view, float height) {
        Paint paint = new Paint(view.getPaint());
        paint.setTextSize(REFERENCE_SIZE);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return height * REFERENCE_SIZE / (fm.descent - fm.ascent);
    }

    // Weather widgets
    /**
     * The largest size (px), at most maxSize, at which the view's text fits on one line of the
     * view's width; maxSize while the view has no width yet.
     */
    public static float fitTextSize(TextView view, float maxSize) {
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        CharSequence text = view.getText();
        if (width <= 0 || text == null || text.length() == 0) {
            return maxSize;
        }
        Paint paint = new Paint(view.getPaint());
        paint.setTextSize(maxSize);
        float textWidth = paint.measureText(text, 0, text.length());
        return textWidth <= width ? maxSize : maxSize * width / textWidth;
    }
}
