/*
 * Shows a full-screen result for a memory boost. When a native ad has loaded, it slides the result
 * away to reveal the ad underneath. getAdData resets isShowAd and isDialogAnimationFinished and
 * starts an ad load that runs asynchronously; only a successful load sets isShowAd.
 * startProgressAnim chains three steps: a scale-in, a countdown of the circular progress from 100
 * to the given size, and a pop-in of the result text. When that chain ends, it marks the animation
 * finished and either calls animateToShowAd or makes a tap on the main frame dismiss the dialog.
 * These two flags and the remote speedup type decide whether the back key may close the dialog.
 */
package com.zenrinor.launcher.swidget.speedup.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.battery.view.CircularProgress;
import com.zenrinor.launcher.swidget.utils.AnimatorUtils;
import com.zenrinor.launcher.theme.ad.AdUtil;
import com.zenrinor.launcher.theme.ad.FacebookNativeAdClickListener;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.tools.cpucooler.ui.FbShimmerFrameLayout;
import com.zenrinor.launcher.util.RemoteConfigManager;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

public class BoostResultDialog extends Dialog {

    private static final String PACKAGE_GP = "com.android.vending";
    private static final String CLASS_GP = "com.android.vending.AssetBrowserActivity";
    private static final String PACKAGE_ZIPPER = "com.zenrinor.locker.jeans_zipper";
    private static final String PACKAGE_ZIPPER_GP_URL = "https://play.google.com/store/apps/details?id=com.zenrinor.locker.jeans_zipper&referrer=utm_source%3Dabclauncher_speedup";
    private static final String SHOW_ZIPPER_ADS_DAILY_COUNT = "show_zipper_ads_daily_count";
    private static final String SHOW_ZIPPER_ADS_TOTAL = "show_zipper_ads_total";
    private static final int SHOW_ZIPPER_ADS_DAILY_THRESHOLD = 3;
    private static final int SHOW_ZIPPER_ADS_TOTAL_THRESHOLD = 10;
    private static final String TAG = "BoostResultDialog";


    private FrameLayout mMainFl;
    private FrameLayout mResultFl;
    private CircularProgress mCircularProgress;
    private TextView mShowResultTv;
    private TextView mShowFreeMemTv;
    private TextView mPercentTv;
    /**
     * Holds the chain started by startProgressAnim.
     */
    private AnimatorSet mAllAnimSet;

    private RelativeLayout mAdFl;
    private MediaView mAdCoverIv;
    private ImageView mAdIconIv;
    private TextView mAdTitleTv;
    private TextView mAdBodyTv;
    private TextView mActionTv;
    private LinearLayout mAdChoiceContainer;
    /**
     * The ad currently bound to the views. It is kept so it can be unregistered when a newer ad
     * arrives.
     */
    private NativeAd mNativeAd;

    private FbShimmerFrameLayout mShimmerFrameLayout;
    private Shimmer mShimmer;
    private ShimmerTextView mUnLockTv;
    /**
     * Set to true only by a successful ad load. Read when the result animation ends and by the
     * back-key check.
     */
    private boolean isShowAd = false;
    /**
     * A value of 1 lets the back key close the dialog even while an ad is shown.
     */
    private int mSpeedupType = 0;//加速类型
    /**
     * True once showResultAnim has ended; getAdData sets it back to false.
     */
    private boolean isDialogAnimationFinished = false;
    private LinearLayout mAdCloseLl;

