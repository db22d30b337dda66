package com.zenrinor.launcher.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A settings switch that depends on another one (greyed out while that one is off).
 */
public class FixedSwitchPreferenceTwo extends FixedSwitchPreference {

    public FixedSwitchPreferenceTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
