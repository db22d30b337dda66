/*
 * Draws a grid preview: an outlined rectangle split into rows-by-lines cells. Each setter stores
 * its count and redraws.
 */
package com.zenrinor.launcher.preference;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The desktop grid dialog's preview: a page outline divided into rows (across) by lines (down)
 * cells.
 */
public class GridView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Start at 4 cells across and 5 down until the setters change them.
     */
    private int rows = 4;
    private int lines = 5;

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF9E9E9E);
    }

    /** Cells across (the desktop's columns). */
    public void setRows(int rows) {
        this.rows = rows;
        invalidate();
    }

    /** Cells down (the desktop's rows). */
    public void setLines(int lines) {
        this.lines = lines;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the full stroke width keeps the outline's outer half inside the view, with
        // a margin to spare.
        float inset = paint.getStrokeWidth();
        float width = getWidth() - 2 * inset;
        float height = getHeight() - 2 * inset;
        canvas.drawRect(inset, inset, inset + width, inset + height, paint);
        // Draws rows - 1 inner vertical lines. For rows 4 and an inner width of 400, they fall at
        // 100, 200 and 300 past the inset. A count of 0 or 1 draws only the outline.
        for (int i = 1; i < rows; i++) {
            float x = inset + width * i / rows;
            canvas.drawLine(x, inset, x, inset + height, paint);
        }
        for (int i = 1; i < lines; i++) {
            // Horizontal lines are spaced the same way, at height * i / lines below the inset.
            float y = inset + height * i / lines;
            canvas.drawLine(inset, y, inset + width, y, paint);
        }
    }
}
