package com.zenrinor.launcher.weather.api.model;

/** One day of a forecast. */
public class DayForecast {
    public Weather weather = new Weather();
    /** Seconds since the epoch. */
    public long timestamp;
    public ForecastTemp forecastTemp = new ForecastTemp();
    public DailyDate dailyDate = new DailyDate();

    public static class ForecastTemp {
        public float min;
        public float max;
    }

    /** The day's date as the provider writes it: long ("March 3"), short ("3/3") and the weekday. */
    public static class DailyDate {
        public String date_long;
        public String date_short;
        public String weekday;
    }
}
