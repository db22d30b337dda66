package com.zenrinor.launcher;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The root of the launcher's views, above the wallpaper.
 */
public class DragLayer extends InsettableFrameLayout {

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
