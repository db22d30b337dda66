package com.zenrinor.launcher.weather.api.exception;

/** The provider's URL needs an API key and the config has none. */
public class ApiKeyRequiredException extends RuntimeException {
    public ApiKeyRequiredException() {
        super("API key required");
    }
}
