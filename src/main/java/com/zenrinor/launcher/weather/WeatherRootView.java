/*
 * A frame layout for the weather screen that remembers the largest top inset it has seen and never
 * passes a smaller top to setInsets, so content stays below the status bar.
 */
package com.zenrinor.launcher.weather;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.zenrinor.launcher.InsettableFrameLayout;

public class WeatherRootView extends InsettableFrameLayout {
    private int statusBarHeight = 0;

    public WeatherRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean fitSystemWindows(Rect rect) {
        if (this.statusBarHeight < rect.top) {
            this.statusBarHeight = rect.top;
        }
        if (rect.top < this.statusBarHeight) {
            rect.top = this.statusBarHeight;
        }
        setInsets(rect);
        // Returning true marks the insets as consumed here.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
