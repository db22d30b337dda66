package com.zenrinor.launcher.tools.cpucooler.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zenrinor.launcher.R;

/**
 * The cooler screens' title bar: a back button (main_title_left_button) and the title. A click
 * listener set on the bar listens to its back button.
 */
public class MainTitle extends LinearLayout {

    public MainTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        findViewById(R.id.main_title_left_button).setOnClickListener(listener);
    }
}
