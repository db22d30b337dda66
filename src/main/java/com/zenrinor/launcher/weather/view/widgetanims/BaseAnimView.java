package com.zenrinor.launcher.weather.view.widgetanims;

import android.view.View;

/** A weather widget's animated icon: the view to show, and its entrance animation. */
public abstract class BaseAnimView {
    public abstract View getView();

    public abstract void startAnim();
}
