/*
 * Runs the four-digit keypad that guards the hidden apps. Key taps go through onClick into
 * appendDigit, which fills the four circle indicators and, at the fourth digit, posts a check
 * message to the handler. A match resets the shared PasswordErrorLimiter and opens the hidden apps
 * in the launcher. A mismatch records an error, clears the entry and shakes the circles; once the
 * limiter reports a lock, keys are ignored while a once-per-second countdown message updates the
 * tip. The resumed flag and onResume stop and restart that countdown across pauses.
 */
package com.zenrinor.launcher.hideapps;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.BaseActivity;
import com.zenrinor.launcher.base.LauncherBlurBackground;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.util.LayoutUtils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class EnterPasswordActivity extends BaseActivity {

    private View circleOne;
    private View circleTwo;
    private View circleThree;
    private View circleFour;
    // Filled with the circle views in initViews()
    private View[] circleViews = {circleOne, circleTwo, circleThree, circleFour};
    private int[] circleIds = new int[]{R.id.circle_one, R.id.circle_two,
            R.id.circle_three, R.id.circle_four};
    private int[] numberIds = new int[]{R.id.number_one, R.id.number_two,
            R.id.number_three, R.id.number_four, R.id.number_five, R.id.number_six, R.id.number_seven,
            R.id.number_eight, R.id.number_nine, R.id.number_zero, R.id.number_clear};
    private TextView tipsText;
    private PasswordErrorLimiter passwordManager;
    private String enteredPassword = "";
    private String savedPassword = "";
    private PressedImageView backButton;
    private LinearLayout circlesLayout;
    private android.support.v7.widget.Toolbar toolbar;
    private TextView titleText;
    private Vibrator vibrator;
    private FrameLayout rootView;
    /**
     * Milliseconds left in the current lock; each countdown tick lowers it by 1000, and onResume
     * reloads it from the limiter.
     */
    private long remainingLockMillis;
    private SimpleDateFormat timeFormat;
    /**
     * True between onResume and onPause. A countdown tick that arrives while it is false does
     * nothing and posts no further tick, which ends the chain.
     */
    private boolean resumed;
    /**
     * Either INPUT_PASSWORD, when digits are accepted, or ERROR_COUNT_OVER, when onClick drops
     * every key.
     */
    private int state;


    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_PASSWORD_MESSAGE:
                    if (enteredPassword.equals(savedPassword)) {
                        // Correct password: clear the limiter's error time, count and threshold so
                        // later failures count from zero.
                        passwordManager.setErrorStartTime(0L);
                        passwordManager.setErrorCount(0);
                        passwordManager.setThresholdTime(0L);
                        finish();
                        try{
                            // The activity is already finishing; any exception thrown while
                            // reaching the launcher is swallowed here.
                            LauncherApp.getInstance().getLauncher().openHideApps();
                        } catch (Exception e) {
                        }
                    } else {
                        // isLocked records this failure. When it reports a lock, input stops for
                        // LOCK_COUNT_DOWN and the first countdown text is shown, which also
                        // schedules the next tick.
                        if (isLocked()) {
                            AnalyticsTracker.sendEvent("hide_apps", "hide_locked");
                            state = ERROR_COUNT_OVER;
                            remainingLockMillis = LOCK_COUNT_DOWN;
                            showLockCountdown(remainingLockMillis);
                        } else {
                            state = INPUT_PASSWORD;
                        }
                        titleText.setText(getResources().getString(R.string.pref_please_enter_password));
                        updateCircles(0);
                        enteredPassword = "";
                        shakeCircles();
                    }
                    break;
                case COUNT_DOWN_MESSAGE:
                    if (resumed) {
                        // The last second has been shown, so unlock: clear the tip and accept
                        // digits again without posting another tick. Example: from 60000 the ticks
                        // show 00:59 down to 00:01, and the tick about 60 seconds after the lock
                        // unlocks.
                        if (remainingLockMillis <= 1000) {
                            tipsText.setText("");
                            state = INPUT_PASSWORD;
                            break;
                        }
                        remainingLockMillis -= 1000;
                        showLockCountdown(remainingLockMillis);
                    }
                    break;
            }
            return false;
        }
    });


    /**
     * Marks circles below count as pressed and the rest as released. For example, count 2 presses
     * the first two circles and releases the last two.
     */
    private void updateCircles(int count) {
        for (int i = 0; i < circleViews.length; ++i) {
            if (i < count) {
                circleViews[i].setPressed(true);
            } else {
                circleViews[i].setPressed(false);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void showLockCountdown(long remainingLockMillis) {
        // Formats the remaining time as a clock reading in UTC, so 59000 ms prints as 00:59 with
        // no time-zone shift.
        String time = timeFormat.format(remainingLockMillis);
        tipsText.setText(getResources().getString(R.string.pref_hide_apps_password_tip_one) + " "+ passwordManager.getErrorCount() + " "
                + getResources().getString((R.string.pref_hide_apps_password_tip_two)) + " " + time
                + " " + getResources().getString(R.string.pref_hide_apps_password_tip_three));
        // Each display schedules the next tick one second later, so the countdown goes on for as
        // long as the handler keeps calling back here.
        handler.sendEmptyMessageDelayed(COUNT_DOWN_MESSAGE, 1000);
    }


    /**
     * Ignored while locked. The check runs 50 ms later through the handler instead of inline, so
     * this call returns with the fourth circle pressed before the result resets the circles.
     */
    private void appendDigit(String newDigit) {
        if (state == INPUT_PASSWORD) {
            enteredPassword += newDigit;
            updateCircles(enteredPassword.length());
            if (enteredPassword.length() == 4) {
                Message message = Message.obtain();
                message.what = CHECK_PASSWORD_MESSAGE;
                handler.sendMessageDelayed(message, 50);
            }
        }
    }

    private static final int CHECK_PASSWORD_MESSAGE = 103;
    private static final int COUNT_DOWN_MESSAGE = 104;
    private static final int INPUT_PASSWORD = 100;
    private static final int ERROR_COUNT_OVER = 101;
    /**
     * Lock length in milliseconds, one minute.
     */
    private static final long LOCK_COUNT_DOWN = 60000;

    /**
     * Records one failed attempt with the shared limiter and returns its answer, which the caller
     * treats as whether input is now locked. Because of that side effect, call it only once per
     * failure.
     */
    private boolean isLocked() {
        return passwordManager.recordError();
    }

    private void shakeCircles() {
        // Moves the circle row's horizontal offset through 50, -50, 50, -50 and back to 0 over 500
        // ms. The listener applies each value itself, and the final 0 returns the row to its
        // start. The phone vibrates for the same 500 ms.
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("translateX", 50, -50, 50, -50, 0));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float transValue = (Float) animation.getAnimatedValue("translateX");
                circlesLayout.setTranslationX(transValue);
            }
        });
        animator.setDuration(500);
        animator.setInterpolator(new BounceInterpolator());
        animator.setTarget(circlesLayout);
        animator.start();
        vibrator.vibrate(500);
    }

    private void deleteLastDigit() {
        if (enteredPassword.length() == 0) {
            return;
        }
        enteredPassword = enteredPassword.substring(0, enteredPassword.length() - 1);
        updateCircles(enteredPassword.length());
    }

    private void clearEntered() {
        enteredPassword = "";
        updateCircles(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_set_password_activity_layout;
    }

    @Override
    protected void setupToolbar() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void initViews() {
        titleText = (TextView) findViewById(R.id.set_new_password);
        circlesLayout = (LinearLayout) findViewById(R.id.ll_circles);
        rootView = (FrameLayout) findViewById(R.id.root_view);
        tipsText = (TextView) findViewById(R.id.password_tips);
        // Fills circleViews by position, so circle_one is index 0 and updateCircles presses the
        // circles left to right.
        for (int i=0;i<circleIds.length;++i) {
            circleViews[i] = findViewById(circleIds[i]);
        }
        for (int i=0;i<numberIds.length;++i) {
            findViewById(numberIds[i]).setOnClickListener(this);
        }
        backButton = (PressedImageView) findViewById(R.id.number_back);
        backButton.setOnClickListener(this);

        LauncherBlurBackground.applyWallpaperBlur(rootView, 4);
        savedPassword = LauncherPreferences.getInstance().getHideAppsPassword();
        titleText.setText(getResources().getString(R.string.pref_please_enter_password));
        state = INPUT_PASSWORD;
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // The limiter is a shared instance, so its error count and lock time outlive this activity
        // instance.
        passwordManager = PasswordErrorLimiter.getInstance();
        passwordManager.init(getApplicationContext());
        LayoutUtils.applyFonts(rootView);
    }

    @Override
    public void readIntentExtras() {

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        // While locked, every key is ignored, including clear and back.
        if (state == ERROR_COUNT_OVER) {
            return;
        }
        switch (v.getId()) {
            case R.id.number_zero:
            case R.id.number_nine:
            case R.id.number_eight:
            case R.id.number_seven:
            case R.id.number_six:
            case R.id.number_five:
            case R.id.number_four:
            case R.id.number_three:
            case R.id.number_two:
            case R.id.number_one:
                // Each digit key carries its digit as its text, which is appended as it is.
                appendDigit((String) ((TextView)v).getText());
                break;
            case R.id.number_clear:
                clearEntered();
                break;
            case R.id.number_back:
                deleteLastDigit();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the countdown: the next pending tick sees resumed false and does not reschedule.
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // If the limiter still reports a lock, the countdown resumes from its remaining time.
        // Pending ticks are removed first so that only one tick chain runs and no second is
        // counted twice. Otherwise digits are accepted.
        if (passwordManager.getLockStatus() == ERROR_COUNT_OVER) {
            state = ERROR_COUNT_OVER;
            remainingLockMillis = passwordManager.getRemainingLockTime();
            handler.removeMessages(COUNT_DOWN_MESSAGE);
            showLockCountdown(remainingLockMillis);
        } else {
            state = INPUT_PASSWORD;
        }
    }
}
