package com.zenrinor.launcher.swidget;

import com.zenrinor.launcher.R;

/**
 * The current weather with the city's name, resizable upwards (its view hides below 56dp of height). Its view (WeatherLinearLayoutThree) opens the weather screen on a tap.
 */
public class WeatherWidgetThree extends LayoutWidgetProvider {

    public WeatherWidgetThree() {
        super("Weather 3", R.drawable.swidget_weather_preview, R.layout.swidget_weather_three,
                2, 2, 1);
    }
}
