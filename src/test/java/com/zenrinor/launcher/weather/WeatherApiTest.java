/*
 * Calls the weather client directly against a StubServer and checks what reaches a listener. fetch
 * builds a client with the given unit system, ten days and the FR language, and requests current
 * conditions for a longitude and latitude. It then idles the main looper every 10 ms, at most 500
 * times, until the listener records either weather or an error. The first test compares the metric
 * and imperial answers for one place. The second asks for a place the server does not know, then
 * stops the server to reach the connection-error path.
 */
package com.zenrinor.launcher.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zenrinor.launcher.weather.api.WeatherClient;
import com.zenrinor.launcher.weather.api.WeatherClientDefault;
import com.zenrinor.launcher.weather.api.WeatherConfig;
import com.zenrinor.launcher.weather.api.exception.WeatherLibException;
import com.zenrinor.launcher.weather.api.model.CurrentWeather;
import com.zenrinor.launcher.weather.api.model.DayForecast;
import com.zenrinor.launcher.weather.api.provider.wunderground.WeatherUndergroundProviderType;
import com.zenrinor.launcher.weather.api.request.WeatherRequest;
import com.zenrinor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The weather provider (W1-W3, W5) against the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WeatherApiTest {
    private StubServer server;
    private Context context;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("launcher.server", server.baseUrl());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        System.clearProperty("launcher.server");
        server.stop();
    }

    /** What a listener got: the weather, or the error callback's name. */
    static class Result implements WeatherClient.WeatherEventListener {
        /**
         * Set by the success callback; it stays null when an error callback runs instead.
         */
        CurrentWeather weather;
        /**
         * Records which error callback ran. The polling loop in fetch stops as soon as this or
         * weather is set.
         */
        String error;

        @Override
        public void onWeatherRetrieved(CurrentWeather w) {
            weather = w;
        }

        @Override
        public void onWeatherError(WeatherLibException e) {
            error = "weather";
        }

        @Override
        public void onConnectionError(Throwable t) {
            error = "connection";
        }
    }

    /** Configured as WeatherModel.initClient does. */
    private Result fetch(WeatherConfig.UNIT_SYSTEM units, double lon, double lat) throws Exception {
        WeatherConfig config = new WeatherConfig();
        config.ApiKey = "YOUR_WUNDERGROUND_API_KEY";
        config.unitSystem = units;
        config.numDays = 10;
        config.lang = "FR";
        WeatherClient client = new WeatherClient.ClientBuilder().attach(context).config(config)
                .provider(new WeatherUndergroundProviderType()).httpClient(WeatherClientDefault.class).build();
        Result result = new Result();
        // WeatherRequest takes longitude before latitude, so the tests' 2.35, 48.86 is Paris.
        client.getCurrentCondition(new WeatherRequest(lon, lat), result);
        // The answer is delivered through the main looper, so the loop idles it while waiting.
        // After about 5 s both fields may still be null, which the callers' asserts then catch.
        for (int i = 0; i < 500 && result.weather == null && result.error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    @Test
    public void currentConditionsAndForecastComeInTheAskedUnit() throws Exception {
        CurrentWeather metric = fetch(WeatherConfig.UNIT_SYSTEM.M, 2.35, 48.86).weather;
        assertNotNull(metric);
        assertEquals("Paris", metric.weather.location.getCity());
        assertEquals("Europe/Paris", metric.weather.timeZone);
        assertEquals("°C", metric.units.tempUnit);
        // Ten forecast days match the numDays value set in fetch.
        assertEquals(10, metric.weather.forecast.getForecast().size());
        DayForecast today = metric.weather.forecast.getForecast(0);
        assertTrue(today.forecastTemp.min < today.forecastTemp.max);
        assertNotNull(metric.weather.currentCondition.getIcon());

        CurrentWeather imperial = fetch(WeatherConfig.UNIT_SYSTEM.I, 2.35, 48.86).weather;
        assertEquals("°F", imperial.units.tempUnit);
        assertTrue(imperial.weather.currentCondition.getVisibilityUnitIsMile());
        float max = imperial.weather.forecast.getForecast(0).forecastTemp.max;
        // both are rounded from one figure
        assertEquals(today.forecastTemp.max * 9 / 5 + 32, max, 1.5);
        // the asked language (FR) names the days
        assertEquals(today.dailyDate.weekday, imperial.weather.forecast.getForecast(0).dailyDate.weekday);
        assertTrue(today.dailyDate.weekday.matches("lundi|mardi|mercredi|jeudi|vendredi|samedi|dimanche"));
    }

    @Test
    public void anUnknownPlaceOrAFailedRequestReachesTheErrorCallbacks() throws Exception {
        // Longitude -30, latitude 0 lies at sea, and the answer there is expected to reach
        // onWeatherError.
        assertEquals("weather", fetch(WeatherConfig.UNIT_SYSTEM.M, -30.0, 0.0).error);
        // With the server stopped the request cannot connect, and the client reports this through
        // onConnectionError.
        server.stop();
        assertEquals("connection", fetch(WeatherConfig.UNIT_SYSTEM.M, 2.35, 48.86).error);
    }
}
