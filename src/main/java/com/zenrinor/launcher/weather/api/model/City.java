/*
 * Holds one place: its id and name sit behind accessors and its coordinates are public fields.
 * CityBuilder fills all of them in one chain.
 */
package com.zenrinor.launcher.weather.api.model;

/** A place the weather is asked for. lat/lon -1000 means it has no fix yet. */
public class City {
    private String id;
    private String name;
    public double lat;
    public double lon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static class CityBuilder {
        /**
         * build returns this same instance, so a builder call made after build changes the City
         * already handed out.
         */
        private final City city = new City();

        public CityBuilder id(String id) {
            city.id = id;
            return this;
        }

        public CityBuilder name(String name) {
            city.name = name;
            return this;
        }

        /** Longitude first. */
        public CityBuilder geoCoord(double lon, double lat) {
            // Assigned in parameter order, lon then lat, so passing (lat, lon) silently swaps the
            // coordinates.
            city.lon = lon;
            city.lat = lat;
            return this;
        }

        public City build() {
            return city;
        }
    }
}
