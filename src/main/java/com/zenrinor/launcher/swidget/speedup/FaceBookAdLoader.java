/*
 * Loads one native ad, on about 80% of calls, and turns it into a FaceBookAds object handed to a
 * callback. loadFaceBookAdInfo resets the static mInfoAds, cancels pending image downloads and
 * starts the ad load. onAdLoaded copies the text fields and starts two Volley image requests in
 * parallel. Each image listener scales its bitmap, stores it in mInfoAds and checks whether the
 * other image is present. Whichever image arrives second sends a copy to the callback, and
 * isSendAdData keeps that to once per load.
 */
package com.zenrinor.launcher.swidget.speedup;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.util.Log;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.swidget.speedup.beans.FaceBookAds;
import com.zenrinor.launcher.theme.ad.AdUtil;
import com.zenrinor.launcher.util.VolleyHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

public class FaceBookAdLoader {
    private static final String TAG = "FaceBookAdLoader";
    /**
     * Static, so every loader instance shares one ad object, and a new load in any instance
     * replaces it for all.
     */
    private static FaceBookAds mInfoAds = null;
    private LoadAdInfoCallback mLoaderCallBack;
    private int mFbAdIconSize;
    private int mFbAdCoverImageWidth;
    private int mFbAdCoverImageHeight;
    /**
     * Guards against a second loadSuccess for the same load; reset only by loadFaceBookAdInfo.
     */
    private boolean isSendAdData = false;


    public interface LoadAdInfoCallback {
        void loadSuccess(FaceBookAds info);
    }

    /**
     * Target pixel sizes are read once here and used to crop every downloaded image; the callback
     * may be null, because each delivery checks it first.
     */
    public FaceBookAdLoader(LoadAdInfoCallback callback) {
        this.mLoaderCallBack = callback;
        mFbAdIconSize = LauncherApp.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.speedup_detail_ad_icon_size);
        mFbAdCoverImageWidth = LauncherApp.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.speedup_detail_ad_cover_width);
        mFbAdCoverImageHeight = LauncherApp.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.speedup_detail_ad_cover_height);
    }

    private void cancelLastRequest() {
        // Every image request is tagged with the constant TAG, so this drops pending downloads
        // from any instance, not only this one.
        VolleyHelper.cancelRequests(TAG, null);
    }

    /**
     * Downloads the cover and sends the ad once the icon is also present; a failed download is
     * only logged, so that load never reaches the callback.
     */
    private void loadCoverImage(String coverImageUrl) {
        if (coverImageUrl == null) {
            return;
        }
        ImageRequest imageRequest = new ImageRequest(coverImageUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap entry) {
                if (entry != null) {
                    // Volley's 0,0 size limits decode at full size, then extractThumbnail crops
                    // and scales to the cover dimensions, recycling the decoded input.
                    entry = ThumbnailUtils.extractThumbnail(entry, mFbAdCoverImageWidth, mFbAdCoverImageHeight,
                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    if (entry != null) {
                        Log.d(TAG, "onResponse : load cover image success!");
                        mInfoAds.coverImage = entry;
                        // The callback fires only when the icon has already arrived; otherwise the
                        // icon listener delivers it later.
                        if (mInfoAds.adIcon != null) {
                            if (!isSendAdData) {
                                if (mLoaderCallBack != null) {
                                    isSendAdData = true;
                                    // Sets the flag before the call and passes mInfoAds.copy()
                                    // rather than the shared object that later loads overwrite.
                                    mLoaderCallBack.loadSuccess(mInfoAds.copy());
                                }
                            }
                        }
                    }
                }
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse :" + error);
            }
        });
        imageRequest.setTag(TAG);
        VolleyHelper.getInstance(LauncherApp.getInstance().getContext()).addToRequestQueue(imageRequest);

    }

    /**
     * Mirrors loadCoverImage but squares the bitmap to mFbAdIconSize and waits for the cover
     * instead.
     */
    private void loadIconImage(String iconImageUrl) {
        if (iconImageUrl == null) {
            return;
        }
        ImageRequest imageRequest = new ImageRequest(iconImageUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap entry) {
                if (entry != null) {
                    entry = ThumbnailUtils.extractThumbnail(entry, mFbAdIconSize, mFbAdIconSize,
                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    if (entry != null) {
                        Log.d(TAG, "onResponse : load icon image success!");
                        mInfoAds.adIcon = entry;
                        if (mInfoAds.coverImage != null) {
                            if (!isSendAdData) {
                                if (mLoaderCallBack != null) {
                                    isSendAdData = true;
                                    mLoaderCallBack.loadSuccess(mInfoAds.copy());
                                }
                            }
                        }
                    }
                }
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse :" + error);
            }
        });
        imageRequest.setTag(TAG);
        VolleyHelper.getInstance(LauncherApp.getInstance().getContext().getApplicationContext()).addToRequestQueue(imageRequest);
    }

    /**
     * Null until a loadFaceBookAdInfo call has passed its chance check and created the ad data.
     * Returns a copy so callers cannot change the shared object.
     */
    public FaceBookAds getAds() {
        return mInfoAds == null ? null : mInfoAds.copy();
    }


    /**
     * The order matters: the shared object and flag are reset before any request, so stale image
     * responses cannot complete the new ad. If the chance check fails, the previous ad and its
     * pending requests stay untouched.
     */
    public void loadFaceBookAdInfo() {
        // only loads with a probability of 0.8
        if (!LauncherUtils.hitProbability(0.8)) {
            return;
        }
        mInfoAds = new FaceBookAds();
        isSendAdData = false;
        cancelLastRequest();
        final NativeAd nativeAd = new NativeAd(LauncherApp.getInstance().getContext(), AdUtil.adPlacementIdD);
        // Storing the ad here lets its listener tell whether a later call has replaced it.
        mInfoAds.nativeAd = nativeAd;
        Log.d(TAG, "loadFaceBookAdInfo : start load Ads");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "ad view onAdLoaded");
                // Ignores callbacks for any ad other than the one created by this call, or once a
                // later call has replaced the shared ad.
                if (ad != nativeAd || mInfoAds.nativeAd != nativeAd) {
                    return;
                }
                String title = nativeAd.getAdTitle();
                NativeAd.Image coverImage = nativeAd.getAdCoverImage();
                NativeAd.Image icon = nativeAd.getAdIcon();
                String actionText = nativeAd.getAdCallToAction();
                String socialContext = nativeAd.getAdSocialContext();
                String body = nativeAd.getAdBody();

                // The social context is optional and may reach subTitle as null; a missing
                // required field drops the ad without any callback.
                if (title == null || coverImage == null || icon == null || actionText == null || body == null) {
                    return;
                }
                mInfoAds.btnActionText = actionText;
                mInfoAds.title = title;
                mInfoAds.subTitle = socialContext;
                mInfoAds.desc = body;

                // Both downloads run at once, and either may finish first.
                loadCoverImage(coverImage.getUrl());
                loadIconImage(icon.getUrl());
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Load errors are only logged, so the caller gets no callback for a failed load.
                Log.d(TAG, "ad view onCropError:" + error.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "ad view onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }
}
