/*
 * Wraps a dialog that reports the result of a memory cleanup and can also carry a native ad panel.
 * The caller passes the result to initCleanData, which shows the matching text views and sets
 * their alpha to 0. initAnimSet then builds one chained animation: it scales the content in,
 * sweeps the drawable's percent down from 100 to the current value, and pops the text in with an
 * overshooting bounce. loadSuccess only stores a loaded ad. resetDialogInfo releases that ad and
 * restores scale, translation and outside-touch handling, so the same dialog can be shown again.
 */
package com.zenrinor.launcher.swidget.speedup.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.ViewTranslateAnimator;
import com.zenrinor.launcher.battery.util.PrefsHelper;
import com.zenrinor.launcher.swidget.speedup.BoostDialogDrawables;
import com.zenrinor.launcher.swidget.speedup.FaceBookAdLoader;
import com.zenrinor.launcher.swidget.speedup.SpeedUpLayout;
import com.zenrinor.launcher.swidget.speedup.beans.FaceBookAds;

/**
 * Receives loaded ads through LoadAdInfoCallback; the one callback shown here, loadSuccess, only
 * keeps the bean for later use.
 */
public class BoostDialog implements FaceBookAdLoader.LoadAdInfoCallback {

    private static final String PACKAGE_GP = "com.android.vending";
    private static final String CLASS_GP = "com.android.vending.AssetBrowserActivity";
    private static final String PACKAGE_ZIPPER = "com.zenrinor.locker.jeans_zipper";
    private static final String PACKAGE_ZIPPER_GP_URL = "https://play.google.com/store/apps/details?id=com.zenrinor.locker.jeans_zipper&referrer=utm_source%3Dabclauncher_speedup";
    /**
     * Preference keys for the counters kept by isShowZipperAds. A daily count above 3 or a total
     * above 10 makes that method return false.
     */
    private static final String SHOW_ZIPPER_ADS_DAILY_COUNT = "show_zipper_ads_daily_count";
    private static final String SHOW_ZIPPER_ADS_TOTAL = "show_zipper_ads_total";
    private static final int SHOW_ZIPPER_ADS_DAILY_THRESHOLD = 3;
    private static final int SHOW_ZIPPER_ADS_TOTAL_THRESHOLD = 10;


    private Context mContext;
    private Button mBtnAction;
    private Dialog mDialog;
    private BoostDialogDrawables mDrawables;
    private RelativeLayout mCleanResultLayout;
    private RelativeLayout mBoostAdLayout;
    private ImageView mCoverImageView;
    private ImageView mAdIcon;
    private TextView mDescText;
    private TextView mMemoryText;
    private TextView mNoFreeText;
    private TextView mTitle;
    private TextView mAdBody;
    /**
     * Amount freed, shown with an "M" suffix. Zero selects the no-free text and its animation.
     */
    private int mCleanedMemory;
    /**
     * Target percent that the drawable sweep ends at, counting down from 100.
     */
    private int mCurrentMemoryPercent;
    private View mContentView;
    private FaceBookAds mAdBeans;
    private SpeedUpLayout mSpeedUpLayout;
    private LinearLayout mCloseImageView;

    /**
     * Builds the dialog window and every view right away, so all view fields are set before any
     * other method runs.
     */
    public BoostDialog(Context context, SpeedUpLayout layout) {
        this.mContext = context;
        this.mSpeedUpLayout = layout;
        initDialogView();
    }

    /**
     * Blanks the cover background and the ad texts, so an old ad is not seen while the panel is
     * reused.
     */
    private void cleanAdView() {
        mCoverImageView.setBackgroundColor(mContext.getApplicationContext().getResources().getColor(R.color.transparent));
        mTitle.setText(null);
        mAdBody.setText(null);
        mBtnAction.setText(null);
    }

