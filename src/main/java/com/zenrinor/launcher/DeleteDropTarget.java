package com.zenrinor.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The drop target that removes an item from the desktop.
 */
public class DeleteDropTarget extends View {

    public DeleteDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
