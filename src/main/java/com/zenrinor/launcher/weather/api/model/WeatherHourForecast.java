package com.zenrinor.launcher.weather.api.model;

import java.util.ArrayList;
import java.util.List;

/** The coming hours of a forecast, each a Weather with its time. */
public class WeatherHourForecast extends BaseWeather {
    private final List<HourForecast> hours = new ArrayList<HourForecast>();

    public void addForecast(HourForecast hour) {
        hours.add(hour);
    }

    public static class HourForecast {
        /** Seconds since the epoch. */
        public long timestamp;
        public Weather weather = new Weather();
    }
}
