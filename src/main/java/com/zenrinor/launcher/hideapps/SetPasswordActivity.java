/*
 * Runs a four-digit keypad screen that either sets a new hide-apps password ("set") or changes the
 * existing one ("change"), depending on the intent's "action" extra. The inputStep field routes
 * each key press to one of three buffers, and the filled circles mirror the length of that buffer.
 * When a buffer reaches four digits, appendDigit posts a message to the handler 50 ms later. The
 * handler checks the current password, moves to the re-entry step, or compares the two new entries
 * and then saves the password and turns on protection. A wrong current password shakes the circles
 * and vibrates; a mismatch between the two new entries restarts the new-password step.
 */
package com.zenrinor.launcher.hideapps;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.util.LayoutUtils;

public class SetPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Chooses only the success toast text when the password is saved: "set" or "changed".
     */
    private final int MODE_CHANGE = 1000;
    private final int MODE_SET = 1001;

    /**
     * Holds STEP_NEW, STEP_REENTER or STEP_CURRENT. It stays 0 when the action extra matches
     * neither mode, and in that case the backspace and clear keys do nothing.
     */
    private int inputStep;
    private final int STEP_NEW = 100;
    private final int STEP_REENTER = 101;
    private final int STEP_CURRENT = 102;

    private View circleOne, circleTwo, circleThree, circleFour;
    /**
     * This array starts with four nulls, because the circle fields are still null when it is
     * built. findViews fills it, so updateCircles works only after findViews has run.
     */
    private View[] circles = new View[]{circleOne, circleTwo, circleThree, circleFour};
    private int[] circleIds = new int[]{R.id.circle_one, R.id.circle_two, R.id.circle_three, R.id
            .circle_four};
    private int[] numberIds = new int[]{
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
            R.id.number_clear
    };
    private String currentInput = "";
    private String savedPassword = "";
    private String newPassword = "";
    private String reenteredPassword = "";
    private TextView titleView;
    private LinearLayout circlesLayout;
    private Vibrator vibrator;
    private FrameLayout rootView;
    private PressedImageView backButton;
    private int passwordMode;
    private TextView tipsView;
    /**
     * Receives the step-transition messages that appendDigit posts. Each what value names the step
     * being finished or entered, and 103 means both new entries are complete.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case STEP_NEW:
                    // Handles the fourth digit of the current password. On a match it moves to
                    // entering a new password. On a mismatch the step stays on STEP_CURRENT and
                    // the input is cleared for a retry.
                    if (currentInput.equals(savedPassword)) {
                        inputStep = STEP_NEW;
                        titleView.setText(getResources().getString(R.string
                                .pref_please_enter_new_password));
                        updateCircles(0);
                        tipsView.setText("");
                    } else {
                        tipsView.setText(R.string.pref_hide_apps_incorrect_password);
                        updateCircles(0);
                        currentInput = "";
                        shakeCircles();
                    }
                    break;
                case STEP_REENTER:
                    inputStep = STEP_REENTER;
                    titleView.setText(getResources().getString(R.string.pref_reenter_password));
                    updateCircles(0);
                    break;
                case 103:
                    // On a match the password is saved and enabled, and the screen closes. On a
                    // mismatch both new-password buffers are cleared and entry restarts at the
                    // new-password step.
                    if (reenteredPassword.equals(newPassword)) {
                        LauncherPreferences.getInstance().setHideAppsPassword(newPassword);
                        Toast.makeText(SetPasswordActivity.this, passwordMode == MODE_SET ?
                                getResources().getString(R.string.pref_hide_apps_save_password) :
                                getResources().getString(R.string
                                        .pref_hide_apps_change_password_success), Toast.LENGTH_SHORT).show();
                        LauncherPreferences.getInstance().setHideAppsPasswordEnabled(true);
                        finish();
                    } else {
                        tipsView.setText(R.string.pref_hide_apps_not_match_password);
                        inputStep = STEP_NEW;
                        titleView.setText(getResources().getString(R.string
                                .pref_please_enter_new_password));
                        updateCircles(0);
                        newPassword = "";
                        reenteredPassword = "";
                    }
                    break;
            }
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.pref_set_password_activity_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);

        findViews();
        setBlurredBackground();
        // In "change" mode the stored password is loaded first, because the handler compares the
        // typed digits against it.
        String action = getIntent().getStringExtra("action");

        if ("change".equals(action)) {
            AnalyticsTracker.logEvent("hide_apps", "modify_password");
            passwordMode = MODE_CHANGE;
            titleView.setText(getResources().getString(R.string.pref_current_password));
            savedPassword = LauncherPreferences.getInstance().getHideAppsPassword();
            inputStep = STEP_CURRENT;
            getSupportActionBar().setTitle(getString(R.string.pref_hide_apps_change_password));
        } else if ("set".equals(action)) {
            AnalyticsTracker.logEvent("hide_apps", "set_password");
            titleView.setText(getResources().getString(R.string.pref_please_enter_new_password));
            passwordMode = MODE_SET;
            inputStep = STEP_NEW;
            getSupportActionBar().setTitle(getString(R.string.pref_hide_apps_set_password));
        }
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void shakeCircles() {
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder
                .ofFloat("translateX", 50, -50, 50, -50, 0));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float x = (Float) animation.getAnimatedValue("translateX");
                circlesLayout.setTranslationX(x);
            }
        });
        animator.setDuration(500);
        animator.setInterpolator(new BounceInterpolator());
        animator.setTarget(circlesLayout);
        animator.start();
        vibrator.vibrate(500);
    }

    /**
     * Uses the pressed state as the filled look: the first count circles are pressed, and the rest
     * are released. For example, 2 fills circles 0 and 1 and clears 2 and 3.
     */
    private void updateCircles(int count) {
        for (int i = 0; i < circles.length; i++) {
            if (i < count) {
                circles[i].setPressed(true);
            } else {
                circles[i].setPressed(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
                // Each key's label text is appended as the digit, so the keypad layout decides the
                // character entered for each key.
                appendDigit((String) ((TextView) v).getText());
                break;
            case R.id.number_clear:
                clearInput();
                break;
            case R.id.number_back:
                removeLastDigit();
                break;
        }

    }

    /**
     * Adds the digit to the buffer for the current step and refreshes the circles. When that
     * buffer reaches exactly four characters, the matching step message is queued.
     */
    private void appendDigit(String digit) {
        Message message = null;
        switch (inputStep) {
            case STEP_NEW:
                newPassword += digit;
                updateCircles(newPassword.length());
                if (newPassword.length() == 4) {
                    message = Message.obtain();
                    message.what = STEP_REENTER;
                }
                break;
            case STEP_REENTER:
                reenteredPassword += digit;
                updateCircles(reenteredPassword.length());
                if (reenteredPassword.length() == 4) {
                    message = Message.obtain();
                    message.what = 103;
                }
                break;
            case STEP_CURRENT:
                currentInput += digit;
                updateCircles(currentInput.length());
                if (currentInput.length() == 4) {
                    message = Message.obtain();
                    message.what = STEP_NEW;
                }
                break;
            default:
                break;
        }
        if (message != null) {
            // The 50 ms delay lets the fourth circle show as filled before the handler resets the
            // circles for the next step.
            handler.sendMessageDelayed(message, 50);
        }

    }

    private void findViews() {
        titleView = (TextView) findViewById(R.id.set_new_password);
        circlesLayout = (LinearLayout) findViewById(R.id.ll_circles);
        rootView = (FrameLayout) findViewById(R.id.root_view);
        tipsView = (TextView) findViewById(R.id.password_tips);
        for (int i = 0; i < circleIds.length; i++) {
            circles[i] = findViewById(circleIds[i]);
        }

        for (int i = 0; i < numberIds.length; i++) {
            // Wires the ten digit keys and the clear key; the backspace key is wired separately
            // below as a PressedImageView.
            findViewById(numberIds[i]).setOnClickListener(this);
        }

        backButton = (PressedImageView) findViewById(R.id.number_back);
        backButton.setOnClickListener(this);
        LayoutUtils.applyFonts(rootView);
    }

    /**
     * Drops the last character from the active buffer only. An empty buffer returns early and
     * leaves the circles unchanged.
     */
    private void removeLastDigit() {
        String input = "";
        switch (inputStep) {
            case STEP_NEW:
                if (newPassword.length() == 0) return;
                newPassword = newPassword.substring(0, newPassword.length() - 1);
                input = newPassword;
                break;
            case STEP_REENTER:
                if (reenteredPassword.length() == 0) return;
                reenteredPassword = reenteredPassword.substring(0, reenteredPassword.length() - 1);
                input = reenteredPassword;
                break;
            case STEP_CURRENT:
                if (currentInput.length() == 0) return;
                currentInput = currentInput.substring(0, currentInput.length() - 1);
                input = currentInput;
                break;
            default:
                return;
        }
        updateCircles(input.length());
    }

    /**
     * Empties only the active step's buffer. For example, clearing during re-entry keeps the first
     * new-password entry.
     */
    private void clearInput() {
        switch (inputStep) {
            case STEP_NEW:
                newPassword = "";
                break;
            case STEP_REENTER:
                reenteredPassword = "";
                break;
            case STEP_CURRENT:
                currentInput = "";
                break;
            default:
                return;
        }
        updateCircles(0);
    }


    /**
     * Uses a blurred, darkened copy of the launcher wallpaper as the screen's background. If no
     * wallpaper bitmap is available, the layout's own background stays.
     */
    private void setBlurredBackground() {
        Bitmap bitmap = LauncherApp.getInstance().getLauncher().getWallpaperBitmap(4);
        if (bitmap == null) return;
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawBitmap(bitmap, 0F, 0F, paint);

        // Blurs with radius 20, and the gray MULTIPLY filter then darkens every pixel of the
        // blurred image.
        bitmap = new com.enrique.stackblur.StackBlurManager(bitmap).process(20);
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setAlpha(255);
        drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        rootView.setBackground(drawable);
    }

    private Toolbar toolbar;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow closes the screen without saving anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
