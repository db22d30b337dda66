/*
 * Creates native ads from the DU and Facebook SDKs and wires MoPub privacy clicks, forwarding load
 * results to the small listener interfaces in this package. Placement ids, counts and a country
 * set sit in public static fields that callers read. loadDuNativeAd only builds the ad and
 * attaches its listener. loadFbNativeAd and loadFacebookNativeAdBean also start the load before
 * returning. An instance can serve as a Facebook interstitial listener whose callbacks only log.
 */
package com.zenrinor.launcher.theme.ad;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.util.ChargeSettings;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdsManager;
import com.mopub.common.UrlAction;
import com.mopub.common.UrlHandler;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.StaticNativeAd;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The InterstitialAdListener callbacks at the end of the class only log and never change state, so
 * any instance passed to an interstitial behaves the same.
 */
public class AdUtil implements InterstitialAdListener {
  /**
   * Within this class, adPlacementIdI is the placement of loadFbNativeAd, while H and R are passed
   * to ChargeSettings lookups in getAciValue and getSp2Value; the fields are mutable, so a
   * reassignment changes later calls.
   */
  public static String adPlacementIdA = "YOUR_PLACEMENT_ID_A";
  public static String adPlacementIdB = "YOUR_PLACEMENT_ID_B";
  public static String adPlacementIdC = "YOUR_PLACEMENT_ID_C";
  public static String adPlacementIdD = "YOUR_PLACEMENT_ID_D";
  public static String adPlacementIdE = "YOUR_PLACEMENT_ID_E";
  public static String adPlacementIdF = "YOUR_PLACEMENT_ID_F";
  public static String adPlacementIdG = "YOUR_PLACEMENT_ID_G";
  public static String adPlacementIdH = "YOUR_PLACEMENT_ID_H";
  public static String adPlacementIdI = "YOUR_PLACEMENT_ID_I";
  public static String adPlacementIdJ = "YOUR_PLACEMENT_ID_J";
  public static String adPlacementIdK = "YOUR_PLACEMENT_ID_K";
  public static String adPlacementIdL = "YOUR_PLACEMENT_ID_L";
  public static String adPlacementIdM = "YOUR_PLACEMENT_ID_M";
  public static String adPlacementIdN = "YOUR_PLACEMENT_ID_N";
  public static String adPlacementIdO = "YOUR_PLACEMENT_ID_O";
  public static String adPlacementIdP = "YOUR_PLACEMENT_ID_P";
  public static String adPlacementIdQ = "YOUR_PLACEMENT_ID_Q";
  public static String adPlacementIdR = "YOUR_PLACEMENT_ID_R";
  public static String adPlacementIdS = "YOUR_PLACEMENT_ID_S";

  // Smart lock screen

  /** The lock screen's DU native-ad placement id (a placeholder, like the other ids here). */
  public static int simpleLockerPid = 10001;

  // Tools: the cooler result page and the memory boost page
  public static String adPlacementId = "YOUR_PLACEMENT_ID_COOLER";
  public static String memoryCleanPlacementId = "YOUR_PLACEMENT_ID_MEMORY_CLEAN";

  // Theme store portal: the splash screen's native ads
  public static String portalFacebookPlacementId = "YOUR_PLACEMENT_ID_PORTAL";
  public static int portalDuPlacementId = 10002;
  // Lucky spin (GiftActivity): opened from the shortcut, or from the lock screen ("locker")
  public static String shortcutPlacementId = "YOUR_PLACEMENT_ID_GIFT_SHORTCUT";
  public static String lockerPlacementId = "YOUR_PLACEMENT_ID_GIFT_LOCKER";

  /**
   * Passed as the third constructor argument of NativeAdsManager in loadFbNativeAd.
   */
  public static int fbAdCount = 3;
  public static int adPreloadCount = 5;

  public static int requestCodeA = 146716;
  public static int requestCodeB = 146717;

