package com.zenrinor.launcher.weather.api;

import android.content.Context;

import com.zenrinor.launcher.weather.api.exception.WeatherLibException;
import com.zenrinor.launcher.weather.api.model.CurrentWeather;
import com.zenrinor.launcher.weather.api.provider.IProviderType;
import com.zenrinor.launcher.weather.api.provider.IWeatherProvider;
import com.zenrinor.launcher.weather.api.request.WeatherRequest;

/**
 * Asks a weather provider for a place's weather and reports to a listener. Built by ClientBuilder
 * from a client class (the HTTP side) and a provider type (the URLs and the reply's format).
 */
public abstract class WeatherClient {
    protected Context context;
    protected WeatherConfig config;
    protected IWeatherProvider provider;

    public void init(Context context) {
        this.context = context;
    }

    public void updateWeatherConfig(WeatherConfig config) {
        this.config = config;
        provider.setConfig(config);
    }

    /** One request: current conditions, forecast, hours, alerts and time zone of the place. */
    public abstract void getCurrentCondition(WeatherRequest request, WeatherEventListener listener);

    public interface WeatherEventListener {
        void onWeatherRetrieved(CurrentWeather weather);

        /** The provider answered with an error, or with a reply that won't parse. */
        void onWeatherError(WeatherLibException exception);

        /** No answer: the request failed. */
        void onConnectionError(Throwable t);
    }

    public static final class ClientBuilder {
        private Context context;
        private WeatherConfig config;
        private IProviderType providerType;
        private Class<? extends WeatherClient> clientClass;

        public ClientBuilder attach(Context context) {
            this.context = context;
            return this;
        }

        public ClientBuilder config(WeatherConfig config) {
            this.config = config;
            return this;
        }

        public ClientBuilder provider(IProviderType providerType) {
            this.providerType = providerType;
            return this;
        }

        public ClientBuilder httpClient(Class<? extends WeatherClient> clientClass) {
            this.clientClass = clientClass;
            return this;
        }

        /** The provider class is named by the provider type and made by reflection. */
        public WeatherClient build() throws WeatherLibException {
            try {
                WeatherClient client = clientClass.newInstance();
                client.init(context);
                client.provider = (IWeatherProvider) Class.forName(providerType.getProviderClass()).newInstance();
                client.updateWeatherConfig(config);
                return client;
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new WeatherLibException(e);
            }
        }
    }
}
