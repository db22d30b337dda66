/*
 * Adds nothing to InsettableFrameLayout beyond its two XML inflation constructors, so layouts can
 * name it as a separate element.
 */
package com.zenrinor.launcher.news.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zenrinor.launcher.InsettableFrameLayout;

public class WebViewContainer extends InsettableFrameLayout {
    public WebViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
