/*
 * Contract for turning a raw response string into a typed result T, reporting failure with
 * WeatherLibException.
 */
package com.zenrinor.launcher.weather.api.response;

import com.zenrinor.launcher.weather.api.exception.WeatherLibException;

public abstract class GenericResponseParser<T> {
    public abstract T parseData(String str) throws WeatherLibException;
}
