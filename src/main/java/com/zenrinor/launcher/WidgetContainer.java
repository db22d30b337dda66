package com.zenrinor.launcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * A desktop widget's view in its cells: it holds the view its provider's layout makes (child 0);
 * its tag is the WidgetItemInfo.
 */
public class WidgetContainer extends FrameLayout {
    public WidgetContainer(Context context, WidgetItemInfo info, WidgetProvider provider) {
        super(context);
        setTag(info);
        LayoutInflater.from(context).inflate(provider.getWidgetLayout(), this, true);
    }
}
