/*
 * Draws a high-temperature warning badge: a filled red circle with a warning icon centred on it.
 * The bounds' width and height are cached on the first draw, and both the circle and the icon are
 * sized from the shorter side.
 */
package com.zenrinor.launcher.swidget.speedup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zenrinor.launcher.R;

public class WarnTemperatureDrawable extends Drawable {

    private final static String TAG = "WarnTemperatureDrawable";

    /**
     * Background color
     */
    private final static int BG_COLOR = Color.parseColor("#FF5252");
    /**
     * Canvas info
     */
    private float mWidth = -1;
    private float mHeight = -1;
    private float mCenterX;
    private float mCenterY;

    private Paint mBgPaint;

    private Context mContext;

    /**
     * Constructor
     */
    public WarnTemperatureDrawable(Context context) {
        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setColor(BG_COLOR);
        mContext = context;
    }

    /*
        * Draw background and point image
        */
    @Override
    public void draw(Canvas canvas) {
        // The -1 start values mark the size as unread, so the bounds are measured on the first
        // draw and reused after that.
        if (mWidth == -1 || mHeight == -1) { // Initialize canvas size when first
            getCanvasInfo();
        }
        // For bounds of 200 by 100, r is 50, so the circle's radius is 44.
        float r = Math.min(mWidth, mHeight) / 2;
        // Drawing with a copy leaves the shared mBgPaint unchanged.
        Paint paint = new Paint(mBgPaint);
        canvas.drawCircle(mCenterX, mCenterY, 0.88f * r, paint);
        Drawable warnTemper = mContext.getResources().getDrawable(R.drawable.boost_high_temp);
        // With r at 50 the icon is a 45 by 45 square, and a centre of (100, 50) gives the bounds
        // (77, 27, 122, 72) after the int casts.
        float width = r * 0.9f;
        float height = r * 0.9f;
        Log.d(TAG, "draw: "+width+mCenterX+mCenterY);
        warnTemper.setBounds((int) (mCenterX - width / 2), (int) (mCenterY - height / 2), (int)
                (mCenterX + width / 2), (int) (mCenterY + height / 2));
        warnTemper.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    /**
     * Set canvas info
     */
    private void getCanvasInfo() {
        mWidth = getBounds().width();
        mHeight = getBounds().height();
        // The centre is taken as half of each side, measured from the canvas origin.
        mCenterX = mWidth / 2;
        mCenterY = mHeight / 2;
    }
}
