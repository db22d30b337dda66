package com.zenrinor.launcher.swidget;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.WidgetProvider;

/**
 * The current weather, resizable sideways (its view hides below 56dp of width). Its view (WeatherLinearLayoutTwo) opens the weather screen on a tap.
 */
public class WeatherWidgetTwo implements WidgetProvider {
    @Override
    public String getLabel() {
        return "Weather 2";
    }

    @Override
    public int getIcon() {
        return 0;
    }

    @Override
    public int getPreviewImage() {
        return R.drawable.swidget_weather_preview;
    }

    @Override
    public int getResizeMode() {
        return 1;
    }

    @Override
    public int getMinSpanX() {
        return 1;
    }

    @Override
    public int getSpanX() {
        return 2;
    }

    @Override
    public int getMinSpanY() {
        return 1;
    }

    @Override
    public int getSpanY() {
        return 1;
    }

    @Override
    public int getWidgetLayout() {
        return R.layout.swidget_weather_two;
    }
}
