/*
 * Builds geocoding HTTP requests for the city search screen and passes the parsed results back
 * into SearchCityActivity. getExceptedCity adds the request from checkHasThisCity to the shared
 * Volley queue. The response listener turns the "results" array into display strings, short names
 * and coordinates and hands them to the activity's setters. Each reply carries a tag that must
 * match getCurrentSearchText, so late replies from earlier keystrokes cannot overwrite newer
 * results. A network error only shows the activity's no-network text.
 */
package com.zenrinor.launcher.weather.setting;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zenrinor.launcher.util.GeocodeRequest;
import com.zenrinor.launcher.util.GeocodeResponse;
import com.zenrinor.launcher.util.VolleyHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocaleUtils {

    private static final String TAG = "LocaleUtils";

    /**
     * The GET request sends the device locale as Accept-Language, for example "en-US" for English
     * in the US. searchText goes to GeocodeRequest together with the URL, and the tag read back
     * from the response is later compared with the activity's current search text.
     */
    private static JsonObjectRequest checkHasThisCity(final String searchText, String url,
                                                  final SearchCityActivity searchCityActivity) {

        final Map<String, String> mHeaders = new HashMap<String, String>() ;
        mHeaders.put("Accept-Language", Locale.getDefault().getLanguage() + "-"
                + Locale.getDefault().getCountry());
        mHeaders.put("User-Agent", "Android");
        // The request body is an empty JSON object because all query data is in the URL.
        JSONObject paramss = new JSONObject();
        GeocodeRequest addressRequest = new GeocodeRequest(
                Request.Method.GET, searchText, url, paramss,
                new Response.Listener<GeocodeResponse>() {
                    @Override
                    public void onResponse(GeocodeResponse response) {

                        JSONObject json = response.getJson();
                        String tag = response.getTag();
                        // Only responses for the text currently being searched update the list
                        if(!TextUtils.isEmpty(tag) &&
                                tag.equals(searchCityActivity.getCurrentSearchText())){
                            try {
                                JSONArray results = (JSONArray) json.get("results");
                                // These four arrays are parallel and indexed by result position.
                                // The activity later reads all of them with the tapped row's
                                // index, so their order must stay aligned.
                                String[] shorts = new String[results.length()];
                                String[] longs = new String[results.length()];
                                double[] lats = new double[results.length()];
                                double[] lngs = new double[results.length()];
                                for (int j = 0; j < results.length(); j++) {
                                    JSONObject result = (JSONObject) results.get(j);
                                    JSONArray address_components = (JSONArray) result
                                            .get("address_components");
                                    // The first address component's long_name becomes the short
                                    // city name that is stored when the user taps a row.
                                    JSONObject firstComponent = (JSONObject) address_components
                                            .get(0);
                                    shorts[j] = (String) firstComponent.get("long_name");
                                    JSONObject geometry = (JSONObject) result.get("geometry");
                                    JSONObject location = (JSONObject) geometry.get("location");
                                    StringBuffer sb = new StringBuffer();
                                    for (int i = 0; i < address_components.length() && i < 6; i++) {
                                        JSONObject component = address_components.getJSONObject(i);
                                        String name = component.getString("long_name");
                                        if (!TextUtils.isEmpty(name)) {
                                            sb.append(name);
                                            sb.append(",");
                                        }
                                    }
                                    // Coordinates may come back as whole numbers
                                    try {
                                        lats[j] = (Double) location.get("lat");
                                    } catch (ClassCastException e) {
                                        lats[j] = (Integer) location.get("lat");
                                    }
                                    try {
                                        lngs[j] = (Double) location.get("lng");
                                    } catch (ClassCastException e) {
                                        lngs[j] = (Integer) location.get("lng");
                                    }
                                    longs[j] = sb.substring(0, sb.length() - 1);
                                }
                                // Volley delivers responses on the main thread, so the rows,
                                // coordinates and short names are all replaced before any tap can
                                // read them.
                                searchCityActivity.setAdapterData(longs);
                                searchCityActivity.setGeocodes(lats, lngs);
                                searchCityActivity.setCities(shorts);
                                // Non-empty results hide the no-network text. Empty results are
                                // handled inside setAdapterData, which shows the no-such-city text
                                // instead.
                                if (longs.length != 0) {
                                    searchCityActivity.setTextViewVisible(false);
                                }
                                Log.e(TAG, "longcities.length="+longs.length);
                            } catch (JSONException e) {
                                Log.e(TAG, e.toString());
                            }
                        } else {
                            Log.d(TAG, "response content's tag not equal to current search, will " +
                                    "not update suggest");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // Any Volley failure, including a timeout, only shows the no-network text; the
                // list keeps its current rows.
                searchCityActivity.setTextViewVisible(true);
            }
        }){

            // Returns the headers map built above, so the locale and user agent go out with the
            // request.
            @Override
            public Map<String, String> getHeaders() {
                return mHeaders;
            }
        };

        return addressRequest;
    }

    /**
     * Each call adds one request to the app's Volley queue.
     */
    public static void getExceptedCity(Context context, final String searchText,
                                       String url, final SearchCityActivity searchCityActivity) {

        // Earlier requests are not cancelled when the text changes. Stale replies are instead
        // filtered out by tag in the response listener.
        VolleyHelper.getRequestQueue(context).add(checkHasThisCity(searchText,
                url,
                searchCityActivity));
    }
}
