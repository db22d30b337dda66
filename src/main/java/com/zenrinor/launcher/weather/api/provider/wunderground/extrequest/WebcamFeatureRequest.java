/*
 * Builds the webcam-lookup URL for the current request. It rejects a missing or empty API key,
 * places the key in the base path and passes that prefix through addLanguage. It then appends
 * either the city id or "lat,lon" and finally ".json"; for example, lat 1.5 and lon 2.0 end in
 * "1.5,2.0.json".
 */
package com.zenrinor.launcher.weather.api.provider.wunderground.extrequest;

import com.zenrinor.launcher.weather.api.WeatherConfig;
import com.zenrinor.launcher.weather.api.exception.ApiKeyRequiredException;
import com.zenrinor.launcher.weather.api.request.WeatherRequest;

public class WebcamFeatureRequest extends WeatherUndergroundProviderFeature {
    public WebcamFeatureRequest(WeatherRequest weatherRequest, WeatherConfig cfg) {
        super(weatherRequest, cfg);
    }

    @Override
    public String getURL() {
        if (this.config.ApiKey == null || this.config.ApiKey.equals("")) {
            throw new ApiKeyRequiredException();
        }
        String url = addLanguage("http://api.wunderground.com/api/" + this.config.ApiKey + "/webcams/");
        // A non-null city id takes precedence, so the coordinates are used only when no id is set.
        if (this.request.getCityId() != null) {
            url = url + this.request.getCityId();
        } else {
            url = url + this.request.getLat() + "," + this.request.getLon();
        }
        return url + ".json";
    }
}
