/*
 * Keeps forecast days in the order they are added. getForecast returns the live list, and
 * getForecast(int) throws IndexOutOfBoundsException past its end.
 */
package com.zenrinor.launcher.weather.api.model;

import java.util.ArrayList;
import java.util.List;

/** The days of a forecast, today first. */
public class WeatherForecast extends BaseWeather {
    private final List<DayForecast> forecast = new ArrayList<DayForecast>();

    public void addForecast(DayForecast day) {
        forecast.add(day);
    }

    public List<DayForecast> getForecast() {
        return forecast;
    }

    public DayForecast getForecast(int day) {
        return forecast.get(day);
    }
}
