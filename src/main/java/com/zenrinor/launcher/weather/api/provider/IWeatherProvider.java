package com.zenrinor.launcher.weather.api.provider;

import com.zenrinor.launcher.weather.api.WeatherConfig;
import com.zenrinor.launcher.weather.api.exception.WeatherLibException;
import com.zenrinor.launcher.weather.api.model.CurrentWeather;
import com.zenrinor.launcher.weather.api.request.WeatherRequest;

/** One weather service: the URL of a request and the reading of its reply. */
public interface IWeatherProvider {
    void setConfig(WeatherConfig config);

    String getQueryCurrentWeatherURL(WeatherRequest request);

    CurrentWeather getCurrentCondition(String data) throws WeatherLibException;
}
