package com.zenrinor.launcher.weather.api.exception;

/** A weather answer that could not be had or read: the provider's error, or a reply that won't parse. */
public class WeatherLibException extends Exception {
    public WeatherLibException(String message) {
        super(message);
    }

    public WeatherLibException(Throwable cause) {
        super(cause);
    }
}
