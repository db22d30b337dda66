/*
 * Unit conversions: Fahrenheit to Celsius and m/s to km/h round to whole numbers, while Kelvin to
 * Fahrenheit truncates toward zero.
 */
package com.zenrinor.launcher.weather.api.util;

public class UnitUtility {
    public static float toCelsius(float t) {
        return (int) Math.round((t - 32.0f) / 1.8d);
    }

    public static int toKMH(float speed) {
        return (int) Math.round(3.6d * speed);
    }

    public static int toFahrenheit(float t) {
        // Example: 300 K gives 1.8 × 26.85 + 32 = 80.33, which truncates to 80.
        return (int) ((1.8d * (t - 273.15d)) + 32.0d);
    }
}
