/*
 * A custom view that draws five equal bars across its width with gaps between them and lights the
 * first progress bars. Lit bars are green below level 4 and orange at 4 or more. Values below 1
 * light none, and 5 or more light all. setProgress redraws at once.
 */
package com.zenrinor.launcher.tools.cpucooler.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of five bars; the first {@code progress} of them are lit (green, orange from level 4).
 */
public class CpuGuardProgressBar extends View {
    private static final int MAX = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public CpuGuardProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each gap is a twentieth of the width: a 200 px view gets gap 10 and barWidth (200 - 40)
        // / 5 = 32, so 5 * 32 + 4 * 10 = 200.
        float gap = getWidth() / (MAX * 4f);
        float barWidth = (getWidth() - gap * (MAX - 1)) / MAX;
        int lit = progress >= 4 ? Color.rgb(255, 140, 0) : Color.rgb(76, 175, 80);
        for (int i = 0; i < MAX; i++) {
            paint.setColor(i < progress ? lit : Color.LTGRAY);
            float left = i * (barWidth + gap);
            canvas.drawRect(left, 0, left + barWidth, getHeight(), paint);
        }
    }
}
