/*
 * Shrinks and fades ViewPager pages as they move off centre and pulls them toward the middle.
 * Pages more than one page away, or at a non-numeric position, are left untouched.
 */
package com.zenrinor.launcher.theme;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer
{
    @Override
    public void transformPage(View page, float position)
    {
        if(!(position >= -1 && position <= 1))
        {
            return;
        }

        int pageHeight = page.getHeight();

        float MIN_SCALE = 0.85f;

        float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));

        float vertMargin = pageHeight * (1 - scaleFactor) / 2;
        float horzMargin = page.getWidth() * (1 - scaleFactor) / 2;

        page.setPivotY(0.5f * pageHeight);

        if (position < 0) {
            page.setTranslationX(horzMargin - vertMargin / 2);
        } else {
            page.setTranslationX(-horzMargin + vertMargin / 2);
        }

        page.setScaleX(scaleFactor);
        page.setScaleY(scaleFactor);

        // At position 0.1 the scale is 0.9 and the alpha is 0.5 + (0.05 / 0.15) × 0.5 ≈ 0.67. From
        // position 0.15 outward they stay at 0.85 and 0.5.
        float alphaFactor =  0.5f + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * 0.5f ;

        page.setAlpha(alphaFactor);

    }

}
