package com.zenrinor.launcher.weather.api.model;

/** One provider answer: current conditions with the place's forecast, hours, time zone and alerts. */
public class CurrentWeather extends BaseWeather {
    public Weather weather = new Weather();
    /** The alerts' texts, one a line; empty when there are none. */
    public String alerts;
}
