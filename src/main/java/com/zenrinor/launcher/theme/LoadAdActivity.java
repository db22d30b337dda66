/*
 * Shows a full-screen native ad with a skip label that counts down from six seconds. onCreate
 * reads start_key from the launching intent. initViews then binds the views and starts the ad
 * request, and startCountdown schedules the first tick on the shared handler. When the ad loads,
 * its title, cover, icon, body and call-to-action fill fbLayout, which is registered for ad
 * clicks. A click stops the countdown and sets adClicked, so the next onResume calls goToNext and
 * finishes; otherwise reaching zero or tapping the skip label calls goToNext with startKey.
 */
package com.zenrinor.launcher.theme;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.ad.AdUtil;
import com.zenrinor.launcher.theme.ad.FacebookNativeAdClickListener;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.view.BorderTransformation;

public class LoadAdActivity extends AppCompatActivity {
    private RelativeLayout fbLayout;

    private TextView remainTimeView;

    private TextView adTitleView;
    private ImageView tagView;
    private ImageView topCoverImage;
    private ImageView bottomCoverImage;
    private ImageView fbIconView;
    private TextView adBodyView;
    private TextView adActionView;

    /**
     * Seconds left on the skip label. Each tick decrements it after showing it, so it ends at -1
     * once goToNext has been called.
     */
    private int countdown = 6;
    private String skipAdText;

    private Handler handler = new Handler();
    /**
     * Always the tick that is still queued, because each tick creates and posts a new Runnable.
     * removeCallbacks on this field is enough, since earlier ticks have already run.
     */
    private Runnable countdownRunnable;
    private String startKey;

    /**
     * Set by the ad click callback and read in onResume, which runs when the user comes back from
     * wherever the click led.
     */
    private boolean adClicked = false;

    private void initViews() {
        remainTimeView = (TextView) findViewById(R.id.remain_time_tv);
        remainTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNext(startKey);
            }
        });

        // Read once here so each tick can append it to the number.
        skipAdText = getString(R.string.skip_ad_string);

        bottomCoverImage = (ImageView) findViewById(R.id.bottom_cover_img);
        topCoverImage = (ImageView) findViewById(R.id.top_cover_img);
        adTitleView = (TextView) findViewById(R.id.ad_title);
        fbIconView = (ImageView) findViewById(R.id.fb_icon);
        adBodyView = (TextView) findViewById(R.id.ad_body);
        fbLayout = (RelativeLayout) findViewById(R.id.fb_layout);
        adActionView = (TextView) findViewById(R.id.ad_action);
        tagView = (ImageView) findViewById(R.id.tag);

        // Called only after every view is bound, because the load callback writes into all of
        // them.
        loadNativeAd();
    }

    private void goToNext(String key) {
    }

    /**
     * Requests a native ad for the adPlacementIdJ placement; the results arrive through the
     * listener callbacks below.
     */
    private void loadNativeAd() {
        AdUtil.loadFacebookNativeAdBean(this, AdUtil.adPlacementIdJ, new FacebookNativeAdClickListener() {
            @Override
            public void onNativeAdLoaded(FacebookNativeAdBean nativeAdBean) {
                // fbLayout becomes visible only once an ad is available.
                fbLayout.setVisibility(View.VISIBLE);
                String title = nativeAdBean.title;
                String coverImage = nativeAdBean.coverImgUrl;
                String iconForAd = nativeAdBean.iconForAdUrl;
                String bodyText = nativeAdBean.textForAdBody;
                adTitleView.setText(title);
                //load cover image
                Glide.with(getApplicationContext()).load(coverImage).into(topCoverImage);
                // The same cover URL fills both the top and the bottom image views.
                Glide.with(getApplicationContext()).load(coverImage).into(bottomCoverImage);
                //load tag image
                Glide.with(getApplicationContext()).load(nativeAdBean.nativeAd.getAdChoicesIcon().getUrl())
                        .into(tagView);

                //load icon for ad
                Glide.with(getApplicationContext()).load(iconForAd)
                        .transform(new BitmapTransformation[]{new BorderTransformation(getApplicationContext(), 2,
                                getResources().getColor(R.color.white))})
                        .into(fbIconView);
                //load text for ad body
                adBodyView.setText(bodyText);
                adActionView.setText(nativeAdBean.nativeAd.getAdCallToAction());

                adActionView.setVisibility(View.VISIBLE);

                // Registering the whole container makes taps anywhere in fbLayout count as ad
                // clicks, which then reach onNativeAdClick.
                nativeAdBean.nativeAd.registerViewForInteraction(fbLayout);
            }

            @Override
            public void onNativeAdLoadError() {

            }

            @Override
            public void onNativeAdClick(com.facebook.ads.Ad nativeAd) {
                // Stops the countdown so it cannot call goToNext while the user is away on the ad;
                // onResume does the hand-off instead.
                handler.removeCallbacks(countdownRunnable);
                nativeAd.destroy();
                adClicked = true;
            }
        });
    }

    // ticks once per second, showing the remaining seconds on the skip button
    private void startCountdown() {
        // A fresh Runnable replaces the field on each call, so removeCallbacks always targets the
        // pending tick.
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // Starting from 6, ticks one to six show 6 down to 1, and each one reschedules.
                // The seventh tick, about seven seconds in, sees 0 and calls goToNext without
                // rescheduling, which ends the chain.
                if (countdown > 0) {
                    if (!remainTimeView.isShown()) {
                        remainTimeView.setVisibility(View.VISIBLE);
                    }
                    remainTimeView.setText(countdown + " " + skipAdText);

                    startCountdown();
                } else {
                    goToNext(startKey);
                }
                // The next tick is already posted here but runs a second later, so it sees the
                // decremented value.
                countdown--;
            }
        };
        handler.postDelayed(countdownRunnable, 1000);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, and the pending tick is removed afterwards so it does not
        // fire on the finishing screen.
        super.onBackPressed();
        try {
            handler.removeCallbacks(countdownRunnable);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_ad_layout);

        if (getIntent() != null) {
            // start_key stays null when the intent lacks it, and it is passed on to goToNext as it
            // is.
            startKey = getIntent().getStringExtra("start_key");
        }
        initViews();

        // The countdown starts right after the ad request, whether or not the ad ever loads.
        startCountdown();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only a return from an ad click ends the screen here; a normal resume leaves the
        // countdown running.
        if (adClicked) {
            goToNext(startKey);
            finish();
        }
    }
}
