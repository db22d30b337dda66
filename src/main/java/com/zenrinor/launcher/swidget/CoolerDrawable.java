/*
 * Wraps another drawable and draws it shrunk to 87% of a square icon size, centred in that square
 * so the art keeps an even margin on every side. Its own bounds are set to the full square when it
 * is built.
 */
package com.zenrinor.launcher.swidget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class CoolerDrawable extends Drawable {
    private static final String TAG = "CoolerDrawable";
    private Drawable mDrawable;
    private int mIconSize;
    private static final float SCALE = 0.87F;


    public CoolerDrawable(int iconSize, Drawable drawable) {
        Log.d(TAG, "CoolerDrawable: "+iconSize+drawable);
        mDrawable = drawable;
        mIconSize = iconSize;
        setBounds(0, 0, iconSize, iconSize);
    }

    @Override
    public void draw(Canvas canvas) {
        Log.d(TAG, "draw: "+mIconSize);
        if(mDrawable!=null){
            Log.d(TAG, "draw: "+mIconSize);
            // Half the leftover space on each side: for an icon size of 100 the art is drawn 87
            // wide and shifted by 6.5.
            float translation=(mIconSize-mIconSize*SCALE)/2;
            canvas.translate(translation, translation);
            mDrawable.setBounds(0,0,(int)(mIconSize*SCALE),(int)(mIconSize*SCALE));
            mDrawable.draw(canvas);
        }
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
}
