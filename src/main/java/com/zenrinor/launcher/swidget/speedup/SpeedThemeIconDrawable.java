/*
 * Draws the speed-up widget's themed icon: the theme background, then the rasterized memory icon
 * cut off from the top so its visible height tracks memory use, then a centered "N%" label. init
 * takes the icon size from the launcher's device profile, rasterizes the theme's memory icon once
 * and sets up the text paint. resetIconBounds recomputes the cut whenever the percent changes.
 * Rotation, scale, alpha, color filter and drawable setters do nothing here.
 */
package com.zenrinor.launcher.swidget.speedup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.theme.bean.SpeedUpTheme;
import com.zenrinor.launcher.util.FontManager;

public class SpeedThemeIconDrawable extends BaseSpeedUpDrawable {
    /**
     * The fill area covers the middle 82% of the icon, and half the remaining 18% becomes
     * mMemoryIconPadding.
     */
    private static final float MEMORY_ICON_SCALE = 0.82f;
    private int mMemoryIconPadding = 20;
    private int mTextColor = Color.parseColor("#585858");
    private int mTextSize = 8;
    private Paint mTextPaint;
    private int mIconSize;
    private int mMemoryPercent;
    private Paint mPaint = new Paint();
    private SpeedUpTheme mTheme;
    private Drawable mBackGroundDrawable;
    private Drawable mAnimatorIcon;
    private Bitmap mAnimatorIconBitmap;
    private Rect mCropRect;
    private RectF mInnerIconRectF;
    private Context mContext;

    public SpeedThemeIconDrawable(SpeedUpTheme theme, Context context, int memoryPercent) {
        mTextPaint = new Paint();
        mTheme = theme;
        mContext = context;
        mMemoryPercent = memoryPercent;
        init();
    }

    @Override
    public void draw(Canvas canvas) {
        // A theme without a background or memory icon draws nothing at all, not even the text.
        if (mBackGroundDrawable == null || mAnimatorIconBitmap == null) {
            return;
        }
        mBackGroundDrawable.setBounds(0, 0, mIconSize, mIconSize);
        mBackGroundDrawable.draw(canvas);
        // The crop and destination rectangles are identical, so the visible strip is drawn
        // unscaled in place.
        canvas.drawBitmap(mAnimatorIconBitmap, mCropRect, mInnerIconRectF, mPaint);
        drawText(canvas);
    }


    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public float getStartAngle() {
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    private void drawText(Canvas canvas) {
        String mMemoryText = mMemoryPercent + "%";
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float mTextWidth = mTextPaint.measureText(mMemoryText);
        float x = mIconSize / 2 - mTextWidth / 2;
        // Ascent is negative, so the baseline drops half the ascent below center and the digits
        // sit roughly vertically centered.
        float y = mIconSize / 2 - fontMetrics.ascent / 2;
        canvas.drawText(mMemoryText, x, y, mTextPaint);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public void setDrawable(Drawable drawable) {

    }

    @Override
    public void setMemoryPercent(int memoryPercent) {
        mMemoryPercent = memoryPercent;
        // Only the crop changes; the bitmap itself is never redrawn.
        resetIconBounds();
    }


    @Override
    public void setRotation(float percent) {

    }

    @Override
    public void addStartAngle(float add) {

    }

    @Override
    public void setScaleX(float percent) {

    }

    @Override
    public void setScaleY(float percent) {

    }

    @Override
    public int getMemoryPercent() {
        return mMemoryPercent;
    }

    @Override
    public void resetParam() {

    }

    private Bitmap getBitmap() {
        if (mAnimatorIcon == null) {
            return null;
        }
        // Rasterizing once at icon size lets draw copy a sub-rectangle instead of redrawing the
        // theme drawable every frame.
        Bitmap bitmap = Bitmap.createBitmap(mIconSize, mIconSize, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        mAnimatorIcon.setBounds(0, 0, mIconSize, mIconSize);
        mAnimatorIcon.draw(canvas);
        // Detaches the bitmap from the temporary canvas once drawing is done.
        canvas.setBitmap(null);
        return bitmap;
    }

    private void init() {
        mIconSize = LauncherApp.getInstance().getLauncher().getDeviceProfile().getIconSizePx();
        mBackGroundDrawable = mTheme.backgroundDrawable;
        mAnimatorIcon = mTheme.memoryIcon;
        mAnimatorIconBitmap = getBitmap();
        mMemoryIconPadding = Math.round((mIconSize - mIconSize * MEMORY_ICON_SCALE) / 2);
        // A zero theme value means unset and falls back to the gray #585858 and size 8.
        mTextColor = mTheme.textColor != 0 ? mTheme.textColor : mTextColor;
        mTextSize = mTheme.textSize != 0 ? mTheme.textSize : mTextSize;
        resetIconBounds();
        //set memory text
        float scale = mContext.getResources().getDisplayMetrics().scaledDensity;
        // Converts the size with scaledDensity, so 8 at scale 3 gives 24.5 pixels.
        float size = mTextSize * scale + 0.5f;
        mTextPaint.setTextSize(size);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(mTextColor);
        Typeface typeface = FontManager.getInstance(mContext).getTypeface();
        if (typeface != null) {
            mTextPaint.setTypeface(typeface);
        }
    }

    private void resetIconBounds() {
        // With icon 100, padding is 9; at 40% top = 9 + 82*60/100 = 58, so the lowest 42 rows
        // show. At 100% top is 9, and at 0% it is 91.
        int top = (mMemoryIconPadding + (mIconSize -
                (mMemoryIconPadding * 2)) * (100 - mMemoryPercent) / 100);
        mCropRect = new Rect(0, top, mIconSize, mIconSize);
        mInnerIconRectF = new RectF(0, top, mIconSize, mIconSize);
    }
}
