// Stand-in for the Mobvista SDK's MvNativeHandler: load() answers on the main thread, without network,
// with "ad_num" Campaigns made from the unit id; an empty unit id answers onAdLoadError. Views
// registered with registerView report clicks through onAdClick.
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the Mobvista SDK, load sends no request: it builds "ad_num" campaigns from the unit id,
 * defaulting to one. This stub never calls onLoggingImpression or onAdFramesLoaded.
 */
public class MvNativeHandler {
    private final Map<String, Object> properties;
    private NativeListener.NativeAdListener adListener;

    public MvNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                Object unit = properties.get("unit_id");
                String unitId = unit == null ? null : unit.toString();
                if (TextUtils.isEmpty(unitId)) {
                    adListener.onAdLoadError("unit id is empty");
                    return;
                }
                Object num = properties.get("ad_num");
                int count = num instanceof Integer ? (Integer) num : 1;
                String server = System.getProperty("launcher.server");
                String base = (server != null && server.length() > 0 ? server + "/ads/" : "http://ads.invalid/") + "mv-";
                List<Campaign> campaigns = new ArrayList<>();
                for (int i = 1; i <= count; i++) {
                    String key = unitId + "-" + i;
                    campaigns.add(new Campaign("Mobvista ad " + key, "Description of Mobvista ad " + key,
                            "Install", base + key + "/cover.png", base + key + "/icon.png"));
                }
                adListener.onAdLoaded(campaigns, 0);
            }
        });
    }

    public void registerView(View view, List<View> clickableViews, final Campaign campaign) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClick(campaign);
                }
            }
        };
        view.setOnClickListener(click);
        for (View v : clickableViews) {
            v.setOnClickListener(click);
        }
    }
}
