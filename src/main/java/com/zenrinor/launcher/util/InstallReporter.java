/*
 * Reports an install to a stats endpoint with a GET request sent through VolleyHelper's request
 * queue. Nothing waits for the answer, and both the response and any error are ignored.
 */
package com.zenrinor.launcher.util;

import android.content.Context;

import com.zenrinor.launcher.LauncherUtils;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class InstallReporter {

    public static void reportInstall(Context context, String referrer) {
        RequestQueue queue = VolleyHelper.getRequestQueue(context);
        String reportParams = LauncherUtils.getReportParams(context);
        // When report params exist they come first and the referrer is joined with &; otherwise
        // the referrer starts the query. In both cases the welcome flag is added last, e.g. with
        // no params and referrer abc the query is referrer=abc&welcomeAgreed= followed by the
        // flag.
        String url;
        if (reportParams != null)
            url = "http://stats.appvendor.example/installed?" + reportParams + "&referrer=" + referrer;
        else
            url = "http://stats.appvendor.example/installed?" + "referrer=" + referrer;
        url += "&welcomeAgreed=" + LauncherUtils.getWelcomeAgreed(context);
        StringRequest request = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //ignore
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //ignore
            }
        });
        queue.add(request);
    }
}
