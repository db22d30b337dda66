package com.zenrinor.launcher.weather.api.provider.wunderground.extrequest;

import com.zenrinor.launcher.weather.api.WeatherConfig;
import com.zenrinor.launcher.weather.api.provider.wunderground.WeatherUndergroundProvider;
import com.zenrinor.launcher.weather.api.request.WeatherProviderFeature;
import com.zenrinor.launcher.weather.api.request.WeatherRequest;

/** A Weather Underground feature request (e.g. webcams). */
public abstract class WeatherUndergroundProviderFeature extends WeatherProviderFeature {

    public WeatherUndergroundProviderFeature(WeatherRequest request, WeatherConfig config) {
        super(request, config);
    }

    /** "…/webcams/" with lang "fr" gives "…/webcams/lang:FR/"; no language leaves the URL as it is. */
    protected String addLanguage(String url) {
        return WeatherUndergroundProvider.addLanguage(url, config);
    }
}
