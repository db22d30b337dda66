package com.zenrinor.launcher.swidget;

import com.zenrinor.launcher.R;

/**
 * The quick toggles of switcher/ (Wi-Fi, data, flashlight, ringer, brightness, settings) in one
 * row, a 4 by 1 desktop widget: nothing else in the first commit shows these views.
 */
public class SwitcherWidget extends LayoutWidgetProvider {

    public SwitcherWidget() {
        super("Quick toggles", R.drawable.swidget_switcher_waln_enable, R.layout.swidget_switcher,
                0, 4, 1);
    }
}
