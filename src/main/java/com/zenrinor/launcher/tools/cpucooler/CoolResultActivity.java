/*
 * Shows the screen that follows a cooling run: it reads an animation code from the launching
 * Intent, plays the snow animation, then reveals the result layout. For code 0 it also stores the
 * current time under "cool_start" and runs a 30-second countdown. It then requests a Facebook
 * native ad for the ad card and falls back to a DU ad if that request reports an error. Shimmer
 * runs only between onResume and onPause, and onDestroy frees whichever ad objects were kept,
 * along with the result layout.
 */
package com.zenrinor.launcher.tools.cpucooler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.theme.ad.AdUtil;
import com.zenrinor.launcher.theme.ad.DuNativeAdLoadListener;
import com.zenrinor.launcher.theme.ad.FacebookNativeAdClickListener;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.tools.cpucooler.ui.CoolResultLayout;
import com.zenrinor.launcher.tools.cpucooler.ui.FbShimmerFrameLayout;
import com.zenrinor.launcher.tools.cpucooler.ui.MainTitle;
import com.zenrinor.launcher.tools.cpucooler.ui.SnowAnimLayout;
import com.zenrinor.launcher.tools.cpucooler.util.CoolerLauncher;
import com.zenrinor.launcher.util.ChargeSettings;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 结果页面
 */

public class CoolResultActivity extends AppCompatActivity {

    private SnowAnimLayout snowAnimLayout;
    private CoolResultLayout coolResultLayout;
    private TextView coolDownTextView;
    private MainTitle mainTitle;
    private FbShimmerFrameLayout shimmerLayout;

    private PercentRelativeLayout adLayout;
    private ImageView adIconView;
    private TextView adTitleView;
    private TextView adBodyView;
    private TextView adInstallButton;
    private MediaView adCoverMedia;
    private ImageView adCoverView;
    private LinearLayout adChoiceContainer;

    /**
     * Starts at 30 and drops by one per countdown tick; it is never reset, so the countdown runs
     * once per activity instance.
     */
    private long countdownSeconds = 30;
    private String statusText = null;
    /**
     * Taken from the "from_new_lock" extra in handleIntentAction and false when that extra is
     * absent.
     */
    private boolean fromNewLock = false;