    /**
     * Returns a set that has not been started: a 200 ms scale-in, then the 200 ms percent sweep,
     * then the 200 ms text pop-in, about 600 ms in all. Call initCleanData first, because this
     * reads mCleanedMemory and mCurrentMemoryPercent. It animates the content from the 0 scale
     * that initCleanParams sets.
     */
    private AnimatorSet initAnimSet() {
        AnimatorSet animSet = new AnimatorSet();

        // Scale in
        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        ValueAnimator scaleInAnim = ObjectAnimator.ofPropertyValuesHolder(mContentView, holderX, holderY);
        scaleInAnim.setInterpolator(new LinearInterpolator());
        scaleInAnim.setDuration(200);

        // Bring the memory percent down to the current value
        ValueAnimator rotationAnim = ValueAnimator.ofFloat(0f, 1f);
        rotationAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                // Moves linearly from 100 to the current percent. With mCurrentMemoryPercent 40,
                // progress 0.5 gives 100 - 60 * 0.5 = 70, and progress 1 gives 40.
                int percent = (int) (100 - ((100 - mCurrentMemoryPercent) * progress));
                mDrawables.setCurrentPercent(percent);
            }

        });
        rotationAnim.setDuration(200);
        // The sweep waits until the content has fully scaled in.
        animSet.play(scaleInAnim).before(rotationAnim);

        // Text anim
        PropertyValuesHolder textHolderX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1.f);
        PropertyValuesHolder textHolderY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1.f);
        PropertyValuesHolder textHolderAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1.f);

        // The number is set before any animation runs, so it is already in place when the memory
        // view fades in.
        mMemoryText.setText(mCleanedMemory + "M");

        // A cleaned amount of zero animates only the no-free text. Any other value pops the
        // description and the number in together right after the sweep.
        if (mCleanedMemory == 0) {
            ObjectAnimator descAnim = ObjectAnimator.ofPropertyValuesHolder(mNoFreeText, textHolderX, textHolderY, textHolderAlpha);
            descAnim.setInterpolator(new CustomBounceInterpolator());
            descAnim.setDuration(200);
            animSet.play(descAnim).after(rotationAnim);
        } else {
            ObjectAnimator descAnim = ObjectAnimator.ofPropertyValuesHolder(mDescText, textHolderX, textHolderY, textHolderAlpha);
            ObjectAnimator memoryAnim = ObjectAnimator.ofPropertyValuesHolder(mMemoryText, textHolderX, textHolderY, textHolderAlpha);

            descAnim.setInterpolator(new CustomBounceInterpolator());
            descAnim.setDuration(200);
            memoryAnim.setInterpolator(new CustomBounceInterpolator());
            memoryAnim.setDuration(200);

            animSet.play(descAnim).after(rotationAnim);
            // Calling play(descAnim) again reuses the same node in the set, so memoryAnim starts
            // together with descAnim rather than after it.
            animSet.play(descAnim).with(memoryAnim);
        }

        return animSet;
    }

    /**
     * Puts the dialog back in its state before the animation: resets the drawable, moves the
     * result panel back from any translateToDismiss offset, and scales the content to 0 for the
     * next scale-in.
     */
    private void initCleanParams() {
        mDrawables.resetParam();
        mCleanResultLayout.setTranslationY(0);
        mContentView.setScaleY(0f);
        mContentView.setScaleX(0f);
    }

    private void initDialogView() {
        mDialog = new Dialog(mContext, R.style.DialogTheme);
        mContentView = View.inflate(mContext, R.layout.boost_click_dialog_layout, null);

        mCleanResultLayout = (RelativeLayout) mContentView.findViewById(R.id.boost_pop);
        mBoostAdLayout = (RelativeLayout) mContentView.findViewById(R.id.boost_ad);
        mDrawables = new BoostDialogDrawables(mContext);

        mCleanResultLayout.setBackground(mDrawables);

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mContentView);


        // Shifts the centered window up by the status-bar height, and uses 50 px when that height
        // is 0 or less.
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        lp.gravity = Gravity.CENTER;
        int height = LauncherUtils.getStatusBarHeight(mContext.getApplicationContext());
        height = height <= 0 ? 50 : height;
        lp.y -= height;

        mDialog.getWindow().setAttributes(lp);
        // FLAG_DIM_BEHIND is what makes the 0.5 dimAmount take effect.
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        mDescText = (TextView) mCleanResultLayout.findViewById(R.id.boost_clean_desc);
        mMemoryText = (TextView) mCleanResultLayout.findViewById(R.id.boost_clean_num);
        mNoFreeText = (TextView) mCleanResultLayout.findViewById(R.id.boost_clean_status_ok);

        mCoverImageView = (ImageView) mBoostAdLayout.findViewById(R.id.boost_ad_cover_image);
        mCloseImageView = (LinearLayout) mBoostAdLayout.findViewById(R.id.uninstall_ad_title);
        mAdIcon = (ImageView) mBoostAdLayout.findViewById(R.id.boost_ad_icon);
        mTitle = (TextView) mBoostAdLayout.findViewById(R.id.boost_ad_title);
        mAdBody = (TextView) mBoostAdLayout.findViewById(R.id.boost_ad_body);
        mBtnAction = (Button) mBoostAdLayout.findViewById(R.id.boost_ad_btn_action);

        // The ad panel's header works as a close button for the whole dialog.
        mCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Picks which result texts are visible and sets the animated ones to alpha 0, so they appear
     * only through the pop-in. Any value above 0 shows the description and the number; 0 or a
     * negative value shows the no-free text.
     */
    private void initNoFreeTextVisible() {
        TextView textView = null;
        if (mCleanedMemory > 0) {
            mNoFreeText.setVisibility(View.GONE);
            mDescText.setVisibility(View.VISIBLE);
            mMemoryText.setVisibility(View.VISIBLE);

            mMemoryText.setAlpha(0f);

            textView = mDescText;
        } else {
            mNoFreeText.setVisibility(View.VISIBLE);
            mDescText.setVisibility(View.GONE);
            mMemoryText.setVisibility(View.GONE);

            textView = mNoFreeText;
        }

        textView.setAlpha(0f);
    }

    /**
     * Decides, with a 30% chance, whether to promote the zipper package. The store package must be
     * installed and the zipper package must not be. The counters go up only on a hit and are
     * checked after the increase. So with a stored daily count of 3, a hit saves 4 and returns
     * false; a total above 10 also returns false.
     */
    private boolean isShowZipperAds() {
        boolean showCurrScAds = false;
        if (LauncherUtils.hitProbability(0.3) &&
                LauncherUtils.isPackageInstalled(mContext, PACKAGE_GP) &&
                !LauncherUtils.isPackageInstalled(mContext, PACKAGE_ZIPPER)) {
            showCurrScAds = true;
        }

        int dailyCount = PrefsHelper.getInt2(mContext, SHOW_ZIPPER_ADS_DAILY_COUNT, 0);
        int totalCount = PrefsHelper.getInt2(mContext, SHOW_ZIPPER_ADS_TOTAL, 0);
        if (showCurrScAds) {
            PrefsHelper.putInt(mContext, SHOW_ZIPPER_ADS_DAILY_COUNT, ++dailyCount);
            PrefsHelper.putInt(mContext, SHOW_ZIPPER_ADS_TOTAL, ++totalCount);
        }

        if (dailyCount <= SHOW_ZIPPER_ADS_DAILY_THRESHOLD
                && totalCount <= SHOW_ZIPPER_ADS_TOTAL_THRESHOLD) {
            return showCurrScAds;
        }

        return false;
    }

    /**
     * Requires a cover, a button text and a title; the body and the icon may be missing.
     */
    private boolean shouldShowAds() {
        return mAdBeans != null
                && mAdBeans.coverImage != null
                && mAdBeans.btnActionText != null
                && mAdBeans.title != null;
    }

    /**
     * Opens the URL in the store's browser activity. FLAG_ACTIVITY_NEW_TASK lets it start from a
     * context that is not an Activity. startActivity throws if that package or activity cannot be
     * resolved.
     */
    private void startGpMarket(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setClassName(PACKAGE_GP, CLASS_GP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void translateToDismiss() {
        // Top minus bottom is the drawable height made negative, so the result panel slides up by
        // its own height. For example, bounds from 0 to 600 give translationY -600 over 500 ms.
        // initCleanParams later moves the panel back to 0.
        int height = mDrawables.getBounds().top - mDrawables.getBounds().bottom;
        ViewTranslateAnimator translateAnim = new ViewTranslateAnimator(mCleanResultLayout);
        translateAnim.translationY(height).setDuration(500).setInterpolator(new LinearInterpolator());
        translateAnim.start();
    }

    public void dismissDialog() {
        mDialog.dismiss();
    }

    public void enableTouchEvent() {
        mDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * 初始化传入的相关信息
     *
     * @param cleaned        清理的相关信息
     * @param currentPercent 当前的内存百分比信息
     */
    public void initCleanData(int cleaned, int currentPercent) {
        // Only stores the values and sets visibility; initAnimSet reads the values later.
        mCleanedMemory = cleaned;
        mCurrentMemoryPercent = currentPercent;

        initNoFreeTextVisible();
    }

    public void interceptTouchEvent() {
        mDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Stores the ad without binding it to any view; shouldShowAds checks that it is complete
     * before it is used.
     */
    @Override
    public void loadSuccess(FaceBookAds adBeans) {
        mAdBeans = adBeans;
    }

    /**
     * Unregisters the previous native ad from its views before dropping the reference. Then it
     * clears the ad panel, turns outside-touch dismissal back on, and resets the state the
     * animation starts from.
     */
    public void resetDialogInfo() {
        if (mAdBeans != null && mAdBeans.nativeAd != null) {
            mAdBeans.nativeAd.unregisterView();
        }

        mAdBeans = null;
        cleanAdView();
        enableTouchEvent();
        initCleanParams();
    }

    class CustomBounceInterpolator extends BounceInterpolator {
        @Override
        public float getInterpolation(float x) {
            // sin(2πx/3) scaled so that the curve ends at 1 after overshooting
            double scaleFactor = Math.sin((float) (Math.PI * (x * 120.0f / 180.0f)));
            // Peaks at 1.1547 when x = 0.75, the sine of 90 degrees. At x = 1 it returns about
            // 1.0, since the sine of 120 degrees is about 0.866.
            return (float) scaleFactor * 1.1547f;
        }
    }

}
