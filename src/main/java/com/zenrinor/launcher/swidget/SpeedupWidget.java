package com.zenrinor.launcher.swidget;

import com.zenrinor.launcher.R;

/**
 * The speed-up icon (SpeedUpLayout) as a 1 by 1 desktop widget; the speed-up notification and the
 * boost gesture tap the first one placed.
 */
public class SpeedupWidget extends LayoutWidgetProvider {

    public SpeedupWidget() {
        super("Boost", R.drawable.ic_clean_star, R.layout.swidget_speedup);
    }
}
