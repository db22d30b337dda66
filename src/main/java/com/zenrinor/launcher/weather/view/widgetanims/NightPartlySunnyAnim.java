package com.zenrinor.launcher.weather.view.widgetanims;

import android.content.Context;

import com.zenrinor.launcher.R;

/** The partly-cloudy-night icon: moon and cloud pop in; the cloud then bounces. */
public class NightPartlySunnyAnim extends PartlySunnyAnim {

    public NightPartlySunnyAnim(Context context) {
        super(context, R.layout.weather_layout_nt_partlysunny, R.id.weather_moon);
    }
}
