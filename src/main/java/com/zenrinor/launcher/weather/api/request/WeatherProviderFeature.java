/*
 * Base for provider features: keeps the request and configuration passed at construction so
 * subclasses can build their address in getURL, and accepts an attached list of key/value Param
 * entries through setParams.
 */
package com.zenrinor.launcher.weather.api.request;

import com.zenrinor.launcher.weather.api.WeatherConfig;

import java.util.List;

public abstract class WeatherProviderFeature {
    protected WeatherConfig config;
    private List<Param> params;
    protected WeatherRequest request;

    public static class Param {
        public String key;
        public String value;
    }

    /**
     * Each subclass decides how the request and config become the final address.
     */
    public abstract String getURL();

    public WeatherProviderFeature(WeatherRequest weatherRequest, WeatherConfig cfg) {
        this.request = weatherRequest;
        this.config = cfg;
    }

    public void setParams(List<Param> params) {
        this.params = params;
    }
}
