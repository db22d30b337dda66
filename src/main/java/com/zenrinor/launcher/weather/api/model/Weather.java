/*
 * Holds one set of weather figures, used both for a place's current answer and for each forecast
 * day or hour, where only some fields get filled. The nested Location, CurrentCondition,
 * Temperature and Wind objects are created along with each Weather, so a parser can set values
 * straight away without null checks. forecast and weatherHourForecast start null until a parser
 * assigns them, as the provider does for the current answer.
 */
package com.zenrinor.launcher.weather.api.model;

/** Conditions at one place and time, with (in a current answer) its time zone, forecast and hours. */
public class Weather {
    public Location location = new Location();
    public CurrentCondition currentCondition = new CurrentCondition();
    public Temperature temperature = new Temperature();
    public Wind wind = new Wind();
    /** A TimeZone id, e.g. "Europe/Paris", and its short name, e.g. "CET". */
    public String timeZone;
    public String timeZoneShort;
    public WeatherForecast forecast;
    public WeatherHourForecast weatherHourForecast;

    public static class Location {
        private String city;

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }

    public static class CurrentCondition {
        /**
         * An icon name as the provider gives it; a night icon keeps its nt_ prefix, for example
         * nt_clear.
         */
        private String icon;
        private String descr;
        /**
         * The float fields default to 0 when a parser never sets them, so a real 0 cannot be told
         * apart from a missing figure.
         */
        private float feelsLike;
        private float humidity;
        private float uv;
        private float visibility;
        private float dewPoint;
        /**
         * True when visibility is in miles. The provider sets it from the unit system it read the
         * figure with, so the figure can be labelled without the config.
         */
        private boolean visibilityUnitIsMile;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getDescr() {
            return descr;
        }

        public void setDescr(String descr) {
            this.descr = descr;
        }

        public float getFeelsLike() {
            return feelsLike;
        }

        public void setFeelsLike(float feelsLike) {
            this.feelsLike = feelsLike;
        }

        public float getHumidity() {
            return humidity;
        }

        public void setHumidity(float humidity) {
            this.humidity = humidity;
        }

        public float getUV() {
            return uv;
        }

        public void setUV(float uv) {
            this.uv = uv;
        }

        public float getVisibility() {
            return visibility;
        }

        public void setVisibility(float visibility) {
            this.visibility = visibility;
        }

        public float getDewPoint() {
            return dewPoint;
        }

        public void setDewPoint(float dewPoint) {
            this.dewPoint = dewPoint;
        }

        public boolean getVisibilityUnitIsMile() {
            return visibilityUnitIsMile;
        }

        public void setVisibilityUnitIsMile(boolean mile) {
            this.visibilityUnitIsMile = mile;
        }
    }

    public static class Temperature {
        /**
         * The value is in the config's unit system and carries no unit of its own; the enclosing
         * answer's units name it.
         */
        private float temp;

        public float getTemp() {
            return temp;
        }

        public void setTemp(float temp) {
            this.temp = temp;
        }
    }

    public static class Wind {
        private float speed;

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }
    }
}
