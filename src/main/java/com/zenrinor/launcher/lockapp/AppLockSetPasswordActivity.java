/*
 * Runs a four-digit keypad screen that either sets a new app-lock password or changes the existing
 * one. onCreate reads the "action" extra to pick the mode and the starting step. Each keypad tap
 * goes through onClick to appendDigit, clearInput or deleteLastDigit, which edit the current
 * step's buffer and redraw the circles. When a buffer reaches four digits, appendDigit posts a
 * message, and the handler then checks the old password, moves on to re-entry, or compares both
 * entries and saves them. The step field is the shared state that decides which buffer each input
 * method touches.
 */
package com.zenrinor.launcher.lockapp;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinor.analyticsutil.Analytics;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.LauncherBlurBackground;
import com.zenrinor.launcher.hideapps.PressedImageView;
import com.zenrinor.launcher.lockapp.lockout.LockoutManager;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.util.LayoutUtils;

/**
 * Set password
 */
public class AppLockSetPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Only MODE_SET is tested later, so any other mode value takes the change-success branch when
     * saving.
     */
    private final int MODE_CHANGE = 1000;
    private final int MODE_SET = 1001;

    /**
     * Step decides which of currentInput, newPassword or confirmPassword receives keypad input; if
     * onCreate gets no known action, step stays 0 and every digit is ignored.
     */
    private final int STEP_NEW = 100;
    private final int STEP_REENTER = 101;
    private final int STEP_CURRENT = 102;

    // Handler message codes sent once four digits have been entered
    private final int MSG_CHECK_CURRENT = 100;
    private final int MSG_NEW_ENTERED = 101;
    private final int MSG_CONFIRM_ENTERED = 103;

    private TextView titleText;
    private LinearLayout circlesLayout;
    private FrameLayout rootView;

    private View circleOne, circleTwo, circleThree, circleFour;
    /**
     * The view fields are still unset when this array is built, so its slots start null and
     * initViews fills each one from circleIds in order.
     */
    private View[] circles = new View[]{
            circleOne, circleTwo, circleThree, circleFour
    };
    private int[] circleIds = new int[]{
            R.id.circle_one, R.id.circle_two, R.id.circle_three, R.id.circle_four
    };

    /**
     * Eleven keys share this activity as listener; number_back is wired separately in initViews.
     */
    private int[] numberIds = new int[]{
            R.id.number_one, R.id.number_two, R.id.number_three, R.id.number_four,
            R.id.number_five, R.id.number_six, R.id.number_seven, R.id.number_eight,
            R.id.number_nine, R.id.number_zero, R.id.number_clear
    };

    private PressedImageView backButton;

    /**
     * Digits typed for the current password; they are compared with oldPassword only in change
     * mode.
     */
    private String currentInput = "";

    private String oldPassword = "";  // Old Password
    private String newPassword = "";  // First enter new password
    private String confirmPassword = ""; // Second enter new password

    private int mode;
    private int step;

    private Vibrator vibrator;

    private LockoutManager lockManager;

    private TextView tipsText;

    /**
     * Runs the step transitions once a buffer reaches four digits; returning false lets the
     * Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_CURRENT: {
                    // Check old password
                    if (currentInput.equals(oldPassword)) {
                        // On a match, currentInput is left as is, because later digits go to
                        // newPassword.
                        step = STEP_NEW;
                        titleText.setText(getResources().getString(R.string.pref_please_enter_new_password));
                        setFilledCircles(0);
                        tipsText.setText("");
                    } else {
                        // On a mismatch only currentInput is reset, so the user stays on
                        // STEP_CURRENT and retypes.
                        tipsText.setText(R.string.pref_hide_apps_incorrect_password);
                        setFilledCircles(0);
                        currentInput = "";
                        shakeCircles();
                    }
                }
                break;

                case MSG_NEW_ENTERED: {
                    // Input new password again
                    step = STEP_REENTER;
                    // newPassword is kept for the comparison in MSG_CONFIRM_ENTERED; only the
                    // circles are cleared.
                    titleText.setText(getResources().getString(R.string.pref_reenter_password));
                    setFilledCircles(0);
                }
                break;

                case MSG_CONFIRM_ENTERED: {
                    // Both entries of the new password match
                    if (confirmPassword.equals(newPassword)) {

                        // Save new password
                        LauncherPreferences.getInstance().setLockPassword(newPassword);

                        // A freshly set password starts with the lockout counters cleared: error
                        // count, error start time and threshold all go to 0.
                        if (mode == MODE_SET) {
                            Toast.makeText(AppLockSetPasswordActivity.this, getResources().getString(R.string.pref_hide_apps_save_password), Toast.LENGTH_SHORT).show();
                            lockManager.setErrorCount(0);
                            lockManager.setErrorStartTime(0L);
                            lockManager.setThresholdTime(0L);
                            // False when launched with from set to "menu"; otherwise the security
                            // settings screen opens next and is recorded as shown.
                            if (launchSecuritySettings) {
                                Intent intent = new Intent(getApplicationContext(), SecuritySettingActivity.class);
                                startActivity(intent);
                                LauncherPreferences.getInstance().setSecuritySettingShown(true);
                            }
                        } else {
                            Toast.makeText(AppLockSetPasswordActivity.this, getResources().getString(R.string.pref_hide_apps_change_password_success), Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    } else {
                        // Both entries are discarded and the flow returns to the first entry. For
                        // example, 1234 followed by 1243 restarts at STEP_NEW with empty buffers.
                        tipsText.setText(R.string.pref_hide_apps_not_match_password);
                        // Input new password again
                        step = STEP_NEW;
                        titleText.setText(getResources().getString(R.string.pref_please_enter_new_password));
                        setFilledCircles(0);
                        confirmPassword = "";
                        newPassword = "";
                    }
                }
                break;
            }
            return false;
        }
    });

    private Toolbar toolbar;

    /**
     * Cleared in onCreate when the "from" extra is "menu".
     */
    private boolean launchSecuritySettings = true;
    /**
     * Set only for the set action with from "button"; it gates the one-time back dialog.
     */
    private boolean showBackDialog = false;

    private void shakeCircles() {
        // The holder name is only a key that the listener reads back. The listener moves
        // circlesLayout itself through offsets of 50, -50, 50, -50 and 0 px over 500 ms with a
        // bounce curve.
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("translateX", 50f, -50f, 50f, -50f, 0));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Float translation = (Float) animation.getAnimatedValue("translateX");
                circlesLayout.setTranslationX(translation.floatValue());
            }
        });
        animator.setDuration(500);
        animator.setInterpolator(new BounceInterpolator());
        animator.setTarget(circlesLayout);
        animator.start();
        // The 500 ms vibration matches the length of the shake.
        vibrator.vibrate(500);
    }

    /**
     * Circles below count show as pressed (filled). Any count of 4 or more fills all of them, and
     * 0 clears them.
     */
    private void setFilledCircles(int count) {
        for (int i = 0; i < circles.length; i++) {
            if (i < count) {
                circles[i].setPressed(true);
            } else {
                circles[i].setPressed(false);
            }
        }
    }

    /**
     * Adds the digit to the current step's buffer and fills one circle per digit. At the fourth
     * digit it posts the matching message 50 ms later, so the fourth circle shows filled before
     * the handler resets the row. Unknown steps fall through the switch and change nothing.
     */
    private void appendDigit(String digit) {
        switch (step) {
            case STEP_CURRENT: {
                currentInput += digit;
                setFilledCircles(currentInput.length());
                if (currentInput.length() == 4) {
                    handler.sendMessageDelayed(Message.obtain(handler, MSG_CHECK_CURRENT), 50);
                }
                break;
            }

            case STEP_NEW: {
                newPassword += digit;
                setFilledCircles(newPassword.length());
                if (newPassword.length() == 4) {
                    handler.sendMessageDelayed(Message.obtain(handler, MSG_NEW_ENTERED), 50);
                }
                break;
            }

            case STEP_REENTER: {
                confirmPassword += digit;
                setFilledCircles(confirmPassword.length());
                if (confirmPassword.length() == 4) {
                    handler.sendMessageDelayed(Message.obtain(handler, MSG_CONFIRM_ENTERED), 50);
                }
                break;
            }
        }
    }

    private void initViews() {

        titleText = (TextView) findViewById(R.id.set_new_password);
        circlesLayout = (LinearLayout) findViewById(R.id.ll_circles);
        rootView = (FrameLayout) findViewById(R.id.root_view);
        tipsText = (TextView) findViewById(R.id.password_tips);

        // circleIds and circles both have four entries, so index i pairs each id with its slot.
        for (int i = 0; i < circleIds.length; i++) {
            circles[i] = findViewById(circleIds[i]);
        }

        for (int i = 0; i < numberIds.length; i++) {
            findViewById(numberIds[i]).setOnClickListener(this);
        }

        backButton = (PressedImageView) findViewById(R.id.number_back);
        backButton.setOnClickListener(this);

        LayoutUtils.applyFonts(rootView);
    }

    /**
     * Drops the last digit of the current step's buffer and redraws, for example "123" becomes
     * "12" with two circles filled. An empty buffer or an unknown step returns without touching
     * the circles.
     */
    private void deleteLastDigit() {
        String input;
        switch (step) {
            case STEP_CURRENT:
                if (currentInput.length() == 0) {
                    return;
                }
                currentInput = currentInput.substring(0, currentInput.length() - 1);
                input = currentInput;
                break;
            case STEP_NEW:
                if (newPassword.length() == 0) {
                    return;
                }
                newPassword = newPassword.substring(0, newPassword.length() - 1);
                input = newPassword;
                break;
            case STEP_REENTER:
                if (confirmPassword.length() == 0) {
                    return;
                }
                confirmPassword = confirmPassword.substring(0, confirmPassword.length() - 1);
                input = confirmPassword;
                break;
            default:
                return;
        }
        setFilledCircles(input.length());
    }

    /**
     * Empties only the current step's buffer, so on STEP_REENTER the first entry in newPassword is
     * kept.
     */
    private void clearInput() {
        switch (step) {
            case STEP_CURRENT:
                currentInput = "";
                break;
            case STEP_NEW:
                newPassword = "";
                break;
            case STEP_REENTER:
                confirmPassword = "";
                break;
            default:
                return;
        }
        setFilledCircles(0);
    }

    /**
     * OK finishes the activity without saving anything; Cancel only dismisses the dialog and
     * leaves the user on the keypad.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SupportV7Dialog);
        builder.setMessage(R.string.app_lock_set_password_des);
        builder.setNegativeButton(R.string.theme_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.theme_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // The preference is switched off right after the first showing, so the dialog appears at
        // most once across launches, and later back presses close normally.
        boolean showDialog = showBackDialog && LauncherPreferences.getInstance().isSetPasswordDialogEnabled();
        if (showDialog) {
            showConfirmDialog();
            LauncherPreferences.getInstance().setSetPasswordDialogEnabled(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.number_one:
            case R.id.number_two:
            case R.id.number_three:
            case R.id.number_four:
            case R.id.number_five:
            case R.id.number_six:
            case R.id.number_seven:
            case R.id.number_eight:
            case R.id.number_nine:
            case R.id.number_zero:
                // The digit comes from the button's label text, so the layout's labels define
                // which characters go into the password.
                appendDigit(((TextView) view).getText().toString());
                break;
            case R.id.number_clear:
                clearInput();
                break;
            case R.id.number_back:
                deleteLastDigit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status flag is set only from KitKat onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.pref_set_password_activity_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        initViews();
        LauncherBlurBackground.applyWallpaperBlur(rootView, 4);

        // Check whether input old/new mode
        Intent intent = getIntent();
        String action = intent.getStringExtra("action");

        if ("change".equals(action)) {
            // modify password
            Analytics.logEvent("hide_apps", "modify_password");
            mode = MODE_CHANGE;
            titleText.setText(getResources().getString(R.string.pref_current_password));
            // The stored password is read once here, and MSG_CHECK_CURRENT compares the typed
            // digits with this copy.
            oldPassword = LauncherPreferences.getInstance().getAppLockPassword();
            step = STEP_CURRENT;
            getSupportActionBar().setTitle(getString(R.string.pref_hide_apps_change_password));
        } else if ("set".equals(action)) {
            // Set password
            Analytics.logEvent("hide_apps", "set_password");
            titleText.setText(getResources().getString(R.string.pref_please_enter_new_password));
            mode = MODE_SET;
            step = STEP_NEW;
            getSupportActionBar().setTitle(getString(R.string.pref_hide_apps_set_password));
            if ("menu".equals(intent.getStringExtra("from"))) {
                launchSecuritySettings = false;
            }
            if ("button".equals(intent.getStringExtra("from"))) {
                showBackDialog = true;
            }
        }

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Used only after a successful set, to reset the lockout counters.
        lockManager = LockoutManager.getInstance();
        lockManager.init(getApplicationContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar arrow finishes directly, so it never reaches the back dialog in
        // onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("test bug","AppLockSetPasswordActivity instance: " + this);
    }
}
