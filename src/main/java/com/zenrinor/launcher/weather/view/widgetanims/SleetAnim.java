package com.zenrinor.launcher.weather.view.widgetanims;

import android.content.Context;

import com.zenrinor.launcher.R;

/** The sleet icon: the cloud pops in, then drops and a flake fall from it into place one after another. */
public class SleetAnim extends RainAnim {

    public SleetAnim(Context context) {
        super(context, R.layout.weather_layout_sleet,
                R.id.weather_drop_1, R.id.weather_flake_1, R.id.weather_drop_2);
    }
}
