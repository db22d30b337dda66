package com.zenrinor.launcher.swidget;

import com.zenrinor.launcher.R;

/**
 * The current weather (an animated icon and the condition) in one cell. Its view (WeatherLinearLayout) opens the weather screen on a tap.
 */
public class WeatherWidget extends LayoutWidgetProvider {

    public WeatherWidget() {
        super("Weather", R.drawable.swidget_weather_preview, R.layout.swidget_weather);
    }
}