    /**
     * Set only when the Facebook ad loads, so it stays null if that ad fails; onDestroy checks for
     * this.
     */
    private NativeAd nativeAd;
    /**
     * Holds the object returned by AdUtil.loadDuNativeAd, and the load callback stores it again;
     * it stays null unless the Facebook ad failed.
     */
    private DuNativeAd duNativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cool_result);
        CoolerLauncher.setupWindowFlags(this);

        AnalyticsTracker.logEvent("cooler_result");

        snowAnimLayout = (SnowAnimLayout) findViewById(R.id.layout_snow_anim);
        coolResultLayout = (CoolResultLayout) findViewById(R.id.cool_down_result);
        // Looked up inside the snow layout; for code 97 handleIntentAction replaces its text.
        coolDownTextView = (TextView) snowAnimLayout.findViewById(R.id.tv_cool_down);

        mainTitle = (MainTitle) coolResultLayout.findViewById(R.id.main_title);

        // Tapping the title closes the result screen.
        mainTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shimmerLayout = (FbShimmerFrameLayout) findViewById(R.id.shimmerframe_layout);

        // initViews must run before loadFacebookAd, because the ad callbacks write into the views
        // it looks up.
        initViews(); //初始化view
        handleIntentAction(); //启动动画
        loadFacebookAd(); //加载广告
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each ad is checked separately because only one of them is normally created: the DU ad
        // exists only after the Facebook ad failed.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (duNativeAd != null) {
            duNativeAd.destory();
        }
        coolResultLayout.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the shimmer here and restarting it in onResume keeps it running only while the
        // screen is in the foreground.
        shimmerLayout.stopShimmer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        shimmerLayout.startShimmer();
    }

    /**
     * 跳转到结果页面以后开启雪花动画，动画结束以后显示对应的结果
     *
     * @param animAction
     */
    private void startResultAnimation(final int animAction) {
        // If the snow layout returns no animator set, nothing else happens: the result layout
        // stays hidden and no countdown starts.
        final AnimatorSet animSet = snowAnimLayout.getSnowAnimSet();
        if (animSet != null) {
            //动画结束后显示结果页面，animAction 为 0 时记录降温时间并开始倒计时
            animSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    snowAnimLayout.onAnimStart();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    snowAnimLayout.onAnimEnd();
                    // The result layout is shown only once the snow animation has finished.
                    coolResultLayout.setVisibility(View.VISIBLE);
                    coolResultLayout.showResult(animAction);

                    // Only code 0 records the cooling time and runs the countdown; codes 97, 98
                    // and 99 just show their result.
                    if (animAction == 0) {
                        //降温之后记录的时间
                        ChargeSettings.put(getApplicationContext(), LauncherApp.getPreferencesName(), "cool_start", Long.valueOf(System.currentTimeMillis()));

                        // This bare "30" is the first label; the first tick replaces it with "30
                        // s".
                        coolResultLayout.setSecond(String.valueOf(30L));
                        //计时开始
                        updateCountdown();
                    }
                }
            });
            animSet.start();
        }
    }

    private void initViews() {
        adLayout = (PercentRelativeLayout) findViewById(R.id.cool_result_ad_rl);
        adCoverMedia = (MediaView) findViewById(R.id.cool_result_ad_cover_iv);
        adIconView = (ImageView) findViewById(R.id.cool_result_ad_icon);
        adTitleView = (TextView) findViewById(R.id.cool_result_ad_title);
        adBodyView = (TextView) findViewById(R.id.cool_result_ad_body);
        adInstallButton = (TextView) findViewById(R.id.cool_result_ad_install_tv);
        adChoiceContainer = (LinearLayout) findViewById(R.id.cool_ad_choice);
        adCoverView = (ImageView) findViewById(R.id.cool_result_ad_cover);
    }


    //facebook广告
    private void loadFacebookAd() {
        String placementId = AdUtil.adPlacementId;
        boolean fromLock = fromNewLock;
        // The callback either fills the ad card or, on a load error, switches to the DU ad.
        AdUtil.loadFacebookNativeAdBean(this,
                AdUtil.adPlacementId,
                new FacebookNativeAdClickListener() {
                    @Override
                    public void onNativeAdLoaded(FacebookNativeAdBean nativeAdBean) {
                        // The ad card becomes visible only after an ad has arrived.
                        adLayout.setVisibility(View.VISIBLE);
                        String title = nativeAdBean.title;
                        String coverUrl = nativeAdBean.coverImgUrl;
                        String iconUrl = nativeAdBean.iconForAdUrl;
                        String body = nativeAdBean.textForAdBody;
                        String callToActionText = nativeAdBean.actionBtnText;
                        nativeAd = nativeAdBean.nativeAd;

                        adTitleView.setText(title);
                        // An empty call-to-action hides the install button instead of showing
                        // blank text.
                        if (TextUtils.isEmpty(callToActionText)) {
                            adInstallButton.setVisibility(View.GONE);
                        } else {
                            adInstallButton.setText(callToActionText);
                        }
                        adBodyView.setText(body);
                        // The Facebook cover is drawn by a MediaView bound to the ad, whereas the
                        // DU path loads its cover into an ImageView.
                        adCoverMedia.setNativeAd(nativeAd);

                        // Glide is given the application context, so the load is not tied to this
                        // activity's lifecycle.
                        Glide.with(getApplicationContext()).load(iconUrl).into(adIconView);
                        //AdChoices 图标
                        com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(CoolResultActivity.this, nativeAdBean.nativeAd, true);
                        adChoiceContainer.addView(adChoicesView);

                        // Only the body, title and install button are registered as clickable; the
                        // icon and cover are left out.
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(adBodyView);
                        clickableViews.add(adTitleView);
                        clickableViews.add(adTitleView);
                        clickableViews.add(adInstallButton);
                        nativeAd.registerViewForInteraction(adLayout, clickableViews);
                    }

                    @Override
                    public void onNativeAdClick(com.facebook.ads.Ad nativeAd) {
                        // The parameter shadows the field, so this destroys the Ad passed to the
                        // callback.
                        nativeAd.destroy();
                    }

                    @Override
                    public void onNativeAdLoadError() {
                        // Falls back to the DU network when the Facebook ad cannot be loaded.
                        loadDuAd();
                    }
                });
    }

    //du广告
    private void loadDuAd() {
        // The returned object is stored before load() is called on it below, and the listener is
        // set before the request starts.
        duNativeAd = AdUtil.loadDuNativeAd(this, 146718, new DuNativeAdLoadListener() {
            @Override
            public void onDuNativeAdLoaded(DuNativeAd duNativeAd) {
                // Any exception while filling the card is only printed, so the card can stay
                // visible with some fields empty.
                try {
                    adLayout.setVisibility(View.VISIBLE);
                    // The parameter shadows the field, so the field is written through
                    // CoolResultActivity.this for onDestroy to free.
                    CoolResultActivity.this.duNativeAd = duNativeAd;
                    String title = duNativeAd.getTitle();
                    String coverUrl = duNativeAd.getImageUrl();
                    String iconUrl = duNativeAd.getIconUrl();
                    String body = duNativeAd.getShortDesc();
                    String callToActionText = duNativeAd.getCallToAction();

                    adTitleView.setText(title);
                    if (TextUtils.isEmpty(callToActionText)) {
                        adInstallButton.setVisibility(View.GONE);
                    } else {
                        adInstallButton.setText(callToActionText);
                    }
                    adBodyView.setText(body);
                    // The DU path shows the ImageView cover and loads the cover URL into it with
                    // Glide.
                    adCoverView.setVisibility(View.VISIBLE);

                    Glide.with(getApplicationContext()).load(iconUrl).into(adIconView);
                    Glide.with(getApplicationContext()).load(coverUrl).into(adCoverView);

                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adBodyView);
                    clickableViews.add(adTitleView);
                    clickableViews.add(adTitleView);
                    clickableViews.add(adInstallButton);
                    duNativeAd.registerViewForInteraction(adLayout, clickableViews);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        duNativeAd.load();
    }

    /**
     * 处理传入的Intent
     */
    private void handleIntentAction() {
        final Intent intent = getIntent();
        // The code defaults to 0 when the extra is missing, so a plain launch gets the full
        // cooling flow with the countdown.
        int animAction = intent.getIntExtra("animAction", 0);
        fromNewLock = intent.getBooleanExtra("from_new_lock", false);
        Log.d(CoolResultActivity.class.getSimpleName(), "handleAction: " + animAction);

        // Codes 0, 97, 98 and 99 each start the animation with that same code; any other value
        // starts nothing, and the result stays hidden.
        switch (animAction) {
            case 0:
                startResultAnimation(0);
                break;
            case 98:
                startResultAnimation(98);
                break;
            case 99:
                startResultAnimation(99);
                break;
            case 97:
                // Code 97 swaps in the "no process optimized" message before the animation plays.
                coolDownTextView.setText(R.string.no_process_optimized_result_msg);
                startResultAnimation(97);
                break;
        }
    }

    /**
     * 每秒更新降温结果页面的倒计时，结束后显示最终结果
     */
    public void updateCountdown() {
        // Each call shows the current value, decrements it, then either schedules the next tick
        // one second later or finishes.
        coolResultLayout.setSecond(String.valueOf(countdownSeconds) + " s");
        countdownSeconds--;
        // Trace: 30 is shown and becomes 29, and a tick is posted; later 1 is shown and becomes 0,
        // so this branch fails and the countdown ends without ever showing "0 s".
        if (countdownSeconds > 0) {
            // The tick is posted on the result layout's view, so each tick runs on the UI thread.
            coolResultLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateCountdown();
                }
            }, 1000);
        } else {
            coolResultLayout.endCountdown();
            coolResultLayout.showCountdownResult();
        }
    }
}