    public BoostResultDialog(Context context) {
        super(context, R.style.boostDialogStyle);


        setContentView(R.layout.dialog_boost_result);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        mMainFl = (FrameLayout) findViewById(R.id.boost_main_fl);
        mResultFl = (FrameLayout) findViewById(R.id.boost_result_fl);
        mCircularProgress = (CircularProgress) findViewById(R.id.task_memory_used);
        mShowResultTv = (TextView) findViewById(R.id.memory_text);
        mShowFreeMemTv = (TextView) findViewById(R.id.free_memory_text);
        mPercentTv = (TextView) findViewById(R.id.memory_pencent_text);

        mAdFl = (RelativeLayout) findViewById(R.id.boost_ad_parent);
        mAdCoverIv = (MediaView) findViewById(R.id.boost_ad_cover_image);
        mAdIconIv = (ImageView) findViewById(R.id.boost_ad_icon);
        mAdTitleTv = (TextView) findViewById(R.id.boost_ad_title);
        mAdBodyTv = (TextView) findViewById(R.id.boost_ad_body);
        mActionTv = (TextView) findViewById(R.id.boost_ad_btn_action);

        mAdChoiceContainer = (LinearLayout) findViewById(R.id.boost_ad_choice);

        // Outside touches cancel the dialog whatever the animation state. Only taps on the main
        // frame and the back key are gated by the animation.
        setCanceledOnTouchOutside(true);

        mShimmerFrameLayout = (FbShimmerFrameLayout) findViewById(R.id.shimmer_frame_layout);

        mAdCloseLl = (LinearLayout) findViewById(R.id.uninstall_ad_title);
        // While the back key is blocked, this close area is the way to leave the ad.
        mAdCloseLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Starts at a full 100%, so the countdown in startProgressAnim begins from the value
        // already on screen.
        mCircularProgress.setCircularProgress(100);
        mPercentTv.setText("100%");

        // 动画结束前拦截点击
        mMainFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * Reveals the ad panel by sliding the result frame up by boost_dialog_height over 500 ms,
     * after a 450 ms pause. At the end it sets the frame to GONE, so the frame no longer covers
     * the ad or receives taps.
     */
    private void animateToShowAd() {
        Log.d(TAG, "animateToShowAd: ---->");
        mAdFl.setVisibility(View.VISIBLE);
        Resources resources = getContext().getResources();
        float height = resources.getDimension(R.dimen.boost_dialog_height);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(mResultFl,
                AnimatorUtils.translationY(0, -height));
        objectAnimator.setStartDelay(450);
        objectAnimator.setDuration(500);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mResultFl.setVisibility(View.GONE);
            }
        });
        objectAnimator.start();
    }

    @Override
    public void onBackPressed() {
        if (canBackPressedDismiss()) {
            super.onBackPressed();
        }
    }

    /**
     * For example, after an ad has been revealed with mSpeedupType 0, the back key is ignored and
     * the close area must be used.
     */
    private boolean canBackPressedDismiss(){
        //动画结束了，且没有广告或加速类型为1时，才可以按返回键关闭
        return isDialogAnimationFinished && (!isShowAd || 1 == mSpeedupType);
    }


    /**
     * size is the remaining percent and should lie between 0 and 100. noFree picks the no-free
     * message and keeps the free-memory text hidden; freeMem is shown as given. Scale, translation
     * and visibility are reset first, so the dialog can be played again.
     */
    public void startProgressAnim(int size, boolean noFree, String freeMem) {
        mMainFl.setScaleX(0);
        mMainFl.setScaleY(0);

        PropertyValuesHolder scaleX = AnimatorUtils.scaleX(0, 1f);
        PropertyValuesHolder scaleY = AnimatorUtils.scaleY(0, 1f);

        ObjectAnimator appearAnim = ObjectAnimator.ofPropertyValuesHolder(mMainFl, scaleX, scaleY);
        appearAnim.setInterpolator(new LinearInterpolator());
        appearAnim.setDuration(350);

        mResultFl.setTranslationY(0);
        mResultFl.setVisibility(View.VISIBLE);

        mShowResultTv.setVisibility(View.GONE);
        mShowFreeMemTv.setVisibility(View.GONE);

        // 动画结束前拦截点击
        mMainFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Uses 10 ms per percent. Size 40 gives max 60, a 600 ms run while the display counts 100%
        // down to 40%. Size 100 gives a step of zero length. A size above 100 makes the duration
        // negative, and setDuration rejects that with an exception.
        final int max = 100 - size;
        ValueAnimator progressAnim = ValueAnimator.ofInt(0, max);
        progressAnim.setDuration(10 * max);
        progressAnim.setInterpolator(new LinearInterpolator());
        progressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                mCircularProgress.setCircularProgress(100 - value);
                mPercentTv.setText(100 - value + "%");
            }
        });

        final String showStr;
        if (noFree) {
            showStr = getContext().getResources().getString(R.string.clean_toast_no_free_summary);
        } else {
            showStr = getContext().getResources().getString(R.string.boost_dialog_drawable_text);
        }

        // Overshoots to 1.2 and settles at 1.0 over 500 ms; the same value drives the scale and
        // alpha of both texts.
        ValueAnimator showResultAnim = ValueAnimator.ofFloat(0, 1.2f, 1.0f);
        showResultAnim.setDuration(500);
        showResultAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                mShowResultTv.setScaleX(progress);
                mShowResultTv.setScaleY(progress);
                mShowFreeMemTv.setScaleX(progress);
                mShowFreeMemTv.setScaleY(progress);
                mShowResultTv.setAlpha(progress);
                mShowFreeMemTv.setAlpha(progress);
            }
        });
        showResultAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //动画结束了
                isDialogAnimationFinished = true;
                // isShowAd is read only at this moment, so an ad that loads later is not revealed
                // by this run.
                if (isShowAd) {
                    //有广告了， 则开启渐变动画
                    mShimmerFrameLayout.startShimmer();
                    animateToShowAd();
                } else {
                    // Without an ad, the main frame stops swallowing taps and dismisses the dialog
                    // on a tap.
                    mMainFl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility and text are applied only when the pop-in starts; before that both
                // views stay GONE from the reset above.
                mShowResultTv.setVisibility(View.VISIBLE);
                mShowResultTv.setText(showStr);

                if (!noFree) {
                    mShowFreeMemTv.setVisibility(View.VISIBLE);
                    mShowFreeMemTv.setText(freeMem);
                }
            }
        });

        mAllAnimSet = new AnimatorSet();
        // An AnimatorSet applies its interpolator to every child when it starts, so all three
        // steps accelerate instead of running linearly.
        mAllAnimSet.setInterpolator(new AccelerateInterpolator());
        mAllAnimSet.playSequentially(appearAnim, progressAnim, showResultAnim);
        mAllAnimSet.start();
    }

    /**
     * Reads the placement id through AdUtil, using the application context.
     */
    private String getAdPlacement() {
        return AdUtil.getSp2Value(getContext().getApplicationContext());
    }

    /**
     * Opens the URL in the store activity named by CLASS_GP, as a new task.
     */
    private void startGpMarket(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setClassName(PACKAGE_GP, CLASS_GP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }


    /**
     * Reads the speedup type and clears both flags before loading, so an ad or finished state from
     * a previous run does not carry into this one. The result arrives through the listener, and
     * only success turns isShowAd on.
     */
    public void getAdData() {
        Log.d(TAG, "getAdData");
        mSpeedupType = RemoteConfigManager.getInstance(getContext()).getSpeedupType();
        isShowAd = false;
        isDialogAnimationFinished = false;

        if (!LauncherUtils.hitProbability(1.0)) {
            return;
        }
        String placement = getAdPlacement();
        AdUtil.loadFacebookNativeAdBean(getContext(), placement, new FacebookNativeAdClickListener() {
            @Override
            public void onNativeAdLoaded(FacebookNativeAdBean nativeAdBean) {
                // Releases the previous ad's view registration before the new ad is bound to the
                // same views.
                if (mNativeAd != null) {
                    mNativeAd.unregisterView();
                }
                String title = nativeAdBean.title;
                String coverImgUrl = nativeAdBean.coverImgUrl;
                String iconForAdUrl = nativeAdBean.iconForAdUrl;
                String textForAdBody = nativeAdBean.textForAdBody;
                String actionBtnText = nativeAdBean.actionBtnText;

                mNativeAd = nativeAdBean.nativeAd;
                mAdCoverIv.setNativeAd(mNativeAd);
                mAdTitleTv.setText(title);
                Glide.with(getContext().getApplicationContext()).load(iconForAdUrl).into(mAdIconIv);
                mAdBodyTv.setText(textForAdBody);
                mActionTv.setText(actionBtnText);

                AdChoicesView adChoicesView = new AdChoicesView(getContext(), nativeAdBean.nativeAd, true);
                // Adds the AdChoices view only while the container is empty, so repeated loads
                // keep the first one.
                if (mAdChoiceContainer.getChildCount() == 0) {
                    mAdChoiceContainer.addView(adChoicesView);
                }

                // Only the action text is registered for interaction, so taps elsewhere on the ad
                // panel do not count as ad clicks.
                mNativeAd.registerViewForInteraction(mActionTv);

                isShowAd = true;
            }

            @Override
            public void onNativeAdClick(com.facebook.ads.Ad ad) {
                ad.destroy();
                dismiss();
            }

            @Override
            public void onNativeAdLoadError() {
                isShowAd = false;
            }
        });
    }

}
