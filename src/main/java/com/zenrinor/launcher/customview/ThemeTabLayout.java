/*
 * A TabLayout with nothing added; the constructor with an AttributeSet lets XML layouts inflate
 * it.
 */
package com.zenrinor.launcher.customview;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/** The theme store's tab strip. */
public class ThemeTabLayout extends TabLayout {
    public ThemeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
