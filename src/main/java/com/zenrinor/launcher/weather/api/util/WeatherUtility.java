/*
 * Helpers for unit labels and number parsing: createWeatherUnit fills a WeatherUnit with symbols
 * chosen through isMetric, and string2Float turns text into a float.
 */
package com.zenrinor.launcher.weather.api.util;

import com.zenrinor.launcher.weather.api.WeatherConfig;
import com.zenrinor.launcher.weather.api.model.BaseWeather;

public class WeatherUtility {
    public static BaseWeather.WeatherUnit createWeatherUnit(WeatherConfig.UNIT_SYSTEM system) {
        String tempUnit = null;
        BaseWeather.WeatherUnit weatherUnit = new BaseWeather.WeatherUnit();
        // With no unit system, the unit object is returned without any labels set here.
        if (system == null) {
            return weatherUnit;
        }
        weatherUnit.speedUnit = isMetric(system) ? "m/s" : "mph";
        if (isMetric(system)) {
            tempUnit = "°C";
        } else {
            tempUnit = "°F";
        }
        weatherUnit.tempUnit = tempUnit;
        // Pressure uses hPa in both systems.
        weatherUnit.pressureUnit = "hPa";
        return weatherUnit;
    }

    public static float string2Float(String s) {
        // Null or empty text yields -1. Other text goes to Float.parseFloat, which throws
        // NumberFormatException when the text is not a number.
        float value = -1.0f;
        if (!(s == null || "".equals(s))) {
            value = Float.parseFloat(s);
        }
        return value;
    }

    public static boolean isMetric(WeatherConfig.UNIT_SYSTEM system) {
        // Only M counts as metric. A null system throws here, which createWeatherUnit avoids by
        // returning early.
        return system.equals(WeatherConfig.UNIT_SYSTEM.M);
    }
}
