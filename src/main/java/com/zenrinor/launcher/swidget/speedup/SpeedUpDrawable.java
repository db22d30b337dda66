/*
 * Draws a circular memory-usage gauge: a faint full ring as a track, a colored arc whose length is
 * the memory percent, and round dots capping both ends of that arc. setMemoryPercent sets the
 * sweep and color, addStartAngle turns the arc's start, and draw lays out geometry from the bounds
 * on the first pass, recomputes the end dots on every pass, then paints. Scale and rotation from
 * the setters are applied to the canvas around the bounds' center before anything is drawn. When a
 * replacement drawable is set, it is drawn under those same transforms instead of the gauge.
 */
package com.zenrinor.launcher.swidget.speedup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class SpeedUpDrawable extends BaseSpeedUpDrawable {

    private static final int COLOR_TEXT = Color.parseColor("#585858");
    private static final int COLOR_BACKGROUND = Color.parseColor("#000000");
    private static final int NORMAL_COLOR = Color.parseColor("#12b854");
    private static final int WARN_COLOR = Color.parseColor("#ffc60a");
    private static final int DANGER_COLOR = Color.parseColor("#f52c4e");

    /**
     * -90 degrees is 12 o'clock on the canvas, because canvas y grows downward, so the arc starts
     * at the top.
     */
    private float mMemoryOriginAngle = -90f;
    private float mMemoryStartAngle = mMemoryOriginAngle;
    private float mSweepAngle = 0;
    private int mCurrentPercent = 0;
    private int mCurrentColor = NORMAL_COLOR;
    private Context mContext;
    private Drawable mDrawable;
    /**
     * Float.MAX_VALUE means "not set"; draw then uses a scale of 1 and skips rotation.
     */
    private float scaleX = Float.MAX_VALUE;
    private float scaleY = Float.MAX_VALUE;
    private float rotation = Float.MAX_VALUE;

    //相对最大区域而言，背景所占百分比
    private float mBackgroundFactor = 0.84f;
    //最外圈圆环的半径在最大区域中的百分比
    private float mOuterCycleRingFactor = 0.857f * mBackgroundFactor;
    //Arc线条在最大区域中的宽度百分比
    private float mStrokeWidthFactor = 0.14f * mBackgroundFactor;
    //最外圈圆环的半径
    private float mArcRadius;
    //画笔的宽度
    private float mStrokeWidth;
    //背景大圈的画笔宽度
    private float mBackgroundStrokeWidth;
    //中心点的x坐标
    private int mCenterX;
    //中心点的y坐标
    private int mCenterY;
    //背景圆弧画笔
    private Paint mBackgroundPaint;
    //弧线的画笔
    private Paint mArcPaint;
    //文字画笔
    private Paint mTextPaint;
    //弯曲部分的画笔
    private Paint mArcRoundPaint;
    //弧线所在的区域
    private RectF mMemoryArcPosition;
    //记录弧线开始位置
    private RectF mStartArcPosition;
    //记录弧线结束位置
    private RectF mEndArcPosition;
    //当前可使用的区域
    private int mAvailableArea;
    //是否第一次绘制
    private boolean mIsFirstDraw = true;

    public SpeedUpDrawable(Context context) {
        super();
        this.mContext = context.getApplicationContext();
        init();
    }

    private void init() {
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setColor(COLOR_BACKGROUND);
        mBackgroundPaint.setStyle(Paint.Style.STROKE);

        mArcPaint = new Paint();
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setAntiAlias(true);

        mArcRoundPaint = new Paint();
        mArcRoundPaint.setAntiAlias(true);

        // Converts 8sp to pixels; the added 0.5 rounds to nearest when the size is later
        // truncated.
        float textSize = 8 * mContext.getResources().getDisplayMetrics().scaledDensity + 0.5f;
        mTextPaint = new Paint();
        mTextPaint.setTextSize(textSize);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(COLOR_TEXT);

    }

    /**
     * Example with 200x100 bounds: center (100,50), available area 100, arc radius
     * 100*0.857*0.84/2 ≈ 36, stroke ≈ 5.9, background stroke ≈ 17.6.
     */
    private void initDrawParam() {
        mCenterX = (getBounds().right - getBounds().left) / 2;
        mCenterY = (getBounds().bottom - getBounds().top) / 2;
        // The smaller side keeps the ring inside non-square bounds.
        mAvailableArea = Math.min(mCenterX * 2, mCenterY * 2);
        mArcRadius = mAvailableArea * mOuterCycleRingFactor / 2;
        mStrokeWidth = mAvailableArea * mStrokeWidthFactor / 2;
        mArcPaint.setStrokeWidth(mStrokeWidth);

        mBackgroundStrokeWidth = mStrokeWidth * 3;

        mMemoryArcPosition = new RectF(mCenterX - mArcRadius, mCenterY - mArcRadius,
                mCenterX + mArcRadius, mCenterY + mArcRadius);
    }

    @Override
    public void draw(Canvas canvas) {
        if (getBounds() == null) {
            return;
        }
        if (scaleX == Float.MAX_VALUE) {
            scaleX = 1f;
        }
        if (scaleY == Float.MAX_VALUE) {
            scaleY = 1f;
        }
        // Scaling and rotation pivot on the bounds' center, so the gauge grows or spins in place.
        canvas.scale(scaleX, scaleY, getBounds().width() / 2, getBounds().height() / 2);
        if (rotation != Float.MAX_VALUE) {
            canvas.rotate(rotation, getBounds().width() / 2, getBounds().height() / 2);
        }
        if (mDrawable != null) {
            mDrawable.draw(canvas);
        } else {
            // Geometry comes from the bounds seen on the first draw and is reused by every later
            // pass.
            if (mIsFirstDraw) {
                initDrawParam();
                mIsFirstDraw = false;
            }
            // The end dots move with the start angle and sweep, so they are recomputed on every
            // pass.
            computeRoundArcPosition();
            drawBaseView(canvas);
        }
    }

    /**
     * The wider stroke at alpha 26 is painted first, then a narrower one at alpha 51 over it,
     * leaving a softer halo on both edges of the track.
     */
    private void drawBaseView(Canvas canvas) {
        mBackgroundPaint.setStrokeWidth(mBackgroundStrokeWidth + mStrokeWidth);
        mBackgroundPaint.setAlpha(26);
        canvas.drawArc(mMemoryArcPosition, 0, 360, false, mBackgroundPaint);
        mBackgroundPaint.setAlpha((int) (255 * 0.2f));
        mBackgroundPaint.setStrokeWidth(mBackgroundStrokeWidth);
        canvas.drawArc(mMemoryArcPosition, 0, 360, false, mBackgroundPaint);

        mArcPaint.setColor(mCurrentColor);
        mArcPaint.setAlpha(255);
        canvas.drawArc(mMemoryArcPosition, mMemoryStartAngle, mSweepAngle, false, mArcPaint);

        // This paint keeps the default fill style, so each end rectangle becomes a solid dot as
        // wide as the stroke, rounding the arc's ends.
        mArcRoundPaint.setColor(mCurrentColor);
        canvas.drawArc(mStartArcPosition, 0, 360, false, mArcRoundPaint);
        canvas.drawArc(mEndArcPosition, 0, 360, false, mArcRoundPaint);
    }

    /**
     * Degrees are turned into radians to place the points on the ring. Example: start -90 with
     * sweep 90 puts the start at (cx, cy - r) and the end at (cx + r, cy).
     */
    private void computeRoundArcPosition() {
        float radius = mArcRadius;
        float angle = mMemoryStartAngle;
        float startX = mCenterX + (float) Math.cos(angle / 180f * Math.PI) * radius;
        float startY = mCenterY + (float) Math.sin(angle / 180f * Math.PI) * radius;
        float endX = mCenterX + (float) Math.cos((angle + mSweepAngle) / 180f * Math.PI) * radius;
        float endY = mCenterY + (float) Math.sin((angle + mSweepAngle) / 180f * Math.PI) * radius;
        mStartArcPosition = new RectF(startX - mStrokeWidth / 2, startY - mStrokeWidth / 2, startX + mStrokeWidth / 2, startY + mStrokeWidth / 2);
        mEndArcPosition = new RectF(endX - mStrokeWidth / 2, endY - mStrokeWidth / 2, endX + mStrokeWidth / 2, endY + mStrokeWidth / 2);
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

    @Override
    public void setDrawable(Drawable drawable) {
        this.mDrawable = drawable;
    }

    @Override
    public void setScaleX(float scale) {
        this.scaleX = scale;
    }

    public float getScaleX() {
        return scaleX;
    }

    @Override
    public void setScaleY(float scale) {
        this.scaleY = scale;
    }

    public float getScaleY() {
        return scaleY;
    }

    @Override
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }

    @Override
    public void addStartAngle(float pad) {
        // The pad is added to the fixed origin, not to the current start, so repeated calls with
        // the same pad give the same angle; pad 450 gives 360 % 360 = 0.
        mMemoryStartAngle = (mMemoryOriginAngle + pad) % 360;
    }

    @Override
    public float getStartAngle() {
        return mMemoryStartAngle;
    }

    @Override
    public void resetParam() {
        // Restores the top start and the "not set" sentinels, so the next draw uses scale 1 and no
        // rotation.
        mMemoryStartAngle = mMemoryOriginAngle = -90f;
        rotation = scaleX = scaleY = Float.MAX_VALUE;
    }

    @Override
    public void setMemoryPercent(int percent) {
        mCurrentPercent = percent;
        mCurrentColor = getColor(mCurrentPercent);
        // Percent maps to degrees at 3.6 each: 50 gives a 180-degree half ring.
        mSweepAngle = mCurrentPercent * 1.0f / 100 * 360;
    }

    @Override
    public int getMemoryPercent() {
        return mCurrentPercent;
    }

    /**
     * Below 70 is normal, 70 to 89 warn, 90 and above danger; 70 therefore already shows the warn
     * color.
     */
    private int getColor(int percent) {
        if (percent < 70) {
            return NORMAL_COLOR;
        }
        if (percent < 90) {
            return WARN_COLOR;
        }
        return DANGER_COLOR;
    }
}
