/*
 * Draws the switcher's round icon as two colored halves plus a full-width inner oval whose height
 * follows the cosine of a sweep angle, so stepping the angle makes the disc look like it flips.
 * Geometry is built lazily on the first draw from the bounds, so bounds must be set beforehand.
 * resetAngle swaps the angle and colors, rebuilds only the oval and requests a redraw.
 */
package com.zenrinor.launcher.swidget.switchwallpaper;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class SwitchDrawable extends Drawable {
    private static final int STROKE_WIDTH = 2;
    private int mSweepDegree;
    private Point mCenterPoint;
    private RectF mBackGroundRectF;
    private RectF mFloatRectF;
    private Paint mPaint;
    private float mBackGroundRadius;
    private float mFloatRadius;
    private int mIconSize;
    private int[] mBackGroundColor;
    private int[] mFloatColor;

    public SwitchDrawable(int sweepDegree, int[] floatColors, int[] backGroundColors) {
        this.mSweepDegree = sweepDegree;
        mBackGroundColor = backGroundColors;
        mFloatColor = floatColors;
    }

    /**
     * Oval height is 2*|cos(angle)|*iconSize/2 plus 2; with iconSize 100 and 60 degrees the radius
     * is 25, giving a 100 by 52 oval. A radius of exactly 0 leaves the oval null, and drawing then
     * skips it.
     */
    private void computeDrawParam() {
        mFloatRadius = Math.abs(sweepAngle2Radius(mSweepDegree));
        mFloatRectF = mFloatRadius != 0 ? new RectF(mCenterPoint.x - mIconSize / 2,
                mCenterPoint.y - mFloatRadius - 1, mCenterPoint.x + mIconSize / 2,
                mCenterPoint.y + mFloatRadius + 1) : null;
    }

    /**
     * Arcs starting at 180 cover the top half and those starting at 0 the bottom half, and later
     * arcs paint over earlier ones. Below 90 degrees the oval's top half sits over the top half;
     * from 90 on, the oval's bottom half is drawn last, over the bottom half.
     */
    private void drawIcon(Canvas canvas) {
        if (mSweepDegree < 90) {
            mPaint.setColor(mFloatColor[0]);
            canvas.drawArc(mBackGroundRectF, 180, 180, true, mPaint);
            if (mFloatRectF != null) {
                mPaint.setColor(mBackGroundColor[1]);
                canvas.drawArc(mFloatRectF, 180, 180, true, mPaint);
            }
            mPaint.setColor(mBackGroundColor[0]);
            canvas.drawArc(mBackGroundRectF, 0, 180, true, mPaint);
        } else {
            mPaint.setColor(mFloatColor[0]);
            canvas.drawArc(mBackGroundRectF, 180, 180, true, mPaint);
            mPaint.setColor(mBackGroundColor[0]);
            canvas.drawArc(mBackGroundRectF, 0, 180, true, mPaint);
            if (mFloatRectF == null) {
                return;
            }
            mPaint.setColor(mFloatColor[1]);
            canvas.drawArc(mFloatRectF, 0, 180, true, mPaint);
        }
    }

    /**
     * The center is measured from zero rather than from left/top; bounds 0,0,96,96 give center
     * (48,48), icon size 94 after the stroke, and radius 47.
     */
    private void initDrawParam() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(STROKE_WIDTH);

        mCenterPoint = new Point();
        mCenterPoint.x = (getBounds().right - getBounds().left) / 2;
        mCenterPoint.y = (getBounds().bottom - getBounds().top) / 2;

        mIconSize = Math.min((getBounds().right - getBounds().left), (getBounds().bottom - getBounds().top)) - STROKE_WIDTH;

        mBackGroundRadius = mIconSize / 2;
        mBackGroundRectF = new RectF(mCenterPoint.x - mBackGroundRadius,
                mCenterPoint.y - mBackGroundRadius, mCenterPoint.x + mBackGroundRadius,
                mCenterPoint.y + mBackGroundRadius);

        computeDrawParam();
    }

    private float sweepAngle2Radius(int sweepAngle) {
        return (float) Math.cos(Math.toRadians(sweepAngle)) * mIconSize / 2;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mCenterPoint == null) {
            initDrawParam();
        }
        drawIcon(canvas);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    public void resetAngle(int sweepDegree, int[] floatColors, int[] backGroundColors) {
        mSweepDegree = sweepDegree;
        mBackGroundColor = backGroundColors;
        mFloatColor = floatColors;
        computeDrawParam();
        invalidateSelf();
    }
}
