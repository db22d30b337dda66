// Stand-in for FlippableStackView (com.bartoszlipinski.flippablestackview, not served), under the package
// AdRollLayout uses it from: a ViewPager whose following pages are drawn stacked behind the current one.
package com.zenrinor.launcher.swidget.adwidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class FlippableStackView extends ViewPager {

    public FlippableStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initStack(int numberOfStacked, StackPageTransformer.Orientation orientation) {
        setOffscreenPageLimit(numberOfStacked + 1);
        // Reverse drawing order: later pages are drawn first, so they sit behind the current one.
        setPageTransformer(true, new StackPageTransformer(numberOfStacked, orientation));
    }
}
