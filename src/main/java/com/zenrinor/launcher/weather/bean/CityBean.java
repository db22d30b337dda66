/*
 * Mutable holder for a city name plus a flag marking whether it is obtained by location. The flag
 * starts false, and both values can change after construction.
 */
package com.zenrinor.launcher.weather.bean;

public class CityBean {
    private String name;
    private boolean isGetByLocation;

    public boolean isGetByLocation() {
        return isGetByLocation;
    }

    public void setGetByLocation(boolean getByLocation) {
        isGetByLocation = getByLocation;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CityBean(String name) {
        this.name = name;
    }


    public String getName() {
        return name;
    }
}
