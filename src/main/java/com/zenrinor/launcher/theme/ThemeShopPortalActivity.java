/*
 * Full-screen splash, shown even over the lock screen, that fades in a logo and the app name while
 * a native ad loads, then either shows the ad or moves straight on to the online store. The
 * Facebook native ad is requested first, and the DU ad only when that request reports an error;
 * the load callbacks set flags that the animation-end listener reads. The screen leaves for the
 * store at most once, guarded by navigating, through one of four triggers: the close button, back
 * after an ad is shown, returning from a clicked ad, or the animation ending with no ad. onDestroy
 * releases both ads and drops pending handler posts.
 */
package com.zenrinor.launcher.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.ad.AdUtil;
import com.zenrinor.launcher.theme.ad.FacebookNativeAdLoader;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class ThemeShopPortalActivity extends AppCompatActivity {

    /**
     * Set only when an ad had loaded by the end of the intro; until then back presses are ignored.
     */
    private boolean adReady;
    DuNativeAd duNativeAd;
    private NativeAd fbNativeAd;
    private boolean duAdLoaded;
    private boolean fbAdLoaded;
    /**
     * Set by either ad's click callback; onResume reads it so that coming back from the ad
     * continues to the store.
     */
    private boolean adClicked;
    private boolean animationDone;
    /**
     * Guards openOnlineShop so the store is started and this screen finished at most once,
     * whichever trigger fires first.
     */
    private boolean navigating;

    private Handler handler = new Handler();
    /**
     * Starts ThemeOnlineActivity as a new, cleared task, then finishes this screen one second
     * later through the same handler; onDestroy removes any such pending finish.
     */
    private Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(ThemeShopPortalActivity.this, ThemeOnlineActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        }
    };

    private View logoView;
    private View appNameView;

    private void setWindowFlags() {
        // FLAG_SHOW_WHEN_LOCKED and FLAG_DISMISS_KEYGUARD let the splash appear over the keyguard,
        // and FLAG_FULLSCREEN hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Fills the shared ad layout from a DU ad. The MediaView is hidden, and the ad image goes into
     * its own ImageView through Glide. Title, summary, action, icon and image are all registered
     * as clickable. Returns early when there is no ad or the activity is finishing.
     */
    private void bindDuAd(DuNativeAd ad) {
        Log.d("SplashActivity", "bindAdView: " + ad);
        if (ad == null || isFinishing()) {
            return;
        }
        try {
            View adContainer = findViewById(R.id.splash_ad_layout);
            TextView titleTv = (TextView) findViewById(R.id.native_ad_title);
            TextView contentTv = (TextView) findViewById(R.id.native_ad_summary);
            TextView btnTv = (TextView) findViewById(R.id.native_ad_action);
            ImageView iconIv = (ImageView) findViewById(R.id.native_ad_icon);
            final ImageView adImgIv = (ImageView) findViewById(R.id.ad_image);
            adImgIv.setVisibility(View.VISIBLE);
            final MediaView mediaView = (MediaView) adContainer.findViewWithTag("native_media_view");

            titleTv.setText(ad.getTitle());
            contentTv.setText(ad.getShortDesc());
            btnTv.setText(ad.getCallToAction());

            mediaView.setVisibility(View.GONE);
            Glide.with(getApplicationContext()).load(ad.getIconUrl()).into(iconIv);
            Glide.with(getApplicationContext()).load(ad.getImageUrl()).into(adImgIv);

            adContainer.setVisibility(View.VISIBLE);
            final List<View> clickableViews = new ArrayList<>();
            clickableViews.add(titleTv);
            clickableViews.add(btnTv);
            clickableViews.add(contentTv);
            clickableViews.add(iconIv);
            clickableViews.add(adImgIv);
            duNativeAd.registerViewForInteraction(adContainer, clickableViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the same layout from a Facebook ad: its AdChoices badge goes into ad_choice_layout,
     * the MediaView renders the ad's own media, and only the call-to-action text is registered as
     * clickable.
     */
    private void bindFacebookAd(NativeAd ad) {
        Log.d("SplashActivity", "bindAdView: " + ad);
        if (ad == null || isFinishing()) {
            return;
        }
        try {
            View adContainer = findViewById(R.id.splash_ad_layout);
            TextView titleTv = (TextView) findViewById(R.id.native_ad_title);
            TextView contentTv = (TextView) findViewById(R.id.native_ad_summary);
            TextView btnTv = (TextView) findViewById(R.id.native_ad_action);
            ImageView iconIv = (ImageView) findViewById(R.id.native_ad_icon);
            MediaView mediaView = (MediaView) adContainer.findViewWithTag("native_media_view");

            LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choice_layout);
            AdChoicesView adChoicesView = new AdChoicesView(this, ad, true);
            adChoicesContainer.addView(adChoicesView);

            titleTv.setText(ad.getAdTitle());
            contentTv.setText(ad.getAdBody());
            btnTv.setText(ad.getAdCallToAction());

            mediaView.setNativeAd(ad);
            Glide.with(getApplicationContext()).load(ad.getAdIcon().getUrl()).into(iconIv);

            adContainer.setVisibility(View.VISIBLE);
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(btnTv);
            ad.registerViewForInteraction(adContainer, clickableViews);
            adContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the Facebook loader is started here; DU is requested solely from its error callback.
     */
    private void loadAds() {
        FacebookNativeAdLoader.getInstance().init(getApplicationContext());
        FacebookNativeAdLoader.getInstance().loadAd(AdUtil.portalFacebookPlacementId, new FacebookNativeAdLoader.NativeAdListener() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                // Only stores the ad; the animation-end listener shows it later, not this
                // callback.
                fbAdLoaded = true;
                fbNativeAd = ad;
            }

            @Override
            public void onAdError() {
                loadDuNativeAd();
            }

            @Override
            public void onAdClicked(NativeAd ad) {
                adClicked = true;
            }
        });
    }

    private void loadDuNativeAd() {
        duNativeAd = new DuNativeAd(this, AdUtil.portalDuPlacementId);

        if (duNativeAd != null) {
            duNativeAd.setMobulaAdListener(new DuAdListener() {
                @Override
                public void onAdLoaded(DuNativeAd duNativeAd) {
                    Log.d("SplashActivity", "onAdLoaded : " + duNativeAd.getTitle());
                    duAdLoaded = true;
                }

                @Override
                public void onError(DuNativeAd duNativeAd, AdError error) {
                    // A DU failure only logs; with neither loaded flag set, the end of the intro
                    // sends the user on to the store.
                    Log.d("SplashActivity", "onError : " + error.getErrorMessage());
                }

                @Override
                public void onClick(DuNativeAd duNativeAd) {
                    adClicked = true;
                }
            });

            duNativeAd.load();
        }
    }

    /**
     * The logo fades in over 1200 ms. Because playSequentially chains the two animators, the app
     * name then fades in after an 80 ms delay over 800 ms, so the intro ends about 2080 ms after
     * it starts. Whichever ads have loaded by then decide what happens next.
     */
    private void playIntroAnimation() {
        ObjectAnimator logoA = ObjectAnimator.ofFloat(logoView, "alpha", 0, 1f);
        logoA.setDuration(1200);
        ObjectAnimator appNameA = ObjectAnimator.ofFloat(appNameView, "alpha", 0, 1f);
        appNameA.setDuration(800);
        appNameA.setStartDelay(80);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                animationDone = true;
                // An ad that has not loaded by this point is never shown, because the shop opens
                // and this screen finishes.
                if (!fbAdLoaded && !duAdLoaded) {
                    openOnlineShop();
                } else {
                    adReady = true;

                    // Facebook is checked first, so its ad is the one bound when both flags are
                    // set.
                    if(fbAdLoaded) {
                        bindFacebookAd(fbNativeAd);
                    } else if(duAdLoaded) {
                        bindDuAd(duNativeAd);
                    }
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                logoView.setVisibility(View.VISIBLE);
                appNameView.setVisibility(View.VISIBLE);
                // Alpha is reset to 0 at the same moment the views become visible, so the fade
                // begins from invisible.
                logoView.setAlpha(0);
                appNameView.setAlpha(0);
            }
        });
        animatorSet.playSequentially(logoA,
                appNameA);
        animatorSet.start();
    }

    private void openOnlineShop() {
        if(!navigating) {
            navigating = true;
            // The page the caller asked for: "wallPaper" opens the wallpapers, anything else the themes.
            startActivity(new Intent(this, "wallPaper".equals(getIntent().getStringExtra("start_key"))
                    ? WallpaperOnlineActivity.class : ThemeOnlineActivity.class));
            finish();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The intro starts once the window is attached, after onCreate has found logoView and
        // appNameView.
        playIntroAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back never simply closes the splash; once an ad is showing, it
        // skips ahead to the store instead.
        if(adReady) openOnlineShop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowFlags();
        setContentView(R.layout.activity_splash);

        logoView = findViewById(R.id.logo);
        appNameView = findViewById(R.id.app_name);

        findViewById(R.id.ad_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOnlineShop();
            }
        });

        loadAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FacebookNativeAdLoader.getInstance().releaseAd();
        if(duNativeAd != null) duNativeAd.destory();
        // Drops the delayed finish posted by launchRunnable, and any other pending post, so none
        // of them runs after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Zero enter and exit animations suppress the window transition that caused this pause.
        overridePendingTransition(0,0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning here after a click on either ad moves on to the store.
        if(adClicked) openOnlineShop();
    }
}
