package com.zenrinor.launcher.customview;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

/** The store's toolbar (theme_online_activity_main names it): a support Toolbar. */
public class ThemeToolBar extends Toolbar {
    public ThemeToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
