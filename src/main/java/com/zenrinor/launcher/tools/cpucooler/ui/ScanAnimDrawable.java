/*
 * A drawable of a rounded square outline with a horizontal cyan line across it, the line's height
 * set by a progress fraction. init gives it 96 dp square bounds and sets the stroke widths and
 * colours, which nothing else sets. setProgress stores the fraction and asks the host to redraw.
 * Alpha and colour filters reach both paints.
 */
package com.zenrinor.launcher.tools.cpucooler.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The scanning chip: a CPU outline with a bright line sweeping down it as the progress goes 0..1.
 */
public class ScanAnimDrawable extends Drawable {
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF chip = new RectF();
    private float progress;

    /** Sets the size (96dp square) and the paints; call before the drawable is shown. */
    public void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (96 * density);
        setBounds(0, 0, size, size);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3 * density);
        outlinePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.CYAN);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // The chip is inset a sixth of the bounds on each side, so on 96 px bounds it spans 16..80
        // with corners of 16 / 3 ≈ 5.3 px.
        float inset = getBounds().width() / 6f;
        chip.set(getBounds());
        chip.inset(inset, inset);
        canvas.drawRoundRect(chip, inset / 3, inset / 3, outlinePaint);
        // Progress 0 puts the line on the chip's top edge and 1 on its bottom, e.g. 0.5 on 96 px
        // bounds gives y = 16 + 64 * 0.5 = 48; the line spans the full bounds width, past the
        // outline, and values outside 0..1 are not clamped.
        float y = chip.top + chip.height() * progress;
        canvas.drawLine(getBounds().left, y, getBounds().right, y, linePaint);
    }

    @Override
    public void setAlpha(int alpha) {
        outlinePaint.setAlpha(alpha);
        linePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        outlinePaint.setColorFilter(colorFilter);
        linePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reports TRANSLUCENT because most of the bounds is left unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
