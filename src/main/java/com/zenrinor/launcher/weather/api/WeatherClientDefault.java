/*
 * Fetches one weather answer through the app's Volley queue. The provider builds the URL and later
 * parses the reply string, and the outcome reaches the listener through one of its three
 * callbacks. The client's context and provider must be set first, as ClientBuilder.build does.
 */
package com.zenrinor.launcher.weather.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenrinor.launcher.util.VolleyHelper;
import com.zenrinor.launcher.weather.api.exception.WeatherLibException;
import com.zenrinor.launcher.weather.api.request.WeatherRequest;

/** The Volley client: the request goes on the app's queue, the reply is read by the provider. */
public class WeatherClientDefault extends WeatherClient {

    @Override
    public void getCurrentCondition(WeatherRequest request, final WeatherEventListener listener) {
        // This runs on the calling thread, so a runtime exception from building the URL, such as
        // the provider's ApiKeyRequiredException, reaches the caller, not the listener.
        String url = provider.getQueryCurrentWeatherURL(request);
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                try {
                    listener.onWeatherRetrieved(provider.getCurrentCondition(data));
                } catch (WeatherLibException e) {
                    listener.onWeatherError(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onConnectionError(error);
            }
        });
        VolleyHelper.getRequestQueue(context).add(stringRequest);
    }
}
