/*
 * Draws a progress ring with its percent centred inside it. setProgress stores the clamped value
 * and invalidates, and onDraw rebuilds the arc bounds from the current size on each pass.
 */
package com.zenrinor.launcher.leftscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The app-manage card's ring: a grey track and a blue arc for the progress (0 to 100), with the
 * percent in its middle.
 */
public class CircleProgress extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setColor(0xFFE0E0E0);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setColor(0xFF2196F3);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
        textPaint.setColor(0xFF1C1D1D);
    }

    public void setProgress(int percent) {
        // Clamped to 0..100, so 150 draws as 100% and -5 as 0%.
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so insetting by half the stroke width keeps the whole
        // ring inside the view.
        float inset = trackPaint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // The arc starts at -90, the top of the ring, and sweeps clockwise; progress 25 gives 25 *
        // 360 / 100 = 90 degrees.
        canvas.drawArc(oval, -90, progress * 360f / 100, false, progressPaint);
        // ascent is negative, so subtracting half of descent + ascent from the middle centres the
        // glyphs vertically rather than putting their baseline at the middle.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", getWidth() / 2f, y, textPaint);
    }
}
