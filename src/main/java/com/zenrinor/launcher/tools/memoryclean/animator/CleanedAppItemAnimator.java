package com.zenrinor.launcher.tools.memoryclean.animator;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Quick fades for the cleaned-app icons: they come in while the scan finds them and leave one by
 * one, a few tens of milliseconds apart, while the clean runs.
 */
public class CleanedAppItemAnimator extends DefaultItemAnimator {

    public CleanedAppItemAnimator() {
        setAddDuration(200);
        setRemoveDuration(150);
        setMoveDuration(150);
    }
}
