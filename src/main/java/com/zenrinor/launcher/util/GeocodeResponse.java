package com.zenrinor.launcher.util;

import org.json.JSONObject;

/** A geocoding reply with the tag of its request (the text that was looked up). */
public class GeocodeResponse {
    private final JSONObject json;
    private final String tag;

    public GeocodeResponse(JSONObject json, String tag) {
        this.json = json;
        this.tag = tag;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getTag() {
        return tag;
    }
}
