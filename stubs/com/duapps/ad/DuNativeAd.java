// Stand-in for the DU Ad Platform's DuNativeAd: load() answers on the main thread, without network,
// with fields made from the placement id (pid); a pid of 0 or less answers onError. Views registered
// for interaction report clicks to the listener. destory() keeps the SDK's own spelling.
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DuNativeAd {
    private final int pid;
    private DuAdListener listener;
    private boolean loaded;
    private final List<View> registeredViews = new ArrayList<>();

    public DuNativeAd(Context context, int pid) {
        this.pid = pid;
    }

    public void setMobulaAdListener(DuAdListener listener) {
        this.listener = listener;
    }

    /**
     * This answers without any network request, only when the main looper next runs its posted
     * work, so a caller has to idle that looper before the listener hears back; the real SDK
     * fetches a served ad from its servers instead of making fixed fields from the pid.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = pid > 0;
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onAdLoaded(DuNativeAd.this);
                } else {
                    listener.onError(DuNativeAd.this, new AdError(1001, "No fill: invalid pid " + pid));
                }
            }
        });
    }

    private String baseUrl() {
        String server = System.getProperty("launcher.server");
        return (server != null && server.length() > 0 ? server + "/ads/" : "http://ads.invalid/") + "du-" + pid + "/";
    }

    public String getTitle() {
        return loaded ? "DU ad " + pid : null;
    }

    public String getShortDesc() {
        return loaded ? "Description of DU ad " + pid : null;
    }

    public String getCallToAction() {
        return loaded ? "Install" : null;
    }

    public String getIconUrl() {
        return loaded ? baseUrl() + "icon.png" : null;
    }

    public String getImageUrl() {
        return loaded ? baseUrl() + "cover.png" : null;
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregister();
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(DuNativeAd.this);
                }
            }
        };
        for (View v : clickableViews) {
            v.setOnClickListener(click);
            registeredViews.add(v);
        }
    }

    private void unregister() {
        for (View v : registeredViews) {
            v.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    public void destory() {
        unregister();
        listener = null;
        loaded = false;
    }
}
