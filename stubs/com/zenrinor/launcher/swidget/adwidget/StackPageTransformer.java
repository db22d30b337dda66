// Stand-in for FlippableStackView's StackPageTransformer (com.bartoszlipinski.flippablestackview, not
// served), under the package AdRollLayout uses it from: the current page is drawn slightly smaller,
// the next pages stay behind it, each smaller and raised a little more, so that their tops show as a
// stack; pages before the current one slide away as in a plain ViewPager.
package com.zenrinor.launcher.swidget.adwidget;

import android.support.v4.view.ViewPager;
import android.view.View;

public class StackPageTransformer implements ViewPager.PageTransformer {

    public enum Orientation {
        VERTICAL
    }

    private static final float CURRENT_PAGE_SCALE = 0.9f;
    private static final float LAST_STACKED_SCALE = 0.75f;

    private final int numberOfStacked;

    public StackPageTransformer(int numberOfStacked, Orientation orientation) {
        this.numberOfStacked = Math.max(1, numberOfStacked);
    }

    @Override
    public void transformPage(View page, float position) {
        int width = page.getWidth();
        int height = page.getHeight();
        page.setPivotX(width / 2f);
        page.setPivotY(height / 2f);
        if (position <= 0) {
            page.setTranslationX(0);
            page.setTranslationY(0);
            page.setScaleX(CURRENT_PAGE_SCALE);
            page.setScaleY(CURRENT_PAGE_SCALE);
            page.setAlpha(Math.max(0f, 1f + position));
            return;
        }
        float step = (CURRENT_PAGE_SCALE - LAST_STACKED_SCALE) / numberOfStacked;
        float scale = CURRENT_PAGE_SCALE - step * position;
        float topGap = height * (1f - CURRENT_PAGE_SCALE) / 2f;
        float top = topGap - topGap * position / numberOfStacked;
        page.setTranslationX(-width * position);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setTranslationY(top - height * (1f - scale) / 2f);
        page.setAlpha(position <= numberOfStacked ? 1f : Math.max(0f, numberOfStacked + 1 - position));
    }
}
