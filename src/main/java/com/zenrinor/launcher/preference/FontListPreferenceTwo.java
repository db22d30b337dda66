package com.zenrinor.launcher.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A list setting that depends on another one (greyed out while that one is off).
 */
public class FontListPreferenceTwo extends FontListPreference {

    public FontListPreferenceTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
