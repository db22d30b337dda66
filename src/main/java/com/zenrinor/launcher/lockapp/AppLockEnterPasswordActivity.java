/*
 * Shows a four-digit PIN pad that unlocks either the app-lock settings or a locked launcher
 * session, depending on the "from" intent extra. Taps go through onClick into appendDigit,
 * deleteDigit or clearInput, which edit the input string and redraw the four circles. The fourth
 * digit posts message 1 to mHandler, which compares the input with the stored password. A mismatch
 * reports a failure to LockoutManager and may start a lockout. During a lockout, message 2 and
 * showCountdown re-post each other once a second until the wait ends. The state field gates input:
 * 3 accepts digits, 4 ignores every tap.
 */
package com.zenrinor.launcher.lockapp;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.BaseActivity;
import com.zenrinor.launcher.base.LauncherBlurBackground;
import com.zenrinor.launcher.hideapps.PressedImageView;
import com.zenrinor.launcher.lockapp.lockout.LockoutManager;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.util.LayoutUtils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class AppLockEnterPasswordActivity extends BaseActivity {

    /**
     * Values for fromSource, set by readIntentExtras; they decide where a correct password leads
     * and what back does.
     */
    private static final int FROM_SETTING_PAGE = 1000;
    private static final int FROM_LOCK_PROTECT_PAGE = 1001;

    private FrameLayout rootView;
    private TextView titleText; //Please enter the password
    private TextView passwordTipView; // messgae to show user error count and countdown
    private LinearLayout circlesLayout;
    private Button circleButtonOne;
    private Button circleButtonTwo;
    private Button circleButtonThree;
    private Button circleButtonFour;
    /**
     * Field initializers run before any view exists, so this array starts with four nulls;
     * initViews fills each slot from circleIds before updateCircles can touch it.
     */
    private Button[] circleButtons = {circleButtonOne, circleButtonTwo, circleButtonThree, circleButtonFour};
    private Vibrator vibrator;
    private LockoutManager passwordManager;
    private boolean resumed; // whether this activity is in the foreground
    /**
     * Counts down in steps of 1000 during a lockout; handler message 2 stops the countdown when it
     * reaches 1000 or less.
     */
    private long lockRemainingMillis; // how long I need to wait to enter the password
    private int fromSource;
    private SimpleDateFormat timeFormat; // format of countdown
    /**
     * Only 3 and 4 are used; onResume and the handler also set it from LockoutManager's lock
     * state.
     */
    private int state; // 3 to enter the password, 4 has been locked

    private String savedPassword = "";
    private String input = "";
    private Toolbar toolbar;

    private int[] circleIds = {
            R.id.circle_one,
            R.id.circle_two,
            R.id.circle_three,
            R.id.circle_four
    };

    private int[] numberIds = {
            R.id.number_one,
            R.id.number_two,
            R.id.number_three,
            R.id.number_four,
            R.id.number_five,
            R.id.number_six,
            R.id.number_seven,
            R.id.number_eight,
            R.id.number_nine,
            R.id.number_zero,
            R.id.number_clear,
    };
    private PressedImageView backButton;

    /**
     * Disables the circles whose index is below the count and enables the rest, e.g. with 2 digits
     * entered, indices 0 and 1 are disabled and 2 and 3 are enabled.
     */
    private void updateCircles(int numEnteredChars) {
        for (int i = 0; i < circleButtons.length; i++) {
            if (i < numEnteredChars) {
                circleButtons[i].setEnabled(false);
            } else {
                circleButtons[i].setEnabled(true);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void showCountdown(long millis) {
        // timeFormat is "mm:ss" in UTC, so the millis read as a duration: 60000 becomes "01:00"
        // and 59000 becomes "00:59".
        String timeLeft = timeFormat.format(millis);
        passwordTipView.setText(getResources().getString(R.string.pref_hide_apps_password_tip_one)
                + " "
                + passwordManager.getErrorCount()
                + " "
                + getResources().getString(R.string.pref_hide_apps_password_tip_two)
                + " "
                + timeLeft
                + " "
                + getResources().getString(R.string.pref_hide_apps_password_tip_three));
        // Message 2 subtracts a second and calls back here, so one call keeps a once-a-second loop
        // running until message 2 stops it.
        mHandler.sendEmptyMessageDelayed(2, 1000);
    }

    /**
     * append the password with the short number
     */
    private void appendDigit(String digit) {
        // Digits typed while locked out (state 4) are dropped here as well as in onClick.
        if (state == 3) { //start enter the password
            input = input + digit;
            updateCircles(input.length());
            // The password check does not run here; it runs in the handler 50 ms later as message
            // 1.
            if (input.length() == 4) {
                Message msg = Message.obtain();
                msg.what = 1;
                mHandler.sendMessageDelayed(msg, 50);
            }
        }
    }

    /**
     * The handler treats true as the start of a lockout.
     */
    private boolean isLockedOut() {
        return passwordManager.recordFailure();
    }

    private void showForgotPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View contentView = View.inflate(this, R.layout.app_lock_enter_password_dialog, null);
        TextView question = (TextView) contentView.findViewById(R.id.question);
        final EditText password = (EditText) contentView.findViewById(R.id.password);
        int index = LauncherPreferences.getInstance().getSecurityQuestionIndex();
        // A negative stored index falls back to the first question in the array.
        if (index < 0) {
            index = 0;
        }
        builder.setView(contentView);
        question.setText(getResources().getStringArray(R.array.security_settings_questions)[index]);
        builder.setNegativeButton(R.string.theme_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.theme_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty answer never matches. A correct answer opens AppLockSetPasswordActivity
                // to set a new password, and a wrong one only shows a toast.
                if (!TextUtils.isEmpty(password.getText().toString()) && LauncherPreferences.getInstance().getSecurityQuestionAnswer().equals(password.getText().toString())) {
                    Intent intent = new Intent(AppLockEnterPasswordActivity.this.getApplicationContext(), AppLockSetPasswordActivity.class);
                    intent.putExtra("action", "set");
                    intent.putExtra("from", "menu");
                    AppLockEnterPasswordActivity.this.startActivity(intent);
                    AnalyticsTracker.sendEvent("lock_apps", "motify_password");
                    dialog.dismiss();
                } else {
                    Toast.makeText(AppLockEnterPasswordActivity.this.getApplicationContext(), R.string.wrong_password, Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.show();
    }

    private void shakeCircles() {
        // Moves the circles row 50 px right, left, right, left and then back to 0, so it ends
        // where it started.
        ValueAnimator translateAnimation = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("translateX", 50, -50, 50, -50, 0));
        translateAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translation = (float) animation.getAnimatedValue("translateX");
                circlesLayout.setTranslationX(translation);
            }
        });
        translateAnimation.setDuration(500);
        translateAnimation.setInterpolator(new BounceInterpolator());
        translateAnimation.setTarget(circlesLayout);
        translateAnimation.start();
        // Vibrates for the same 500 ms that the shake lasts.
        vibrator.vibrate(500);
    }

    private void deleteDigit() {
        // Deleting when nothing has been entered does nothing.
        if (input.length() == 0) {
            return;
        }
        input = input.substring(0, input.length() - 1);
        updateCircles(input.length());
    }

    private void clearInput() {
        input = "";
        updateCircles(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_lock_enter_password_activity_layout;
    }

    @Override
    protected void setupToolbar() {
        // The translucent status flag is set only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void initViews() {
        titleText = (TextView) findViewById(R.id.set_new_password);
        circlesLayout = (LinearLayout) findViewById(R.id.ll_circles);
        rootView = (FrameLayout) findViewById(R.id.root_view);
        passwordTipView = (TextView) findViewById(R.id.password_tips);

        // circleIds and circleButtons are both four long, so each index pairs one circle view with
        // one slot.
        for (int i = 0; i < circleIds.length; i++) {
            circleButtons[i] = (Button) findViewById(circleIds[i]);
        }

        for (int i = 0; i < numberIds.length; i++) {
            // This activity is the listener for every digit key and the clear key; onClick sorts
            // them by view id.
            findViewById(numberIds[i]).setOnClickListener(this);
        }

        backButton = (PressedImageView) findViewById(R.id.number_back);
        backButton.setOnClickListener(this);
        LauncherBlurBackground.applyWallpaperBlur(rootView, 4);
        titleText.setText(getResources().getString(R.string.pref_please_enter_password));
        state = 3;
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The manager is a shared singleton and keeps the failure count and lockout times that the
        // handler and onResume read.
        passwordManager = LockoutManager.getInstance();
        passwordManager.init(getApplicationContext());
        LayoutUtils.applyFonts(rootView);
    }

    @Override
    public void readIntentExtras() {
        String from = getIntent().getStringExtra("from");
        // Any other value, including a missing extra, counts as the lock-protect case.
        if ("setting".equals(from)) {
            fromSource = FROM_SETTING_PAGE;
        } else {
            fromSource = FROM_LOCK_PROTECT_PAGE;
        }
    }

    @Override
    public void onBackPressed() {
        // From the lock-protect path, back first opens ZenriNor and then runs the default back
        // handling.
        if (fromSource == FROM_LOCK_PROTECT_PAGE) {
            Intent openLauncherIntent = new Intent(getApplicationContext(), ZenriNor.class);
            startActivity(openLauncherIntent);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // While locked out, every key is ignored, including delete and clear.
        if (state == 4) { //locked out
            return;
        }
        switch (v.getId()) {
            case R.id.number_back:
                deleteDigit();
                break;
            case R.id.number_clear:
                clearInput();
                break;
            case R.id.number_zero:
            case R.id.number_one:
            case R.id.number_two:
            case R.id.number_three:
            case R.id.number_four:
            case R.id.number_five:
            case R.id.number_six:
            case R.id.number_seven:
            case R.id.number_eight:
            case R.id.number_nine:
                // The digit added is the button's visible text, so each number key's label must be
                // the digit itself.
                appendDigit(((TextView) v).getText().toString());
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The forgot-password item appears only when a security answer is stored, because
        // showForgotPasswordDialog checks input against that answer.
        if (!TextUtils.isEmpty(LauncherPreferences.getInstance().getSecurityQuestionAnswer())) {
            getMenuInflater().inflate(R.menu.app_lock_enter_password_activity_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_forgot_password) {
            showForgotPasswordDialog();
            AnalyticsTracker.sendEvent("lock_apps", "forget_password");
        }

        return super.onOptionsItemSelected(item);
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Runs 50 ms after the fourth digit. savedPassword is reloaded in every
                    // onResume.
                    if (!input.equals(savedPassword)) {
                        // recordFailure counts this failure. True starts a 60-second lockout shown
                        // as "01:00", and false keeps accepting input.
                        if (isLockedOut()) {
                            AnalyticsTracker.sendEvent("hide_apps", "hide_locked");
                            state = 4;
                            lockRemainingMillis = 60 * 1000;
                            showCountdown(lockRemainingMillis);
                        } else {
                            state = 3;
                        }
                        // On either path the input and circles are cleared and the row shakes, so
                        // the next attempt starts empty.
                        titleText.setText(getResources().getString(R.string.pref_please_enter_password));
                        updateCircles(0);
                        input = "";
                        shakeCircles();
                    } else {
                        // A correct password clears the lockout threshold, error count and error
                        // start time in the shared manager.
                        passwordManager.setThresholdTime(0L);
                        passwordManager.setErrorCount(0);
                        passwordManager.setErrorStartTime(0L);
                        if (fromSource == FROM_SETTING_PAGE) {
                            startActivity(new Intent(AppLockEnterPasswordActivity.this.getApplicationContext(), AppLockManagerActivity.class));
                        }
                        if (fromSource == FROM_LOCK_PROTECT_PAGE) {
                            LauncherApp.getInstance().setAppLocked(false);
                        }
                        finish();
                    }
                    break;
                case 2:
                    // Ticks that arrive while paused are dropped and not re-posted, so the loop
                    // stops; onResume restarts it from the manager's remaining time.
                    if (resumed) {
                        // At 1000 ms or less the lockout ends: the tip is cleared, input is
                        // accepted again and no tick is re-posted. From 60000 this gives "01:00"
                        // down to "00:01", then the tip clears.
                        if (lockRemainingMillis <= 1000) {
                            passwordTipView.setText("");
                            state = 3;
                            return false;
                        }
                        lockRemainingMillis = lockRemainingMillis - 1000;
                        showCountdown(lockRemainingMillis);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing this flag makes the next tick stop the countdown loop.
        resumed = false;
        if (fromSource == FROM_LOCK_PROTECT_PAGE) {
            LauncherApp.getInstance().setPasswordScreenShowing(false);
        }
    }

    @Override
    protected void onResume() {
        if (fromSource == FROM_LOCK_PROTECT_PAGE) {
            try {
                // Any exception from marking the screen as showing is swallowed.
                LauncherApp.getInstance().setPasswordScreenShowing(true);
            } catch (Exception e) {
                //do nothing
            }
            AnalyticsTracker.sendScreenView("app lock protect page");
        }
        super.onResume();
        savedPassword = LauncherPreferences.getInstance().getAppLockPassword();
        resumed = true;
        // UTC makes the formatter treat millis as elapsed time and not as a local clock time.
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Drops any pending tick before a new countdown may start, so two loops never run at once.
        mHandler.removeMessages(2);
        // A lockout that is still active is taken from the manager, so leaving and coming back
        // does not reset the wait.
        if (passwordManager.getLockState() == 4) {
            state = 4;
            lockRemainingMillis = passwordManager.getRemainingLockoutMillis();
            showCountdown(lockRemainingMillis);
        } else {
            state = 3;
            passwordTipView.setText("");
        }
    }
}
