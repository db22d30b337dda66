/*
 * Image button that dims to an alpha of 50 out of 255 while disabled or pressed, and returns to
 * full opacity otherwise.
 */
package com.zenrinor.launcher.hideapps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PressedImageView extends ImageView {

    public PressedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        setAlpha(enabled ? 255 : 50);
        super.setEnabled(enabled);
    }

    @Override
    public void setPressed(boolean pressed) {
        setAlpha(pressed ? 50 : 255);
        super.setPressed(pressed);
    }
}
