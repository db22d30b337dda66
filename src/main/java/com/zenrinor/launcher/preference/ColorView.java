/*
 * Draws a circular colour swatch whose fill and ring colours come from XML attributes or the
 * setters, each setter redrawing the view.
 */
package com.zenrinor.launcher.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenrinor.launcher.R;

/**
 * A colour swatch: a filled circle in its fill colour with a ring in its stroke colour (the icon
 * layout's label colour, its preview and the colour dialog's swatches).
 */
public class ColorView extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorView(Context context) {
        this(context, null);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both colours are read from the ColorView styleable; a missing attribute gives a white
        // fill and a light grey ring. The array is recycled once both are read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorView);
        fillPaint.setColor(a.getColor(R.styleable.ColorView_colorViewFill, 0xFFFFFFFF));
        strokePaint.setColor(a.getColor(R.styleable.ColorView_colorViewStroke, 0xFFC6C6C6));
        a.recycle();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public int getFillPaintColor() {
        return fillPaint.getColor();
    }

    public void setFillPaintColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public int getStrokePaintColor() {
        return strokePaint.getColor();
    }

    public void setStrokePaintColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Shrinking the radius by the full stroke width leaves half a stroke of margin. In a 48 x
        // 48 view with a 4-pixel stroke, r is 20 and the ring's outer edge lies at 22.
        float r = Math.min(cx, cy) - strokePaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, r, fillPaint);
        // The ring is drawn after the fill at the same radius, so it covers the fill's edge.
        canvas.drawCircle(cx, cy, r, strokePaint);
    }
}
