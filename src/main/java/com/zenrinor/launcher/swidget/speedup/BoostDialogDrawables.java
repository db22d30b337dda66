/*
 * Draws a translucent rounded card that fills the bounds. Near the top of the card it draws a
 * faint circular track, with a green arc over it whose sweep is mCurrentPercent of a full turn.
 * Any change of the percent invalidates the drawable. Alpha and color filter go to all three
 * paints.
 */
package com.zenrinor.launcher.swidget.speedup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The boost dialog's background: a dark card with a ring that shows the memory in use, full at the
 * start (resetParam) and down to the percent given to setCurrentPercent.
 */
public class BoostDialogDrawables extends Drawable {
    private static final int COLOR_CARD = Color.parseColor("#E6263238");
    private static final int COLOR_TRACK = Color.parseColor("#33FFFFFF");
    private static final int COLOR_RING = Color.parseColor("#12b854");

    private final Paint mCardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mCorner;
    /**
     * Starts full, the same state that resetParam restores.
     */
    private int mCurrentPercent = 100;

    public BoostDialogDrawables(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // The 8dp corner radius also serves as the gap between the card's top and the ring.
        mCorner = 8 * density;
        mCardPaint.setColor(COLOR_CARD);
        for (Paint p : new Paint[]{mTrackPaint, mRingPaint}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(6 * density);
            p.setStrokeCap(Paint.Cap.ROUND);
        }
        mTrackPaint.setColor(COLOR_TRACK);
        mRingPaint.setColor(COLOR_RING);
    }

    /**
     * Takes the value as is: draw turns it into a sweep of 360 * percent / 100 degrees, so 50
     * gives 180.
     */
    public void setCurrentPercent(int percent) {
        mCurrentPercent = percent;
        invalidateSelf();
    }

    public void resetParam() {
        setCurrentPercent(100);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF card = new RectF(getBounds());
        canvas.drawRoundRect(card, mCorner, mCorner, mCardPaint);
        // The radius is a quarter of the shorter side, so the ring's diameter is half of it. For
        // 400 by 300 bounds at density 2, the radius is 75, and the ring is centered sideways with
        // its top 16 + 12 = 28 px below the card's top.
        float radius = Math.min(card.width(), card.height()) / 4;
        RectF ring = new RectF(card.centerX() - radius, card.top + mCorner + mTrackPaint.getStrokeWidth(),
                card.centerX() + radius, card.top + mCorner + mTrackPaint.getStrokeWidth() + 2 * radius);
        canvas.drawArc(ring, 0, 360, false, mTrackPaint);
        // A start of -90 puts the arc's beginning at twelve o'clock, and a positive sweep runs
        // clockwise.
        canvas.drawArc(ring, -90, 360f * mCurrentPercent / 100, false, mRingPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mCardPaint.setAlpha(alpha);
        // The track's own alpha is scaled rather than replaced, so it stays faint: its 51 stays 51
        // at alpha 255 and drops to 25 at alpha 128.
        mTrackPaint.setAlpha(Color.alpha(COLOR_TRACK) * alpha / 255);
        mRingPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mCardPaint.setColorFilter(colorFilter);
        mTrackPaint.setColorFilter(colorFilter);
        mRingPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because the card color itself is below full alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
