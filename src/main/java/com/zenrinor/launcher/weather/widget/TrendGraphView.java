/*
 * Draws a two-line temperature chart from a list of daily high/low elements. setElements replaces
 * the stored copy, and notifyDataSetChange requests a redraw. onDraw scans for the overall range
 * and maps each day to a column centre and a height. drawLine then draws each line's segments,
 * points and rounded labels.
 */
package com.zenrinor.launcher.weather.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The forecast's temperature trend: one column per day, a line through the days' highs above a
 * line through their lows, each point labelled with its value in degrees. Both lines share one
 * scale from the lowest low to the highest high.
 */
public class TrendGraphView extends View {
    private final List<Element> mElements = new ArrayList<Element>();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public TrendGraphView(Context context) {
        this(context, null);
    }

    public TrendGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2 * mDensity);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Copies the entries into the view's own list, replacing earlier ones; the view is not redrawn
     * until notifyDataSetChange or another invalidation.
     */
    public void setElements(List<Element> elements) {
        mElements.clear();
        mElements.addAll(elements);
    }

    /** Redraws after setElements. */
    public void notifyDataSetChange() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = mElements.size();
        if (n == 0) {
            return;
        }
        float top = Float.NEGATIVE_INFINITY;
        float bottom = Float.POSITIVE_INFINITY;
        for (Element e : mElements) {
            top = Math.max(top, e.max);
            bottom = Math.min(bottom, e.min);
        }
        // Two text heights are kept free above and below, so the labels over the highest point and
        // under the lowest stay inside the view.
        float margin = mTextPaint.getTextSize() * 2;
        float height = getHeight() - 2 * margin;
        // When every high and low is equal the range would be zero; using 1 avoids dividing by
        // zero and puts all points on the top margin.
        float range = top - bottom == 0 ? 1 : top - bottom;
        float column = getWidth() / (float) n;
        float[] xs = new float[n];
        float[] highs = new float[n];
        float[] lows = new float[n];
        for (int i = 0; i < n; i++) {
            xs[i] = column * (i + 0.5f);
            // Higher values sit nearer the top: with top 30, bottom 10 and height 200, a high of
            // 30 lands at margin, 20 at margin + 100, and a low of 10 at margin + 200.
            highs[i] = margin + (top - mElements.get(i).max) / range * height;
            lows[i] = margin + (top - mElements.get(i).min) / range * height;
        }
        drawLine(canvas, xs, highs, 0xFFFFB74D, true);
        drawLine(canvas, xs, lows, 0xFF4FC3F7, false);
    }

    private void drawLine(Canvas canvas, float[] xs, float[] ys, int color, boolean high) {
        mLinePaint.setColor(color);
        for (int i = 0; i < xs.length; i++) {
            if (i > 0) {
                canvas.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i], mLinePaint);
            }
            canvas.drawCircle(xs[i], ys[i], 3 * mDensity, mLinePaint);
            float value = high ? mElements.get(i).max : mElements.get(i).min;
            // Text is drawn from its baseline. The low's label therefore adds the text size so it
            // sits fully below its point, while the high's label ends 6 dp above its point.
            float textY = high ? ys[i] - 6 * mDensity : ys[i] + 6 * mDensity + mTextPaint.getTextSize();
            canvas.drawText(Math.round(value) + "°", xs[i], textY, mTextPaint);
        }
    }

    /** One day: its high and low. */
    public static class Element {
        public final float max;
        public final float min;

        public Element(float max, float min) {
            this.max = max;
            this.min = min;
        }
    }
}
