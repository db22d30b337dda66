package com.zenrinor.launcher.weather;

/**
 * Registered through WeatherModel.addOnCityListChangedListener.
 */
public interface OnCityListChangedListener {
    // Called when a new city is added to the list.
    public void onCityAdded();

    // Called when a city is removed from the list.
    public void onCityRemoved(int position);
}
