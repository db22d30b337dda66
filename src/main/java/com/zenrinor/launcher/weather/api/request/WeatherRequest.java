package com.zenrinor.launcher.weather.api.request;

/** The place a weather request asks about: a city id, or coordinates (longitude first). */
public class WeatherRequest {
    private String cityId;
    private double lat;
    private double lon;

    public WeatherRequest(double lon, double lat) {
        this.lon = lon;
        this.lat = lat;
    }

    public String getCityId() {
        return cityId;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
