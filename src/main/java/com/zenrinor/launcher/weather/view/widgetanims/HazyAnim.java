package com.zenrinor.launcher.weather.view.widgetanims;

import android.content.Context;

import com.zenrinor.launcher.R;

/** The haze icon: the sun pops in while the haze lines slide in from either side. */
public class HazyAnim extends FogAnim {

    public HazyAnim(Context context) {
        super(context, R.layout.weather_layout_hazy, R.id.weather_sun);
    }
}
