// The missing theme.view.ThemeViewPager: the pager of a store detail's previews.
package com.zenrinor.launcher.theme.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ThemeViewPager extends ViewPager {
    public ThemeViewPager(Context context) {
        super(context);
    }

    public ThemeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
