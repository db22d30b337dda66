package com.zenrinor.launcher.util;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A JSON request whose reply reaches the listener with the request's tag, so a caller that sends one
 * request per typed text can tell which text a reply answers.
 */
public class GeocodeRequest extends JsonObjectRequest {

    public GeocodeRequest(int method, final String tag, String url, JSONObject params,
            final Response.Listener<GeocodeResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onResponse(new GeocodeResponse(response, tag));
            }
        }, errorListener);
        setTag(tag);
    }
}
