/*
 * Shows a launcher icon that switches the wallpaper: a click asks SwitchWallpaperManager for a new
 * wallpaper while a long linear animation spins the SwitchDrawable through color pairs. The
 * manager answers through onChangeSuccess or onChangeFailed. Success lets the next frame stop the
 * spin at a resting angle and then shows a result panel in the launcher's alert dialog; failure
 * cancels the spin with a toast. The panel's cancel, save and more-wallpapers buttons are
 * hit-tested in handleTouchEvent, and the panel fades out on any touch, a second click or after
 * ten seconds.
 */
package com.zenrinor.launcher.swidget.switchwallpaper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.BubbleTextView;
import com.zenrinor.launcher.DeviceProfile;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.LauncherAlertDialog;
import com.zenrinor.launcher.swidget.switchwallpaper.beans.WallpaperInfo;
import com.zenrinor.launcher.theme.WallpaperOnlineActivity;
import com.zenrinor.launcher.util.FontManager;
import com.zenrinor.launcher.util.VolleyHelper;

public class SwitchWallPaperLayout extends BubbleTextView implements View.OnClickListener,
        LauncherAlertDialog.TouchClickListener, SwitchWallpaperManager.RandomWallpaperCallback {
    private static final String TAG = "SwitchWallPaperLayout";
    /**
     * Each row is a color pair for SwitchDrawable: entry 0 colors a half of the disc and entry 1
     * its inner oval. The spin moves on one row every 180 degrees.
     */
    private static final int[][] COLORS = new int[][]{
            {Color.parseColor("#F44336"), Color.parseColor("#E53935")},  //RED
            {Color.parseColor("#2196F3"), Color.parseColor("#1E88E5")},  //BLUE
            {Color.parseColor("#FFEB3B"), Color.parseColor("#FDD835")},  //YELLOW
            {Color.parseColor("#4CAF50"), Color.parseColor("#43A047")},  //GREEN
    };
    private static final int AUTO_DISMISS_RESULT_DURATION = 10000;
    private static final int ANIM_DISMISS_RESULT_DURATION = 800;
    /**
     * At 36000 degrees over 30 seconds the spin runs at 1200 degrees per second, one color row
     * every 0.15 seconds. It stops early on success or failure; if neither arrives in time, it
     * ends on its own and onAnimationEnd shows the download error.
     */
    private static final int ANIM_DURATION = 30 * 1000;
    private static final int ANIM_ROTATE_ANGLE = 360 * 100;
    private Drawable mDrawable;
    private ValueAnimator mAnim;
    private View mSwitchResultView;
    private TextView mCancelSwitchTv;
    private TextView mSaveSwitchTv;
    private TextView mMoreSwitchTv;
    private LauncherAlertDialog mDialogContainer;
    private boolean isAnimating = false;
    private boolean isDismissAnimating = false;
    private boolean shouldCancelAnim = false;
    private boolean mChangeWallpaperSuccess = false;
    /**
     * Start value of the next spin. The update listener stores the position within the 720-degree
     * color cycle here, so each run resumes the colors where the last one stopped.
     */
    private int mLastSweepAngle = 45;
    private WallpaperInfo mDownloadWallpaper;
    private Runnable mAutoDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissResultView();
        }
    };
    private SwitchWallpaperManager switchWallpaperManager;

    public SwitchWallPaperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchWallPaperLayout(Context context) {
        super(context);
        init();
    }

    /**
     * The panel is inflated with the dialog as its layout parent but is not attached;
     * showResultView adds it later and reuses it.
     */
    private View buildResultView() {
        mSwitchResultView = LauncherApp.getInstance().getLauncher().getLayoutInflater().
                inflate(R.layout.switch_wallpaper_result, mDialogContainer, false);
        if (mSwitchResultView != null) {
            mCancelSwitchTv = (TextView) mSwitchResultView.findViewById(R.id.cancel_switch);
            mSaveSwitchTv = (TextView) mSwitchResultView.findViewById(R.id.save_wallpaper);
            mMoreSwitchTv = (TextView) mSwitchResultView.findViewById(R.id.more_wallpaper);
        }
        FontManager.applyFont(getContext(), (ViewGroup) mSwitchResultView);
        return mSwitchResultView;
    }

    private void cancelDownloadTask() {
        switchWallpaperManager.cancelLastRequest();
    }

    private ValueAnimator createSwitchAnimator() {
        ValueAnimator anim = ValueAnimator.ofInt(mLastSweepAngle, mLastSweepAngle + ANIM_ROTATE_ANGLE);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animateSweepAngle = (int) animation.getAnimatedValue();
                // Example: an animated value of 1000 gives cycle position 1000 % 720 = 280, color
                // row 280 / 180 = 1 paired with row 2, and drawable angle 1000 % 180 = 100. Row 3
                // pairs with row 0 through the wrap below.
                int colorIndex = animateSweepAngle % (COLORS.length * 180);
                int floatColorIndex = (colorIndex / 180) % COLORS.length;
                int backGroundColorIndex = floatColorIndex + 1;
                if (backGroundColorIndex == COLORS.length) {
                    backGroundColorIndex = 0;
                }

                mLastSweepAngle = colorIndex;

                colorIndex = animateSweepAngle % 180;
                //keep rotating until the wallpaper has changed or the anim should be cancelled
                if ((!mChangeWallpaperSuccess) && !shouldCancelAnim) {
                    ((SwitchDrawable) mDrawable).
                            resetAngle(colorIndex, COLORS[backGroundColorIndex],
                                    COLORS[floatColorIndex]);
                } else {
                        /* should cancel anim if wallpaper change success and stop the switch
                        * anim on the image boundary  */
                    if (colorIndex <= 45 || colorIndex > 135) {
                        // When stopping, the angle snaps to one of two resting poses: 45 or less,
                        // or above 135, becomes 45, and the rest becomes 135, so an angle of 100
                        // stops at 135.
                        colorIndex = 45;
                    } else {
                        colorIndex = 135;
                    }

                    ((SwitchDrawable) mDrawable).resetAngle(colorIndex, COLORS[backGroundColorIndex], COLORS[floatColorIndex]);
                    // Cancelling from inside the update callback still runs onAnimationEnd below,
                    // which clears the flags.
                    animation.cancel();
                }
            }
        });

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Read before the reset, so a failure whose message onChangeFailed already showed
                // is not followed by the generic download error.
                boolean cancelledOnFailure = shouldCancelAnim;
                isAnimating = false;
                shouldCancelAnim = false;
                setLayerType(LAYER_TYPE_NONE, null);
                if (mChangeWallpaperSuccess) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showResultView();
                        }
                    }, 1000);
                } else if (!cancelledOnFailure) {
                    String text = getContext().getResources().
                            getString(R.string.other_error_download);
                    Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Identity interpolation keeps the spin speed constant, instead of ValueAnimator's default
        // ease-in and ease-out.
        anim.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });
        return anim;
    }

    private void dismissResultView() {
        // Nothing happens if the panel was never built or is already fading, so repeated touches
        // start only one fade.
        if (mSwitchResultView == null || isDismissAnimating) {
            return;
        }

        removeCallbacks(mAutoDismissRunnable);

        isDismissAnimating = true;

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(mSwitchResultView, "alpha", 1f, 0f);
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The panel stays built for reuse; only its place in the dialog is removed.
                mDialogContainer.removeContentView(mSwitchResultView);
                isDismissAnimating = false;
                if (mDownloadWallpaper != null) {
                    if (mDownloadWallpaper.wallpaper != null) {
                        VolleyHelper.getInstance(getContext()).getImageLoader().
                                get("http://summer.bghcdn.ogqcorp.com/media/images/image/Nonex1280/5/13405.jpg",
                                        new ImageLoader.ImageListener() {
                                            @Override
                                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                            }

                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                            }
                                        });
                        // The held bitmap is recycled and the reference dropped only after the
                        // panel has faded away.
                        mDownloadWallpaper.wallpaper.recycle();
                        mDownloadWallpaper = null;
                    }

                }
            }
        });
        alphaAnim.setDuration(ANIM_DISMISS_RESULT_DURATION);
        alphaAnim.start();
    }

    /**
     * Requires the launcher and its device profile to exist at construction. The drawable is sized
     * to the grid's icon size and placed above the label, and one animator is built here and
     * reused for every click.
     */
    private void init() {
        DeviceProfile grid = LauncherApp.getInstance().getLauncher().getDeviceProfile();
        int size = grid.iconSizePx;
        mDrawable = new SwitchDrawable(mLastSweepAngle, COLORS[1], COLORS[0]);
        mDrawable.setBounds(0, 0, size, size);
        setCompoundDrawablePadding(grid.iconDrawablePaddingPx);
        setCompoundDrawables(null, mDrawable, null, null);
        setOnClickListener(this);
        switchWallpaperManager = SwitchWallpaperManager.getInstance();
        switchWallpaperManager.setWallpaperListener(this);
        mDialogContainer = (LauncherAlertDialog) LauncherApp.getInstance().getLauncher().findViewById(R.id.launcher_alert_dialog);
        mAnim = createSwitchAnimator();
    }

    /**
     * Compares screen coordinates on both sides, so the child's position inside its own parent
     * does not matter; a null child counts as not touched.
     */
    private boolean isViewTouch(MotionEvent ev, View childView) {
        if (childView != null) {
            Rect buttonRect = new Rect();
            childView.getGlobalVisibleRect(buttonRect);
            return buttonRect.contains((int) ev.getRawX(), (int) ev.getRawY());
        }
        return false;
    }

    private void randomDownloadWallpaper() {
        switchWallpaperManager.updateWallpaper();
    }

    /**
     * Flags are reset before the request so that a success left over from the last run cannot stop
     * this run on its first frame. The software layer is cleared again in onAnimationEnd.
     */
    private void startAnimation() {
        isAnimating = true;
        mChangeWallpaperSuccess = false;
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mAnim.setDuration(ANIM_DURATION);
        randomDownloadWallpaper();
        mAnim.start();
    }

    @Override
    public void dismissView() {
        dismissResultView();
    }

    @Override
    public boolean handleTouchEvent(MotionEvent ev) {
        // Any touch starts the fade. A touch inside the button container then runs the action of
        // each button under it, and the return value reports whether the container was hit.
        dismissResultView();
        View viewGroup = mDialogContainer.findViewById(R.id.switch_button_container);
        boolean isTouchDialog = isViewTouch(ev, viewGroup);
        if (isTouchDialog) {
            if (isViewTouch(ev, mCancelSwitchTv)) {
                AnalyticsTracker.track("custom_widget", "switch_wallpaper", "cancel_switch");
                switchWallpaperManager.changeBack();
            }

            if (isViewTouch(ev, mSaveSwitchTv)) {
                AnalyticsTracker.track("custom_widget", "switch_wallpaper", "save_switch");
                switchWallpaperManager.saveWallpaperToLocal();
            }

            if (isViewTouch(ev, mMoreSwitchTv)) {
                AnalyticsTracker.track("custom_widget", "switch_wallpaper", "switch_open_wallpaper_shop");
                Intent i = new Intent(getContext(), WallpaperOnlineActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                LauncherUtils.startActivitySafely(getContext(), i);
            }
        }
        return isTouchDialog;
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    @Override
    public void onChangeFailed(String errorMsg) {
        // Acts only while the spin runs; shouldCancelAnim is set before cancel so that
        // onAnimationEnd treats this as a failure rather than a timeout.
        if (mAnim != null) {
            if (mAnim.isRunning()) {
                shouldCancelAnim = true;
                mAnim.cancel();
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onChangeSuccess(boolean success) {
        // The argument is ignored. The next animation frame sees the flag, snaps the disc to a
        // resting angle and cancels, and onAnimationEnd then shows the panel after one second.
        mChangeWallpaperSuccess = true;
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: a switch already in progress only shows a toast, a visible panel is
        // dismissed, a running spin ignores the click, and only otherwise does a new switch start.
        if (switchWallpaperManager.isWallpaperSwitching()) {
            String text = getContext().getResources().getString(R.string.switching_wallpaper);
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mSwitchResultView != null && mSwitchResultView.isShown()) {
            dismissResultView();
        } else {
            if (isAnimating) {
                return;
            }
            // Re-registered on every start so that this run's results come back to this view
            // through the shared manager.
            switchWallpaperManager.setWallpaperListener(this);
            startAnimation();
            AnalyticsTracker.track("custom_widget", "switch_wallpaper", "widget_click");
        }
    }

    public void showResultView() {
        if (mSwitchResultView == null) {
            mSwitchResultView = buildResultView();
        }

        if (mSwitchResultView != null) {
            // Alpha is restored because the dismiss fade leaves the reused panel fully
            // transparent.
            mSwitchResultView.setAlpha(1f);
            mDialogContainer.addContentView(mSwitchResultView);
            mDialogContainer.setHandlerResId(R.id.switch_button_container);
            mDialogContainer.setTouchClickListener(this);
            //auto dismiss the view if long time no operation
            postDelayed(mAutoDismissRunnable, AUTO_DISMISS_RESULT_DURATION);
        }
    }
}
