/*
 * Runs a lucky-wheel screen. Each tap on the pointer spends one persisted spin, picks a prize
 * category from the clock, starts any async ad or wallpaper load, and rotates the wheel for eight
 * seconds before showing a result popup. The wheel's stopping angle does not affect the prize. The
 * popup depends only on the prize field at the moment the rotation ends, so a load that finishes
 * later leaves NO_LUCKY. A drawCount token ties each async callback to its draw. While the screen
 * is resumed, a Timer posts message 99 every five seconds so the spin button wobbles when idle.
 */
package com.zenrinor.launcher.tools.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.ad.AdUtil;
import com.zenrinor.launcher.theme.ad.FacebookNativeAdClickListener;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.tools.gift.wallpaper.GiftWallpaperUtil;
import com.facebook.ads.NativeAd;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class GiftActivity
        extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * Created as a field, so it binds to the looper of the thread that builds the activity, the
     * main thread. That lets the Timer thread and delayed runnables touch views through it.
     */
    private final GiftHandler handler = new GiftHandler(this);
    /**
     * True while the out-of-spins pulse set runs; pulseSpinButton checks it so the two scale
     * animations never fight over the same view.
     */
    private boolean isFlashing = false;
    /**
     * Set when the wheel starts rotating and cleared in the rotation end listener. It gates
     * pointer taps, the idle wobble and the shimmer loop.
     */
    private boolean isSpinning = false;
    /**
     * Incremented on every draw; async loads capture its value and apply their result only if it
     * is still current.
     */
    private int drawCount = 0;
    /**
     * Clock digits below this value, 0 to 4 with the default 5, choose the ad prize in
     * chooseLotteryPrize.
     */
    private int facebookThreshold = 5;
    /**
     * Read once by showResult when the rotation ends. Async callbacks may change it until then,
     * and closePopup resets it.
     */
    private LotteryPrize prize = LotteryPrize.NO_LUCKY;
    /**
     * Replaced by the "from" extra when an extras bundle is present, which may be null. Only the
     * exact value "locker" switches the placement and analytics label.
     */
    private String source = "shortcut";
    /**
     * Mirrors the count saved through GiftWallpaperUtil. consumeSpin and addTwoMoreSpins write it
     * back after every change.
     */
    private int    remainSpins      = 0;
    private Timer  timer;
    private ObjectAnimator scaleAnimator;
    private ObjectAnimator rotateAnimator;
    private RelativeLayout spinButtonContainer;
    private ImageView luckySpinImage;
    private ImageView pointerButton;
    private RelativeLayout spinButtonLayout;
    private TextView welcomeText;
    private View resultView;
    private TextView spinTimesText;
    private Button closeButton;
    private Button spinNextButton;
    private ImageView shimmerImage1;
    private ImageView shimmerImage2;
    private AnimatorSet pulseAnimatorSet;

    private ImageView bigImage;
    private ImageView iconImage;
    private TextView titleText;
    private TextView descText;
    private TextView fbActionText;
    private ImageView tagImage;

    private WallpaperBean      wallpaperBean;
    private FacebookNativeAdBean adBean;
    private NativeAd          nativeAd;

    private RelativeLayout infoPopLayout;
    private PopupWindow    popupWindow;

    private static class GiftHandler
            extends Handler {

        /**
         * A weak reference so queued messages do not keep a finished activity alive; a cleared
         * reference makes message 99 a no-op.
         */
        private final WeakReference<GiftActivity> activityRef;

        public GiftHandler(GiftActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GiftActivity activity = activityRef.get();
            switch (msg.what) {
                // Message 99 is the idle wobble tick sent by the refresh timer.
                case 99:
                    if (activity != null) activity.pulseSpinButton();
                    break;
            }
        }
    }

    private enum LotteryPrize {
        NO_LUCKY,
        FACEBOOK_AD,
        WALLPAPER,
        MORE_CHANCE
    }

    private void updateSpinCountText() {
        // The string resource is a format template. The count is substituted first, then the
        // result is parsed as HTML, so the markup in the template survives.
        String template = getResources().getString(R.string.have_n_spins_left_today);
        spinTimesText.setText(Html.fromHtml(String.format(template, remainSpins)));
    }

    private void inflatePopup(int layout) {
        View resultPopWindow = getLayoutInflater().inflate(layout, null);
        // -1 is MATCH_PARENT for both sides, so the popup covers the screen. Being focusable, it
        // receives key events while shown.
        popupWindow = new PopupWindow(resultPopWindow, -1, -1, true);
        // These views come from the freshly inflated popup, so each showResult rebinds them and
        // the activity's click handler.
        closeButton = ((Button) resultPopWindow.findViewById(R.id.close));
        spinNextButton = ((Button) resultPopWindow.findViewById(R.id.spin_next));
        infoPopLayout = ((RelativeLayout) resultPopWindow.findViewById(R.id.info_pop_window));
        closeButton.setOnClickListener(this);
        spinNextButton.setOnClickListener(this);
    }

    private void bindFbAd() {
        // All three come from a single successful ad load. resultView is set just before this in
        // showResult, so a missing ad leaves the popup without content bindings.
        if (resultView != null && adBean != null && nativeAd != null) {

            bigImage = ((ImageView) resultView.findViewById(R.id.big_img));
            iconImage = ((ImageView) resultView.findViewById(R.id.icon_img));
            titleText = ((TextView) resultView.findViewById(R.id.content_title));
            descText = ((TextView) resultView.findViewById(R.id.content_desc));
            fbActionText = ((TextView) resultView.findViewById(R.id.fb_action));
            tagImage = ((ImageView) resultView.findViewById(R.id.tag));
            titleText.setText(adBean.title);
            descText.setText(adBean.textForAdBody);
            // The call-to-action label comes from the live NativeAd, not the bean.
            fbActionText.setText(nativeAd.getAdCallToAction());

            // Download and display the cover image.
            Glide.with(getApplicationContext()).load(adBean.coverImgUrl).into(bigImage);
            Glide.with(getApplicationContext()).load(adBean.iconForAdUrl).into(iconImage);
            Glide.with(getApplicationContext()).load(nativeAd.getAdChoicesIcon().getUrl()).into(tagImage);
            // The whole info_pop_window container is registered, so taps anywhere in the result
            // area count as ad clicks.
            nativeAd.registerViewForInteraction(infoPopLayout);
        }
    }

    private String getPlacementId() {
        // Defaults to the shortcut placement for a null or empty source and for any value other
        // than "locker".
        String placementId = AdUtil.shortcutPlacementId;
        if (!TextUtils.isEmpty(source) && source.equals("locker")) {
            placementId = AdUtil.lockerPlacementId;
        }
        return placementId;
    }

    private void loadFbAd() {
        // Releases the previous draw's ad before requesting a new one, so only one NativeAd is
        // held at a time.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        Log.d("GiftActivity", "loadFbAd: ------>");
        // Captures the draw this request belongs to. If the user has started another draw by the
        // time a callback arrives, the result is ignored.
        final int draw = drawCount;
        AdUtil.loadFacebookNativeAdBean(this, getPlacementId(), new FacebookNativeAdClickListener() {
            @Override
            public void onNativeAdLoadError() {
                Log.d("GiftActivity", "loadFbAd onNativeAdLoadError: ------>");
                if (draw == drawCount) {
                    prize = LotteryPrize.NO_LUCKY;
                }
            }

            @Override
            public void onNativeAdLoaded(FacebookNativeAdBean bean) {
                try {
                    Log.d("GiftActivity", "onNativeAdLoaded: ");
                    // A null bean keeps the current prize. The assignment also covers a load that
                    // finishes after the wheel stopped; the popup already shown keeps its result.
                    if (bean != null && draw == drawCount) {
                        prize = LotteryPrize.FACEBOOK_AD;
                        adBean = bean;
                        nativeAd = bean.nativeAd;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNativeAdClick(com.facebook.ads.Ad ad) {
            }
        });
    }

    private void startRefreshTimer() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so it only sends a message; the wobble itself runs on
                // the handler's thread.
                handler.sendEmptyMessage(99);
            }
        };
        timer = new Timer();
        // The first tick comes five seconds after resume and repeats every five seconds until
        // onPause or consumeSpin cancels the timer.
        timer.schedule(timerTask, 5000L, 5000L);
    }

    private void closePopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Dropping the listeners from the dismissed popup's buttons leaves only the next
            // inflatePopup's buttons wired to this activity.
            closeButton.setOnClickListener(null);
            spinNextButton.setOnClickListener(null);
            popupWindow = null;
        }
        // Reset even when no popup exists, so a later showResult cannot reuse an old prize without
        // a new draw.
        prize = LotteryPrize.NO_LUCKY;
    }

    private boolean consumeSpin() {
        Log.d("GiftActivity", "hasRemainTimes: mRemainLotteryTimes=" + remainSpins);
        // With no spins left, the idle wobble timer is stopped as well, and the caller plays the
        // flash animation instead of spinning.
        if (remainSpins == 0) {
            timer.cancel();
            return false;
        }
        remainSpins--;
        // Persisted before the spin starts, so leaving mid-spin still counts the spin as used.
        GiftWallpaperUtil.saveLotteryTimes(this, remainSpins);
        updateSpinCountText();
        return true;
    }

    private void pulseSpinButton() {
        // Skipped while the wheel turns or the flash set runs, so a timer tick never overlaps
        // those animations.
        if (!this.isSpinning && !this.isFlashing) {
            if (scaleAnimator == null) {
                // The X and Y keyframes move in opposite directions with shrinking amplitude, from
                // 15% down to 5%, for a squash-and-settle wobble built once and replayed.
                PropertyValuesHolder scaleXPropertyHolder = PropertyValuesHolder
                        .ofFloat("scaleX", 1f, 0.85f, 1f, 1.15f, 1f, 0.90f, 1f, 1.1f, 1f, 0.95f, 1f,
                                1.05f, 1f);
                PropertyValuesHolder scaleYPropertyHolder = PropertyValuesHolder
                        .ofFloat("scaleY", 1f, 1.15f, 1f, 0.85f, 1f, 1.1f, 1f, 0.9f, 1f, 1.05f, 1f,
                                0.95f, 1f);
                scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(spinButtonContainer,
                        scaleXPropertyHolder, scaleYPropertyHolder);
                scaleAnimator.setDuration(800);
                scaleAnimator.setInterpolator(new AccelerateInterpolator(0.5f));
            }
            scaleAnimator.start();
        }
    }

    private void playSpinTextAnimation() {
        if (this.pulseAnimatorSet == null) {
            PropertyValuesHolder propertyValuesHolderX = PropertyValuesHolder
                    .ofFloat("scaleX", 1f, 1.4f, 1f);
            PropertyValuesHolder propertyValuesHolderY = PropertyValuesHolder
                    .ofFloat("scaleY", 1f, 1.4f, 1f);
            ObjectAnimator animator1 = ObjectAnimator
                    .ofPropertyValuesHolder(spinButtonLayout, propertyValuesHolderX,
                            propertyValuesHolderY);
            ObjectAnimator animator2 = ObjectAnimator
                    .ofPropertyValuesHolder(spinTimesText, propertyValuesHolderX,
                            propertyValuesHolderY);
            // A repeat count of 3 plays each animator four times, so at 1000 ms per pass the flash
            // lasts about four seconds. The idle wobble is blocked for that time.
            animator1.setRepeatCount(3);
            animator2.setRepeatCount(3);
            animator1.setDuration(1000L);
            animator2.setDuration(1000L);
            animator1.setInterpolator(new AccelerateInterpolator(0.5f));
            animator2.setInterpolator(new AccelerateInterpolator(0.5f));
            pulseAnimatorSet = new AnimatorSet();
            // Both animators share the same property holders and play together, pulsing the spin
            // button and the remaining-spins text in step.
            pulseAnimatorSet.play(animator1).with(animator2);
            pulseAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    GiftActivity.this.isFlashing = false;
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    GiftActivity.this.isFlashing = true;
                }
            });
        }
        pulseAnimatorSet.start();
    }

    private void toggleShimmer() {
        // Swaps which of the two shimmer images is visible on each call, giving a flicker while
        // the wheel turns.
        if (shimmerImage1.isShown()) {
            shimmerImage1.setVisibility(View.GONE);
            shimmerImage2.setVisibility(View.VISIBLE);
        } else {
            shimmerImage1.setVisibility(View.VISIBLE);
            shimmerImage2.setVisibility(View.GONE);
        }
    }

    private void postShimmerToggle() {
        // The toggle loop reschedules itself every 100 ms only while isSpinning holds, so it stops
        // on its own once the rotation ends.
        if (this.isSpinning) {
            handler.postDelayed(this.toggleRunnable, 100L);
        }
    }

    private void startSpin() {
        // Ends the idle wobble so the button is back at full scale before the wheel rotates.
        if (scaleAnimator != null) {
            if (scaleAnimator.isRunning()) {
                scaleAnimator.end();
            }
        }
        this.isSpinning = true;
        postShimmerToggle();
        // Math.random()*4 truncates to 0 through 3, so the target is 3600, 3690, 3780 or 3870
        // degrees. That is ten full turns plus a quarter-turn multiple, and the rotation always
        // starts from 0.
        long target = (int) (Math.random() * 4) * 90 + 3600L;
        rotateAnimator = ObjectAnimator.ofFloat(luckySpinImage, "rotation", new float[]{0, target});
        rotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rotateAnimator.setDuration(8000);
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The flag is cleared before showResult, so the shimmer loop stops and the next
                // timer tick can wobble again.
                GiftActivity.this.isSpinning = false;
                showResult();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        rotateAnimator.start();
    }

    private void showResult() {
        // Each branch inflates the popup first because infoPopLayout, the parent for the result
        // layout, only exists after inflatePopup.
        switch (prize) {
            case NO_LUCKY:
                inflatePopup(R.layout.lottery_result);
                // With a non-null root, inflate attaches the layout and returns that root, so
                // resultView is the info_pop_window container and lookups search the whole result.
                resultView = getLayoutInflater().inflate(R.layout.lottery_noluck_result, infoPopLayout);
                break;
            case WALLPAPER:
                inflatePopup(R.layout.lottery_result);
                resultView = getLayoutInflater().inflate(R.layout.lottery_wallpaper_result, infoPopLayout);
                bindWallpaperPreview();
                break;
            case MORE_CHANCE:
                inflatePopup(R.layout.lottery_result);
                resultView = getLayoutInflater().inflate(R.layout.lottery_gift_twomore_layout, infoPopLayout);
                // The description is formatted before the two spins are added. With one spin left,
                // the text shows 1 and the counter then becomes 3.
                bindTwoMoreDesc();
                addTwoMoreSpins();
                break;
            case FACEBOOK_AD:
                // Only the ad result uses the taller popup layout.
                inflatePopup(R.layout.lottery_result_high);
                resultView = getLayoutInflater().inflate(R.layout.lottery_fb_ad_result, infoPopLayout);
                bindFbAd();
                break;
        }
        try {
            // An exception from showing the popup is swallowed, which leaves the screen without a
            // result.
            popupWindow.showAtLocation(luckySpinImage, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
        }
    }

    private void bindTwoMoreDesc() {
        TextView txtTwoMoreDesc = (TextView) resultView.findViewById(R.id.twomore_desc);
        String strDescTemplate = getResources().getString(R.string.add_2_spins_desc_str);
        // The template receives the current remaining count, not the number of spins added.
        txtTwoMoreDesc.setText(String.format(strDescTemplate, remainSpins));
    }

    private void loadWallpaper() {
        final int draw = drawCount;
        GiftWallpaperUtil.loadRandomWallpaper(this, new GiftWallpaperUtil.WallpaperCallback() {
            @Override
            public void onWallpaperLoaded(WallpaperBean bean) {
                // A wallpaper that arrives after a newer draw has begun is discarded along with
                // its bean.
                if (draw != drawCount) {
                    return;
                }
                prize = LotteryPrize.WALLPAPER;
                wallpaperBean = bean;
            }

            @Override
            public void onWallpaperFailed(Exception e) {
                Log.d("GiftActivity", " loadWallpaper loadFailed: -------->");
                if (draw == drawCount) {
                    prize = LotteryPrize.NO_LUCKY;
                }
            }
        });
    }

    private void bindWallpaperPreview() {
        if (wallpaperBean != null) {
            ImageView previewBox = (ImageView) resultView.findViewById(R.id.wallpaper_img);
            Glide.with(getApplicationContext()).load(wallpaperBean.previewImage).into(previewBox);
        }
    }

    // Random selection to determine the prize category.

    private void chooseLotteryPrize() {
        // The last digit of the clock in milliseconds gives 0 to 9. With the default threshold, 0
        // to 4 loads an ad, 5 and 6 load a wallpaper, 7 and 8 stay NO_LUCKY, and 9 grants more
        // spins. For example, a time ending in 6 starts loadWallpaper.
        int showType = (int) (System.currentTimeMillis() % 10);
        Log.d(GiftActivity.class.getSimpleName(), "initShowType: " + showType);
        // The counter is bumped before the loads start, so they capture the new value and earlier
        // callbacks become stale.
        drawCount++;
        // Async branches start from NO_LUCKY and only upgrade it if their load succeeds before the
        // rotation ends.
        prize = LotteryPrize.NO_LUCKY;
        if (showType < facebookThreshold) {
            // Facebook ad
            loadFbAd();
        } else if (showType >= facebookThreshold && showType < 7) {
            // Wall paper
            loadWallpaper();
        } else if (showType == 9) {
            // More chance
            prize = LotteryPrize.MORE_CHANCE;
        }
    }

    private void addTwoMoreSpins() {
        // The sum is shown and persisted at once, so the extra spins survive leaving the screen.
        this.remainSpins += 2;
        updateSpinCountText();
        GiftWallpaperUtil.saveLotteryTimes(this, this.remainSpins);
    }

    @Override
    public void onBackPressed() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                closePopup();
                return; // Consume the first back key to close the popup.
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pointer_btn:
                // Taps on the pointer are ignored while spinning or while a result popup is showing.
                if (isSpinning || (popupWindow != null && popupWindow.isShowing())) {
                    return;
                }
                if (consumeSpin()) {
                    AnalyticsTracker.sendEvent("lottery_category", "lottery_action", "click_go");
                    chooseLotteryPrize();
                    startSpin();
                } else {
                    Log.d("GiftActivity", "onClick: show No more chance Anim");
                    playSpinTextAnimation();
                }
                break;
            case R.id.close:
                closePopup();
                AnalyticsTracker
                        .sendEvent("lottery_category", "lottery_action",
                                "click_close");
                break;
            case R.id.spin_next:
                // The popup is closed before the next draw, so its reset of prize to NO_LUCKY
                // happens before chooseLotteryPrize sets the new one.
                closePopup();
                if (consumeSpin()) {
                    chooseLotteryPrize();
                    startSpin();
                } else {
                    playSpinTextAnimation();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);
        GiftWallpaperUtil.makeImmersive(this);
        luckySpinImage = ((ImageView) findViewById(R.id.lucky_spin));
        // The same view is assigned again to spinButtonLayout below, so the wobble and the
        // out-of-spins flash animate one container.
        this.spinButtonContainer = ((RelativeLayout) findViewById(R.id.spin_button_container));

        this.shimmerImage1 = ((ImageView) findViewById(R.id.lucky_shimmer1));
        this.shimmerImage2 = ((ImageView) findViewById(R.id.lucky_shimmer2));

        pointerButton = ((ImageView) findViewById(R.id.pointer_btn));
        pointerButton.setOnClickListener(this);
        spinButtonLayout = ((RelativeLayout) findViewById(R.id.spin_button_container));

        spinTimesText = ((TextView) findViewById(R.id.text_spin_times));
        // Loads the persisted count before updateSpinCountText first renders it.
        remainSpins = GiftWallpaperUtil.getLotteryTimes(this);
        welcomeText = ((TextView) findViewById(R.id.text_welcome));

        String template = getResources().getString(R.string.giftbox_title);
        welcomeText.setText(Html.fromHtml(template));

        updateSpinCountText();

        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            this.source = bundle.getString("from");
        }

        AnalyticsTracker.sendEvent("lottery_category", "from",
                TextUtils.isEmpty(source) || !source.equals("locker") ?
                        "shortcut" : "locker");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a showing popup so its window does not outlive the activity.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                closePopup();
            }
        }
        popupWindow = null;
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (rotateAnimator != null) {
            // Listeners are removed before cancel because cancelling fires onAnimationEnd, which
            // would otherwise call showResult on a destroyed activity.
            rotateAnimator.removeAllListeners();
            rotateAnimator.cancel();
        }
        // Clears the pending shimmer toggle and any queued wobble messages so the handler does no
        // more work for this activity.
        handler.removeCallbacks(toggleRunnable);
        handler.removeMessages(99);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.timer != null) {
            // A cancelled Timer cannot be rescheduled, so onResume creates a fresh one each time.
            this.timer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.sendScreenView("lotteryActivity");
        // A new timer is started on every resume, which pairs with the cancel in onPause.
        startRefreshTimer();
    }

    private final Runnable toggleRunnable = new Runnable() {
        @Override
        public void run() {
            toggleShimmer();
            // The toggle reschedules itself through postShimmerToggle, so the loop continues only
            // while a spin is in progress.
            postShimmerToggle();
        }
    };
}
