package com.zenrinor.launcher.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring: a faint full track and, over it, an arc for the progress (0 to 100) in the progress
 * colour. The lock screen's RAM, battery and temperature rings.
 */
public class CircularProgress extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircularProgress(Context context) {
        this(context, null);
    }

    public CircularProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x33FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
        setClickable(true);
    }

    public void setCircularProgress(int percent) {
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = trackPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        canvas.drawArc(oval, -90, progress * 360f / 100, false, progressPaint);
        if (centerTextSizeSet) {
            float y = getHeight() / 2f - (centerTextPaint.descent() + centerTextPaint.ascent()) / 2;
            canvas.drawText(progress + "%", getWidth() / 2f, y, centerTextPaint);
        }
    }

    // Left screen (its speed-up card shows the percent in the ring's middle)
    private final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean centerTextSizeSet;

    /** The size (sp) of the percent in the middle; without it the ring shows no text. */
    public void setCenterTextSize(int sp) {
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setTextSize(sp * getResources().getDisplayMetrics().scaledDensity);
        centerTextSizeSet = true;
        invalidate();
    }

    public void setCenterTextColor(int color) {
        centerTextPaint.setColor(color);
        invalidate();
    }
}