  public static String adTypeBl = "bl";
  public static String adTypeSl = "sl";

  public static String duAppId = "YOUR_DU_APP_ID";

  /**
   * Entries are lower-case two-letter codes and HashSet lookups are case-sensitive, so a caller
   * has to lower-case a country code before checking membership; the reference is final, but the
   * set's contents can still be changed.
   */
  public static final Set<String> supportedCountries = new HashSet<String>();

  static {
    supportedCountries.addAll(
        Arrays.asList(new String[] { "au", "ca", "nz", "jp", "nl", "se", "kr", "de", "gb", "fr",
            "hk", "sg", "tw" }));
  }

  /**
   * The returned ad has only its listener attached here. Only a successful load reaches
   * loadListener; errors and clicks are just logged, so a failed load produces no callback at all.
   * loadListener must be non-null by the time an ad loads.
   */
  public static DuNativeAd loadDuNativeAd(Context context, int placementId,
      final DuNativeAdLoadListener loadListener) {
    Log.d("AdUtil", "initDuLockerNativeAd: ");
    DuAdListener adListener = new DuAdListener() {
      @Override
      public void onAdLoaded(DuNativeAd ad) {
        Log.d("AdUtil", "du onAdLoaded");
        loadListener.onDuNativeAdLoaded(ad);
      }

      @Override
      public void onError(DuNativeAd ad, AdError error) {
        Log.d("AdUtil", "du onError:" + error.getErrorMessage() + " code:" + error.getErrorCode());
      }

      @Override
      public void onClick(DuNativeAd ad) {
        Log.d("AdUtil", "du onClick");
      }
    };
    DuNativeAd nativeAd = new DuNativeAd(context, placementId);
    nativeAd.setMobulaAdListener(adListener);
    return nativeAd;
  }

  /**
   * Asks for up to fbAdCount ads for adPlacementIdI. The listener fires after loadAds, and the
   * returned manager is the object that holds the loaded ads once onNativeAdLoaded arrives.
   */
  public static NativeAdsManager loadFbNativeAd(Context context,
      final NativeAdStateListener listener) {
    NativeAdsManager nativeAd = new NativeAdsManager(context, adPlacementIdI,
        fbAdCount);
    nativeAd.setListener(new NativeAdsManager.Listener() {
      @Override
      public void onAdsLoaded() {
        Log.d("AdUtil", "onAdsLoaded: ");
        listener.onNativeAdLoaded();
      }

      @Override
      public void onAdError(com.facebook.ads.AdError adError) {
        Log.d("AdUtil", "onAdError: " + adError.getErrorMessage());
        listener.onNativeAdLoadedError();
      }
    });
    // The listener is set before loading starts, so no result can arrive without a receiver.
    nativeAd.loadAds();
    return nativeAd;
  }

  public static String getSp2Value(Context context) {
    return ChargeSettings.getString(context, "sp2", AdUtil.adPlacementIdR);
  }

  public static String getAciValue(Context context) {
    return ChargeSettings.getString(context, "aci", AdUtil.adPlacementIdH);
  }

