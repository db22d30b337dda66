/*
 * Switch preference that restyles its row in the launcher's font each time the row is bound.
 */
package com.zenrinor.launcher.preference;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.launcher.util.FontManager;

/**
 * A settings switch shown in the launcher's font.
 */
public class FixedSwitchPreference extends SwitchPreference {

    public FixedSwitchPreference(Context context) {
        super(context);
    }

    public FixedSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Runs after super has filled in the title, summary and switch, so the font reaches the
        // final views; the bound row must be a ViewGroup for the cast.
        FontManager.applyFont(getContext(), (ViewGroup) view);
    }
}
