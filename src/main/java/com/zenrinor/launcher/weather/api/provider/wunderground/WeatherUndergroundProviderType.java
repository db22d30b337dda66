/*
 * Supplies the provider's fully qualified class name; renaming or moving that class breaks the
 * reflective lookup.
 */
package com.zenrinor.launcher.weather.api.provider.wunderground;

import com.zenrinor.launcher.weather.api.provider.IProviderType;

public class WeatherUndergroundProviderType implements IProviderType {
    @Override
    public String getProviderClass() {
        return "com.zenrinor.launcher.weather.api.provider.wunderground.WeatherUndergroundProvider";
    }
}
