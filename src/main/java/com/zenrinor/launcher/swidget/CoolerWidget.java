package com.zenrinor.launcher.swidget;

import com.zenrinor.launcher.R;

/**
 * The temperature icon (CoolerLayout) as a 1 by 1 desktop widget: nothing else in the first commit
 * puts that icon on the desktop.
 */
public class CoolerWidget extends LayoutWidgetProvider {

    public CoolerWidget() {
        super("Cooler", R.drawable.ic_widget_cooler_normal, R.layout.swidget_cooler);
    }
}
