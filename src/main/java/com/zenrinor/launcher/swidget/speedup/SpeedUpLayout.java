/*
 * Shows the launcher's speed-up icon, whose drawable displays the running-memory percentage, and
 * runs a memory clean with a multi-stage animation when it is tapped. A tap passes through onClick
 * to prepareForClean, which either posts a clean task to the shared background handler or reuses
 * the previous result if the last clean was under a minute ago, and then starts the
 * DefaultSpeedupAnimator. The background task posts back to the UI thread, stores the new
 * percentage and calls cleanComplete, which cancels the animator's waiting spin. When the last
 * animation set ends, onCleanAnimEnd restores touch and the cleaning flag, stamps the clean time
 * and shows the result dialog. Separately, a self-rescheduling 3 second poll refreshes the
 * drawable and notification, and startAlertCleanAnim bounces the icon when memory is high.
 */
package com.zenrinor.launcher.swidget.speedup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.BubbleTextView;
import com.zenrinor.launcher.DeviceProfile;
import com.zenrinor.launcher.Hotseat;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.notification.push.NotificationUtils;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.swidget.speedup.view.BoostResultDialog;

/**
 * State is read and written on the UI thread, apart from the clean task posted to sCleaner, which
 * only calls CleanMemory and then posts its result back.
 */
public class SpeedUpLayout extends BubbleTextView implements View.OnClickListener {
    private static final String TAG = "SpeedUpLayoutNew";

    /**
     * Minimum gap of 60 000 ms between real cleans: a tap sooner than this replays the animation
     * with the previous result, and the poll skips refreshes for this long after a clean starts.
     */
    private static final int CLEAN_DURATION = 60 * 1000;
    private static final float WARN_TEMPERATURE = 40f;

    /**
     * One background thread shared by every instance and started once when the class loads; tasks
     * posted to sCleaner run on it one after another.
     */
    private static HandlerThread sCleanThread = new HandlerThread("clean-memory");
    static final Handler sCleaner;

    static {
        sCleanThread.start();
        sCleaner = new Handler(sCleanThread.getLooper());
    }

    /**
     * True from prepareForClean until onCleanAnimEnd or resetAnimParam; while set, taps are
     * ignored, the poll leaves the drawable alone and no bounce starts.
     */
    private boolean isAnimRunning = false;

    /**
     * Kept so that a bounce still running can be ended before the next one is built.
     */
    private ObjectAnimator mCleanAlertAnim;

    /**
     * Poll period of the memory refresh, and also the minimum time after mLastCleanedTime before a
     * new tap is accepted.
     */
    private static final int UPDATE_MEMORY_PERCENT_DELAY = 3 * 1000;

    private BaseSpeedUpDrawable mDrawable;

    /**
     * 当前内存占有率
     */
    private int mCurrentMemoryPercent;
    /**
     * 最后执行清理内存的时间
     */
    private long mLastCleanedTime;
    /**
     * 开始执行清理内存的时间
     */
    private long mStartCleanedTime;
    /**
     * 清理内存前的内存占有率
     */
    private int mBeforeCleanMemoryPercent;

    /**
     * Percentage points the memory-change animation subtracts from mLastMemoryPercent; set when
     * that animation starts and never below 0.
     */
    private int mCleanMemoryPercent;

    /**
     * Percentage the drawable showed when startCleanAnim began; the memory-change animation counts
     * down from it.
     */
    private int mLastMemoryPercent;

    /**
     * Set by cleanComplete once the background clean has posted back, or at once by
     * prepareForClean when the clean is skipped; decides whether the waiting spin plays before the
     * finishing set.
     */
    private boolean isMemoryCleaned = false;

    private CleanAnimator mCleanAnimator;

    private MemoryManager mMemoryManager;

    private BoostResultDialog mResultDialog;

    /**
     * 动画播放间隔时间
     */
    private static final long BOUNCE_DURATION = 2 * 60 * 60 * 1000;
    /**
     * Time of the last bounce; 0 means none yet, which lets the first bounce run regardless of
     * BOUNCE_DURATION.
     */
    private long mLastBounceTime = 0;

    public SpeedUpLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SpeedUpLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpeedUpLayout(Context context) {
        super(context);
        init();
    }

