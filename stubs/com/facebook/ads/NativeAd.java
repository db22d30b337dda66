// Stand-in for Facebook Audience Network's NativeAd: loadAd() answers on the main thread, without
// network, with fields made from the placement id; an empty placement id answers onError.
// Views registered for interaction report clicks to the AdListener.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Audience Network SDK, which fetches ads from its servers, loadAd never touches the
 * network: the title, body, social context and image URLs are built from the key and are null
 * until a load succeeds or the manager marks the ad loaded.
 */
public class NativeAd implements Ad {

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String placementId;
    private final String key;
    private AdListener adListener;
    private boolean loaded;
    private final List<View> registeredViews = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        this(context, placementId, placementId);
    }

    NativeAd(Context context, String placementId, String key) {
        this.placementId = placementId;
        this.key = key;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (TextUtils.isEmpty(placementId)) {
                    loaded = false;
                    if (listener != null) {
                        listener.onError(NativeAd.this, new AdError("No fill: empty placement id"));
                    }
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    void markLoaded() {
        loaded = true;
    }

    private String field(String value) {
        return loaded ? value : null;
    }

    private Image image(String name) {
        return loaded ? new Image(AdSettings.imageBaseUrl() + Uri.encode(key) + "/" + name) : null;
    }

    public String getAdTitle() {
        return field("Ad " + key);
    }

    public String getAdBody() {
        return field("Body of ad " + key);
    }

    public String getAdSocialContext() {
        return field("Liked by people near " + key);
    }

    public String getAdCallToAction() {
        return field("Install");
    }

    public Image getAdIcon() {
        return image("icon.png");
    }

    public Image getAdCoverImage() {
        return image("cover.png");
    }

    public Image getAdChoicesIcon() {
        return image("adchoices.png");
    }

    public String getAdChoicesLinkUrl() {
        return field(AdSettings.imageBaseUrl() + Uri.encode(key) + "/adchoices");
    }

    /**
     * Clicks on registered views reach onAdClicked. This stub never calls onLoggingImpression,
     * whereas the SDK reports an impression when a registered view is shown.
     */
    public void registerViewForInteraction(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        registerViewForInteraction(view, views);
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked(NativeAd.this);
                }
            }
        };
        for (View v : clickableViews) {
            v.setOnClickListener(click);
            registeredViews.add(v);
        }
    }

    public void unregisterView() {
        for (View v : registeredViews) {
            v.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    @Override
    public void destroy() {
        unregisterView();
        adListener = null;
        loaded = false;
    }

    public static void downloadAndDisplayImage(final Image image, final ImageView imageView) {
        if (image == null || imageView == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(image.getUrl()).openConnection();
                    InputStream in = conn.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    conn.disconnect();
                    if (bitmap != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    // No image: the view stays as it is.
                }
            }
        }).start();
    }
}
