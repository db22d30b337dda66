package com.zenrinor.launcher.weather.api;

/** What the weather client asks for: API key, unit system, forecast days and language. */
public class WeatherConfig {
    public String ApiKey;
    public UNIT_SYSTEM unitSystem = UNIT_SYSTEM.M;
    public int numDays = 3;
    public String lang = "en";

    /** M: metric (°C, km/h, km), I: imperial (°F, mph, miles). */
    public enum UNIT_SYSTEM {
        M, I
    }
}
