/*
 * A SwipeRefreshLayout with nothing added; its constructor with an AttributeSet lets XML layouts
 * name it.
 */
package com.zenrinor.launcher.customview.refreshview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/** The theme store's pull-to-refresh container. */
public class SwipeRefreshGlobalLayout extends SwipeRefreshLayout {
    public SwipeRefreshGlobalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