  /**
   * On load, copies the title, body, call-to-action and the two image URLs into a new
   * FacebookNativeAdBean and passes it to listener. Error and click events reach listener only if
   * it also implements FacebookNativeAdClickListener; a plain FacebookNativeAdListener hears about
   * success alone.
   */
  public static void loadFacebookNativeAdBean(final Context context, String adPlacementId,
      final FacebookNativeAdListener listener) {
    // Registering a test device makes the Facebook SDK serve test ads to the matching device; this
    // runs again on every call.
    AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
    final com.facebook.ads.NativeAd adView = new com.facebook.ads.NativeAd(context, adPlacementId);
    adView.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded(Ad ad) {
        Log.d("AdUtil", "ad view onAdLoaded");
        // The callback belongs to this adView alone, so events for any other Ad instance are
        // ignored.
        if (ad != adView) {
          return;
        }
        String title = adView.getAdTitle();
        com.facebook.ads.NativeAd.Image coverImage = adView.getAdCoverImage();
        com.facebook.ads.NativeAd.Image icon = adView.getAdIcon();
        String callToESuffix = adView.getAdCallToAction();
        adView.getAdSocialContext();
        String description = adView.getAdBody();
        FacebookNativeAdBean adBean = new FacebookNativeAdBean();
        adBean.title = title;
        // Both images are dereferenced directly, so this path needs getAdCoverImage() and
        // getAdIcon() to return non-null.
        adBean.coverImgUrl = coverImage.getUrl();
        adBean.iconForAdUrl = icon.getUrl();
        adBean.textForAdBody = description;
        adBean.actionBtnText = callToESuffix;
        // The bean keeps the live SDK object next to the copied fields, so the caller can still
        // reach the ad itself.
        adBean.nativeAd = adView;
        Log.d("AdUtil", "onAdLoaded: " + adView.getAdChoicesLinkUrl());
        listener.onNativeAdLoaded(adBean);
      }

      @Override
      public void onError(Ad ad, com.facebook.ads.AdError adError) {
        Log.d("AdUtil", "ad view onCropError:" + adError.getErrorMessage());
        if (listener instanceof FacebookNativeAdClickListener) {
          ((FacebookNativeAdClickListener) listener).onNativeAdLoadError();
        }
      }

      @Override
      public void onAdClicked(Ad ad) {
        Log.d("AdUtil", "ad view onAdClicked");
        if (listener instanceof FacebookNativeAdClickListener) {
          ((FacebookNativeAdClickListener) listener).onNativeAdClick(ad);
        }
      }

      @Override
      public void onLoggingImpression(Ad ad) {
        Log.d("AdUtil", "onLoggingImpression: --->");
      }
    });
    adView.loadAd();
  }

  /**
   * A null view makes this a no-op. The cast runs when the listener is set rather than when it is
   * clicked, so a base ad that is not a StaticNativeAd throws right away.
   */
  public static void setPrivacyIconClickListener(View view, NativeAd mAd) {
    if (view == null) {
      return;
    }
    final StaticNativeAd staticNativeAd = (StaticNativeAd) mAd.getBaseNativeAd();
    view.setOnClickListener(new View.OnClickListener() {

      // Opens the privacy click-through URL through MoPub's UrlHandler with the listed actions;
      // any exception is swallowed, so a failed open leaves the click with no visible effect.
      public void onClick(View v) {
        try {
          UrlHandler handler =
              new UrlHandler.Builder().withSupportedUrlActions(UrlAction.IGNORE_ABOUT_SCHEME,
                  UrlAction.OPEN_NATIVE_BROWSER, UrlAction.OPEN_IN_APP_BROWSER,
                  UrlAction.HANDLE_SHARE_TWEET, UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
                  UrlAction.FOLLOW_DEEP_LINK).build();
          handler.handleUrl(v.getContext(),
              staticNativeAd.getPrivacyInformationIconClickThroughUrl());
        } catch (Exception ignored) {
          ;
        }
      }
    });
  }

  @Override
  public void onAdLoaded(Ad ad) {
    Log.d("AdUtil", "onAdLoaded: ");
  }

  @Override
  public void onInterstitialDismissed(Ad ad) {
    Log.d("AdUtil", "onInterstitialDismissed: ");
  }

  @Override
  public void onLoggingImpression(Ad ad) {
  }

  @Override
  public void onError(Ad ad, com.facebook.ads.AdError adError) {
    Log.d("AdUtil", "onCropError: ");
  }

  @Override
  public void onAdClicked(Ad ad) {
    Log.d("AdUtil", "onAdClicked: ");
  }

  @Override
  public void onInterstitialDisplayed(Ad ad) {
    Log.d("AdUtil", "onInterstitialDisplayed: ");

  }
}
