package com.zenrinor.launcher.swidget;

import com.zenrinor.launcher.R;

/**
 * The current weather, resizable sideways (its view hides below 56dp of width). Its view (WeatherLinearLayoutTwo) opens the weather screen on a tap.
 */
public class WeatherWidgetTwo extends LayoutWidgetProvider {

    public WeatherWidgetTwo() {
        super("Weather 2", R.drawable.swidget_weather_preview, R.layout.swidget_weather_two,
                1, 2, 1);
    }
}
