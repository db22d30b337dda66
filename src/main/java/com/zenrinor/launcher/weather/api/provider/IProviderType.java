package com.zenrinor.launcher.weather.api.provider;

/** Names the provider class that WeatherClient.ClientBuilder makes by reflection. */
public interface IProviderType {
    String getProviderClass();
}
