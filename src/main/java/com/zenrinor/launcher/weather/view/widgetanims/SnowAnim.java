package com.zenrinor.launcher.weather.view.widgetanims;

import android.content.Context;

import com.zenrinor.launcher.R;

/** The snow icon: the cloud pops in, then the flakes fall from it into place one after another. */
public class SnowAnim extends RainAnim {

    public SnowAnim(Context context) {
        super(context, R.layout.weather_layout_snow,
                R.id.weather_flake_1, R.id.weather_flake_2, R.id.weather_flake_3);
    }
}
