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
}
