package com.zenrinor.launcher.weather.api.model;

/** What every weather answer has: the units its figures are in. */
public class BaseWeather {
    public WeatherUnit units = new WeatherUnit();

    public static class WeatherUnit {
        public String speedUnit;
        public String tempUnit;
        public String pressureUnit;
    }
}
