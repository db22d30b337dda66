/*
 * Card view that dims itself to 60% opacity while pressed and returns to full opacity on release,
 * as touch feedback.
 */
package com.zenrinor.launcher.news.newspage.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

public class MyCardView extends CardView {
    public MyCardView(Context context) {
        super(context);
    }

    public MyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        this.setAlpha(pressed ? 0.6f : 1f);
        super.setPressed(pressed);
    }
}
