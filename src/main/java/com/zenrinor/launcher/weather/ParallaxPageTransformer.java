package com.zenrinor.launcher.weather;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zenrinor.launcher.R;

public class ParallaxPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        // Every page must contain this view, since it is used for any page within one width of the
        // center.
        ImageView background = (ImageView) view.findViewById(R.id.weather_background);

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(1);
        } else if (position <= 1) { // [-1,1]
            // position is measured in page widths. With a 1080 px page at position 0.5, the
            // background shifts by -270 px, half as far as the page moves.
            background.setTranslationX(-position * (pageWidth / 2)); //Half the normal speed
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(1);
        }
    }
}