    /**
     * Puts the star image into the speed-up drawable, sized to the drawable's own bounds, then
     * hides the workspace, search bar and hotseat; called when the rotate-back animation ends.
     */
    private void changeIconToStarDrawable() {
        Drawable starDrawable = getContext().getResources().getDrawable(R.drawable.ic_clean_star);
        starDrawable.setBounds(mDrawable.getBounds());
        mDrawable.setDrawable(starDrawable);
        mDrawable.invalidateSelf();
        hideDesktopIcon();
    }

    private void hideDesktopIcon() {
        Launcher launcher = LauncherApp.getInstance().getLauncher();
        launcher.getWorkspace().hideWorkspaceTop();
        launcher.getWorkspace().hideWorkspaceBottom();
        if (LauncherPreferences.getInstance().isSearchBarEnabled()) {
            launcher.getSearchBar().setVisibility(INVISIBLE);
        }
        Hotseat mHotseat = launcher.getHotseat();
        // The hotseat is hidden only when currently shown, while showDesktopIcon makes it visible
        // unconditionally.
        if (mHotseat != null && mHotseat.isShown()) {
            mHotseat.setVisibility(INVISIBLE);
        }
    }

    /**
     * Requires the context to be a Launcher, since the device profile is read through a cast. The
     * drawable is a square of the profile's icon size, set as the top compound drawable and seeded
     * with the current memory percentage.
     */
    private void init() {
        DeviceProfile profile = ((Launcher) getContext()).getDeviceProfile();
        mMemoryManager = new MemoryManager(getContext().getApplicationContext());
        int iconSize = profile.iconSizePx;
        setOnClickListener(this);
        mDrawable = new SpeedUpDrawable(getContext());
        mDrawable.setMemoryPercent(mMemoryManager.getRunMemoryPercent());
        mCleanAnimator = new DefaultSpeedupAnimator();
        mResultDialog = new BoostResultDialog(getContext());

        setCompoundDrawablePadding(profile.iconDrawablePaddingPx);
        mDrawable.setBounds(0, 0, iconSize, iconSize);
        setCompoundDrawables(null, mDrawable, null, null);

        // The periodic refresh begins only after 300 000 ms; updateCurrentMemory then schedules
        // its first check 3 s later, so the first poll runs about 303 s after construction.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCurrentMemory();
            }
        }, 300 * 1000);
    }

    /**
     * True when more than CLEAN_DURATION has passed since the last clean; while mLastCleanedTime
     * is still 0 this holds.
     */
    private boolean isClean() {
        return System.currentTimeMillis() - mLastCleanedTime > CLEAN_DURATION;
    }

    /**
     * Marks the animation as running and the launcher as cleaning first, so onClick and the poll
     * back off. Example: a last clean 20 s ago takes the else branch, so mStartCleanedTime equals
     * mLastCleanedTime; the memory-change animation then sees a gap of 0 and subtracts nothing,
     * and onCleanAnimEnd leaves mLastCleanedTime unchanged.
     */
    private void prepareForClean() {
        isAnimRunning = true;
        isMemoryCleaned = false;
        LauncherApp.getInstance().setCleaning(true);
        if (System.currentTimeMillis() - mLastCleanedTime > CLEAN_DURATION) {
            // Captured before the task is posted, so the result is compared against the level
            // before cleaning.
            mBeforeCleanMemoryPercent = mMemoryManager.getRunMemoryPercent();
            mStartCleanedTime = System.currentTimeMillis();
            startCleanTask();
        } else {
            isMemoryCleaned = true;
            mBeforeCleanMemoryPercent = mCurrentMemoryPercent;
            mStartCleanedTime = mLastCleanedTime;
        }
    }

    /**
     * Clears the image set by changeIconToStarDrawable and restores the desktop views hidden
     * there; runs when the shrinking rotation ends.
     */
    private void resetSpeedupDrawable() {
        mDrawable.setDrawable(null);
        mDrawable.invalidateSelf();
        showDesktopIcon();
    }

    private void showDesktopIcon() {
        Launcher launcher = LauncherApp.getInstance().getLauncher();
        launcher.getWorkspace().showWorkspaceTop();
        launcher.getWorkspace().showWorkspaceBottom();
        if (LauncherPreferences.getInstance().isSearchBarEnabled()) {
            launcher.getSearchBar().setVisibility(VISIBLE);
        }
        Hotseat mHotseat = launcher.getHotseat();
        if (mHotseat != null) {
            mHotseat.setVisibility(VISIBLE);
        }
    }

    /**
     * Ending a running bounce jumps it to its final scale of 1 before the new one is built: eight
     * scale keyframes over 600 ms, with X and Y differing only at the seventh.
     */
    private void startBounceAnim() {

        if (mCleanAlertAnim != null && mCleanAlertAnim.isRunning()) {
            mCleanAlertAnim.end();
        }

        mCleanAlertAnim = ObjectAnimator.ofPropertyValuesHolder(
                this
                , PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.1f, 1f, 0.92f, 1f, 1.05f, 1.1f, 1f)
                , PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.1f, 1f, 0.92f, 1f, 1.05f, 1.11f, 1f)
        );
        mCleanAlertAnim.setInterpolator(new AccelerateInterpolator());
        mCleanAlertAnim.setDuration(600);
        mCleanAlertAnim.start();
    }

    /**
     * The isMemoryCleaned check runs when the task starts on the background thread, so a task
     * queued behind another is skipped if the flag is already set by then. After CleanMemory
     * returns, reading the new percentage and calling cleanComplete are posted back to this view's
     * UI thread.
     */
    private void startCleanTask() {
        Runnable task = new Runnable() {

            @Override
            public void run() {
                if (!isMemoryCleaned) {
                    mMemoryManager.CleanMemory();
                    post(new Runnable() {

                        @Override
                        public void run() {
                            mCurrentMemoryPercent = mMemoryManager.getRunMemoryPercent();
                            cleanComplete();
                        }
                    });
                }
            }
        };
        sCleaner.post(task);
    }

    /**
     * Schedules one check 3 s out, and each check reschedules itself, so the loop keeps running at
     * one check per 3 s. A check updates the drawable and the speed-up notification only when no
     * animation runs and more than CLEAN_DURATION has passed since mStartCleanedTime.
     */
    private void updateCurrentMemory() {
        postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isAnimRunning && System.currentTimeMillis() - mStartCleanedTime > CLEAN_DURATION) {
                    int percent = mMemoryManager.getRunMemoryPercent();
                    mDrawable.setMemoryPercent(percent);
                    mDrawable.invalidateSelf();
                    NotificationUtils.notifySpeedup(getContext(), percent);
                }
                updateCurrentMemory();
            }
        }, UPDATE_MEMORY_PERCENT_DELAY);
    }

    /**
     * Called on the UI thread by the clean task after mCurrentMemoryPercent is stored; cuts short
     * the 8 s waiting spin if it is playing.
     */
    public void cleanComplete() {
        isMemoryCleaned = true;
        mCleanAnimator.cancelWaiting();
    }

    /**
     * Last step of the animation chain. mLastCleanedTime takes the start time of the clean that
     * produced this result, so a reused result keeps its original time. The boost value is shown
     * with an M suffix; an exception while showing the dialog is printed and otherwise ignored.
     */
    public void onCleanAnimEnd(int percent, int boost, boolean zeroBoost) {
        LauncherApp.getInstance().getLauncher().getWorkspace().setTouchEnable(true);
        LauncherApp.getInstance().setCleaning(false);
        mLastCleanedTime = mStartCleanedTime;
        isAnimRunning = false;
        try {
            mResultDialog.show();
            mResultDialog.startProgressAnim(percent, zeroBoost, boost + "M");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores taps while an animation runs or within 3 s of the start time of the last clean.
        if (isAnimRunning || System.currentTimeMillis() - mLastCleanedTime < UPDATE_MEMORY_PERCENT_DELAY) {
            return;
        }
        // Update Ad
        mResultDialog.getAdData();
        // prepareForClean sets isMemoryCleaned, which the animator reads when its first stage ends
        // to choose between waiting and finishing, so it must run before startCleanAnim.
        prepareForClean();
        AnalyticsTracker.trackEvent("widgets_speedup", "speedup_start_click", "speedup_click_boost");
        mCleanAnimator.startCleanAnim();
    }

    /**
     * Clears only the running flag; the launcher's cleaning flag and workspace touch are left as
     * they are.
     */
    public void resetAnimParam() {
        isAnimRunning = false;
    }

    /**
     * Bounces the icon at most once per BOUNCE_DURATION of two hours, and only when no animation
     * runs, the last clean is over a minute old and running memory is at least 70 percent. The
     * time is stamped only when a bounce actually starts, so a refused call does not delay the
     * next attempt.
     */
    public void startAlertCleanAnim() {
        long now = System.currentTimeMillis();
        long duration = now - mLastBounceTime;

        if (mLastBounceTime == 0 || (duration >= BOUNCE_DURATION)) {
            if (!isAnimRunning && isClean() && mMemoryManager.getRunMemoryPercent() >= 70) {
                mLastBounceTime = now;
                startBounceAnim();
            }
        }
    }

    /**
     * Plays the clean in two stages: a squeeze and accelerating spin, then either an 8 s waiting
     * spin followed by the finishing set or the finishing set at once, and last the memory
     * count-down. All animators are rebuilt on each startCleanAnim call.
     */
    class DefaultSpeedupAnimator implements CleanAnimator {

        private ValueAnimator mRotateMemoryAccAnim;
        private ValueAnimator mWaitingCleanAnim;
        private AnimatorSet mFirstStepAnimSet;

        /**
         * Angle the rotate-back animation unwinds; computed when the zoom-out starts, from the
         * drawable's current start angle.
         */
        private float mRotateAndScaleAnimTotalAngle;

        /**
         * Builds the first stage, a 200 ms squeeze to 0.8 and back followed by a 2 s accelerating
         * spin, plus the 8 s waiting spin, which resets the drawable's parameters as it starts.
         */
        private void initCleanMemoryAnim() {
            ValueAnimator anim = ValueAnimator.ofFloat(1, 0.8f, 1);
            anim.addUpdateListener(new AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scale = (Float) animation.getAnimatedValue();
                    mDrawable.setScaleX(scale);
                    mDrawable.setScaleY(scale);
                    mDrawable.invalidateSelf();
                }
            });
            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(200);

            mRotateMemoryAccAnim = ValueAnimator.ofFloat(0, 1);
            mRotateMemoryAccAnim.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float angle = (Float) animation.getAnimatedValue();
                    // The animated value 0..1 is scaled to at most 15 turns and handed to
                    // addStartAngle on every frame.
                    angle *= ROTATE_ANGLE;
                    mDrawable.addStartAngle(angle);
                    mDrawable.invalidateSelf();
                }
            });
            mRotateMemoryAccAnim.setDuration(ROTATE_DURATION);
            mRotateMemoryAccAnim.setInterpolator(new AccelerateInterpolator(0.8f));

            mFirstStepAnimSet = new AnimatorSet();
            mFirstStepAnimSet.play(anim).before(mRotateMemoryAccAnim);

            mWaitingCleanAnim = ValueAnimator.ofFloat(0, 1);
            mWaitingCleanAnim.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float angle = (Float) animation.getAnimatedValue() * ROTATE_WAIT_ANGLE;
                    mDrawable.addStartAngle(angle);
                    mDrawable.invalidateSelf();
                }

            });
            // Identity interpolator, so the waiting spin feeds linear 0..1 progress times 80 turns
            // to addStartAngle.
            mWaitingCleanAnim.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    return input;
                }
            });
            mWaitingCleanAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mDrawable.resetParam();
                }
            });
            mWaitingCleanAnim.setDuration(WAIT_CLEAN_DURATION);
        }

        /**
         * Builds the count-down from mLastMemoryPercent to the level after cleaning; its size and
         * duration are read only when it starts, after the finishing set has played.
         */
        private ValueAnimator initMemoryChangeAnim() {
            ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
            anim.addUpdateListener(new AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (Float) animation.getAnimatedValue();
                    // Example: last 80, drop 25 and fraction 0.5 give int 12, so 68 is drawn.
                    int percent = (int) (fraction * mCleanMemoryPercent);
                    mDrawable.setMemoryPercent(mLastMemoryPercent - percent);
                    mDrawable.invalidateSelf();

                }
            });

            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // A gap over CLEAN_DURATION means this run did a real clean; a reused result
                    // has a gap of 0 and counts down nothing.
                    long waitingDuration = mStartCleanedTime - mLastCleanedTime;
                    if (waitingDuration > CLEAN_DURATION) {
                        mCleanMemoryPercent = mLastMemoryPercent - mCurrentMemoryPercent;
                        // 这里有可能为负数，例如用户刚点击过升级动画停止后，
                        // 释放了大量系统内存，导致动画开始前内存占有率大于动画完成后内存占有率。
                        mCleanMemoryPercent = mCleanMemoryPercent > 0 ? mCleanMemoryPercent : 0;
                    } else {
                        mCleanMemoryPercent = 0;
                    }
                    // Duration scales with the drop: 25 points give 0.25 × 2000 = 500 ms, and a
                    // drop of 0 gives 0 ms.
                    animation.setDuration((long) ((mCleanMemoryPercent * 1.0f / 100) * ROTATE_DURATION));
                }
            });

            return anim;
        }

        /**
         * Builds the finishing set: the rotate-back together with a 500 ms zoom-out, then a 300 ms
         * zoom-in, a 1 s shrinking rotation and a 500 ms pop from 0 to 1.05 and back to 1.
         */
        private AnimatorSet initScaleAnim() {
            ValueAnimator anim = ValueAnimator.ofFloat(1, 0);

            anim.addUpdateListener(new AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (Float) animation.getAnimatedValue();
                    mDrawable.setRotation(-mRotateAndScaleAnimTotalAngle * fraction);
                    mDrawable.invalidateSelf();
                }
            });
            anim.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Ending the rotate-back puts in the star image and hides the desktop views.
                    changeIconToStarDrawable();
                    mDrawable.resetParam();
                }
            });

            // Curve returning input² + 8·input, which reaches 9 at the end instead of 1 (input 0.5
            // gives 4.25), so the animated value goes from 1 to 1 − 9 = −8.
            anim.setInterpolator(new AccelerateInterpolator() {
                @Override
                public float getInterpolation(float input) {
                    return input * input + input * 8;
                }
            });
            anim.setDuration(500);

            ValueAnimator zoomOutAnim = ValueAnimator.ofFloat(1, 0);
            zoomOutAnim.addUpdateListener(new AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scale = (Float) animation.getAnimatedValue();
                    mDrawable.setScaleX(scale);
                    mDrawable.setScaleY(scale);
                }
            });
            zoomOutAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Example: a start angle of 1000 gives 1000 % 360 = 280, so 360 − 280 + 2790 =
                    // 2870 degrees.
                    mRotateAndScaleAnimTotalAngle = 360 - mDrawable.getStartAngle() % 360 + 2790;
                }
            });
            zoomOutAnim.setInterpolator(new DecelerateInterpolator(0.8f));
            zoomOutAnim.setDuration(500);

            ValueAnimator zoomInAnim = ValueAnimator.ofFloat(0, 1);
            zoomInAnim.addUpdateListener(new AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scale = (Float) animation.getAnimatedValue();
                    mDrawable.setScaleX(scale);
                    mDrawable.setScaleY(scale);
                    mDrawable.invalidateSelf();
                }
            });
            zoomInAnim.setInterpolator(new DecelerateInterpolator(0.8f));
            zoomInAnim.setDuration(300);


            ValueAnimator rotateAnim = ValueAnimator.ofFloat(1f, 0f);
            rotateAnim.addUpdateListener(new AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (Float) animation.getAnimatedValue();
                    // Scale changes only in the second half: the fraction runs from 1 to 0, so
                    // scale goes from 1 at fraction 0.5 down to 0, while the rotation runs from
                    // 450 to 0 degrees throughout.
                    if (fraction <= 0.5f) {
                        float scale = fraction * 2;
                        mDrawable.setScaleX(scale);
                        mDrawable.setScaleY(scale);
                    }

                    mDrawable.setRotation(450 * fraction);
                    mDrawable.invalidateSelf();
                }
            });
            rotateAnim.setDuration(1000);
            rotateAnim.setInterpolator(new AccelerateInterpolator(0.6f));
            rotateAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mDrawable.setRotation(Float.MAX_VALUE);

                    resetSpeedupDrawable();
                    mDrawable.invalidateSelf();
                }
            });

            ValueAnimator circleAnim = ValueAnimator.ofFloat(0, 1, 1.05f, 1);
            circleAnim.addUpdateListener(new AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scale = (Float) animation.getAnimatedValue();
                    mDrawable.setScaleX(scale);
                    mDrawable.setScaleY(scale);
                    mDrawable.invalidateSelf();
                }
            });
            circleAnim.setInterpolator(new AccelerateInterpolator());
            circleAnim.setDuration(500);
            circleAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                }
            });

            // anim plays with zoomOutAnim, and zoomInAnim waits for anim to end, so the later
            // stages follow one after another.
            AnimatorSet finisher = new AnimatorSet();
            finisher.play(anim).before(zoomInAnim);
            finisher.play(anim).with(zoomOutAnim);
            finisher.play(zoomInAnim).before(rotateAnim);
            finisher.play(rotateAnim).before(circleAnim);

            return finisher;
        }

        private static final long ROTATE_WAIT_ANGLE = 360 * 80;
        private static final int WAIT_CLEAN_DURATION = 8 * 1000;

        private static final long ROTATE_ANGLE = 360 * 15;
        private static final int ROTATE_DURATION = 2 * 1000;

        private static final long SHOW_STAR_DURATION = 300;
        private static final long DRAWABLE_SHOW_DURATION = 500;

        private static final long START_ROTATE_DEGREE = 360 + 90;

        private static final long CHANGE_MEMORY_DURATION = 2 * 1000;

        private static final long ROTATE_DISMISS_ANGLE = 360 * 8;

        private static final long HIDE_STAR_DURATION = 1000;

        /**
         * Only a running waiting spin is cancelled; before the first stage ends there is nothing
         * to cancel, and isMemoryCleaned then routes straight to the finishing set.
         */
        @Override
        public void cancelWaiting() {
            if (mWaitingCleanAnim != null && mWaitingCleanAnim.isRunning()) {
                mWaitingCleanAnim.cancel();
            }
        }

        @Override
        public void startCleanAnim() {
            // disable touch
            LauncherApp.getInstance().getLauncher().getWorkspace().setTouchEnable(false);
            initCleanMemoryAnim();
            AnimatorSet animSet = initScaleAnim();
            ValueAnimator memoryChangeAnim = initMemoryChangeAnim();
            // Captured before the chain starts, so the count-down begins from the percentage last
            // drawn.
            mLastMemoryPercent = mDrawable.getMemoryPercent();

            if (mRotateMemoryAccAnim != null && mWaitingCleanAnim != null) {
                final AnimatorSet clean = new AnimatorSet();
                clean.play(animSet).before(memoryChangeAnim);
                // Hides the label while the finishing set plays and restores the speed-up string
                // afterwards.
                animSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setText(getContext().getResources().getString(R.string.widget_speedup));
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        setText(null);
                    }
                });
                // The choice between waiting and finishing is made when the spin ends, so a clean
                // that completes within the first 2.2 s skips the waiting spin.
                mRotateMemoryAccAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        AnimatorSet animSet = new AnimatorSet();
                        if (!isMemoryCleaned) {
                            animSet.play(mWaitingCleanAnim).before(clean);
                        } else {
                            animSet.play(clean);
                        }
                        animSet.addListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                long total = mMemoryManager.getTotalMemory();
                                int currentCleanPercent;
                                // Equal percentages mean nothing changed, including a reused
                                // result where prepareForClean copied mCurrentMemoryPercent. At 70
                                // or above a value is substituted: Math.random() * 10 + 1 lies in
                                // [1, 11), so 70 minus it lies in (59, 69] and the int cast gives
                                // 59 to 69.
                                if (mBeforeCleanMemoryPercent == mCurrentMemoryPercent) {
                                    if (mCurrentMemoryPercent >= 70) {
                                        mBeforeCleanMemoryPercent = mCurrentMemoryPercent;
                                        mCurrentMemoryPercent = (int) (70 - (Math.random() * 10 + 1));
                                        currentCleanPercent = mBeforeCleanMemoryPercent - mCurrentMemoryPercent;
                                    } else {
                                        currentCleanPercent = 0;
                                    }
                                } else {
                                    currentCleanPercent = MemoryManager.getCleanedPercent(
                                            mBeforeCleanMemoryPercent, mCurrentMemoryPercent);
                                    Log.d(TAG, "onAnimationEnd: " + currentCleanPercent);
                                }
                                mDrawable.setMemoryPercent(mCurrentMemoryPercent);
                                mDrawable.invalidateSelf();
                                // Example: 20 points of a total of 3000 give 600, shown as 600M; a
                                // result of 0 percent is flagged as a zero boost.
                                long memory = currentCleanPercent * total / 100;
                                onCleanAnimEnd(mCurrentMemoryPercent, (int) memory, currentCleanPercent == 0);
                            }
                        });
                        animSet.start();
                    }
                });
                mFirstStepAnimSet.start();
            }
        }

    }

    /**
     * Link between the view and its animation: the view starts the animation on tap and calls
     * cancelWaiting once the clean has finished.
     */
    interface CleanAnimator {

        void cancelWaiting();

        void startCleanAnim();// 动画是分两个阶段的，第一个阶段开始，要及时开始内存清理

    }
}
