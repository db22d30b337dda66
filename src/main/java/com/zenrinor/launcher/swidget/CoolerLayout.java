/*
 * Shows the device temperature as an icon-and-text launcher item that opens a cooler screen when
 * tapped. Construction reads the icon size from the launcher's device profile, builds a normal and
 * a hot icon and shows the first reading. Five minutes later it starts a loop that rereads the
 * temperature every 40 seconds. The shown value is kept in a field, passed to the cooler screen on
 * click, and decides whether the bounce alert may repeat.
 */
package com.zenrinor.launcher.swidget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.BubbleTextView;
import com.zenrinor.launcher.DeviceProfile;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.notification.push.NotificationUtils;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.swidget.speedup.TemperatureManager;
import com.zenrinor.launcher.tools.cpucooler.util.CoolerLauncher;

public class CoolerLayout extends BubbleTextView implements View.OnClickListener {
    private static final String TAG = "CoolerLayout";
    /**
     * Two hours in milliseconds; a repeat bounce is suppressed inside this window while the shown
     * temperature is below the standard.
     */
    private static final long BOUNCE_DURATION = 2 * 1000 * 60 * 60L;
    /**
     * Three minutes after the last cooler clean, during which readings above the standard are not
     * shown as hot.
     */
    private static final long COOL_UPDATE_DESK_ICON_TIME = 3 * 60 * 1000;
    private static final long CLICK_DURATION = 2000;
    private static final long UPDATE_DURATION = 40000;
    private static final float STANDARD_TEMPERATURE = 38.0f;
    private int mIconSize;
    private long mLastBounceTime = 0;

    private ObjectAnimator mCleanAlertAnim;

    private long mLastClickTime;
    private CoolerDrawable mCoolerDrawable;
    private CoolerDrawable mHotDrawable;

    private float mTemp;

    /**
     * Shows the reading with the normal icon, and caps anything above 38 at 37 so the item does
     * not look hot.
     */
    private Runnable mDelayCoolDownRunnable  = new Runnable() {
        @Override
        public void run() {
            float  temperature = TemperatureManager.getInstance(getContext()).getCurrentTemperature();
            if (temperature > STANDARD_TEMPERATURE) {
                temperature = STANDARD_TEMPERATURE - 1;
            }
            String  text = temperature +"˚C ";
            setCompoundDrawables(null, mCoolerDrawable, null, null);
            setText(text);
        }
    };

    private int mIconPadding;

    public CoolerLayout(Context context) {
        super(context);
        init();
    }

    public CoolerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CoolerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnClickListener(this);
        // The context must be a Launcher; any other context fails this cast.
        DeviceProfile grid = ((Launcher) getContext()).getDeviceProfile();
        mIconSize = grid.iconSizePx;
        mIconPadding = grid.iconDrawablePaddingPx;
        mCoolerDrawable = new CoolerDrawable(mIconSize, getContext().getResources().getDrawable(R.drawable.ic_widget_cooler_normal));
        mHotDrawable = new CoolerDrawable(mIconSize, getContext().getResources().getDrawable(R.drawable.ic_notify_temperature));
        setTemperatureText();
        Runnable delayTemperatureTask = new Runnable() {
            @Override
            public void run() {
                updateTemperature();
            }
        };
        // Five minutes pass before the first 40-second refresh cycle begins.
        postDelayed(delayTemperatureTask, 300000L);

    }

    private void setTemperatureText() {
        mTemp = TemperatureManager.getInstance(getContext()).getCurrentTemperature();
        // A zero or negative reading is treated as unavailable and shown as 37.
        if (mTemp <= 0) {
            mTemp = STANDARD_TEMPERATURE - 1;
        }
        Log.d(TAG, "setTemperatureText: " + mTemp);
        String text = mTemp + "˚C ";
        CoolerDrawable drawable = null;
        // Only readings strictly above 38 get the Hot prefix and the hot icon; exactly 38 shows as
        // normal.
        if (mTemp > STANDARD_TEMPERATURE) {
            text = "Hot " + mTemp + "˚C ";
            drawable = mHotDrawable;
        } else {
            drawable = mCoolerDrawable;
        }
        setText(text);
        setCompoundDrawablePadding(mIconPadding);
        setCompoundDrawables(null, drawable, null, null);

    }

    private void startBounceAnim() {
        if (mCleanAlertAnim != null && mCleanAlertAnim.isRunning()) {
            // Ending a running pulse snaps it to its last values before the new one starts.
            mCleanAlertAnim.end();
        }
        mCleanAlertAnim = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.1f, 1.0f, 0.92f, 1.0f, 1.05f, 1.1f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.1f, 1.0f, 0.92f, 1.0f, 1.05f, 1.11f, 1.0f));
        mCleanAlertAnim.setInterpolator(new AccelerateInterpolator());
        mCleanAlertAnim.setDuration(600);
        mCleanAlertAnim.start();
    }

    private void updateTemperature() {

        Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                long lastCleanTime = LauncherPreferences.getInstance().getLong("last_cooler_clean_app");
                long currentTime = System.currentTimeMillis();

                // More than three minutes after the last clean, the real reading is shown with its
                // hot or normal styling.
                if (currentTime - lastCleanTime > COOL_UPDATE_DESK_ICON_TIME) {
                    Log.d(TAG, "run:  updateTemperature-->");
                    setTemperatureText();
                } else {
                    float temp = TemperatureManager.getInstance(getContext()).getCurrentTemperature();
                    if (temp > STANDARD_TEMPERATURE) {
                        // Math.random() * 20 truncates to 0..19, so the shown value runs from 36.0
                        // to 37.9 in tenths; for example, 0.73 gives 14 and then 37.4.
                        temp = 36 + ((int) (Math.random() * 2 * 10)) * 1.0f / 10;
                    }
                    mTemp = temp;
                    String text = mTemp + "˚C ";
                    setCompoundDrawables(null, mCoolerDrawable, null, null);
                    setText(text);
                }
                // The notification check runs after every refresh, whichever branch was taken.
                NotificationUtils.notifyHighTemperature(getContext());
                // Each run posts the next one, so the refresh repeats every 40 seconds with no
                // stop condition in this class.
                updateTemperature();
            }
        };
        postDelayed(updateRunnable, UPDATE_DURATION);
    }

    @Override
    public void onClick(View v) {
        long currentClickTime = System.currentTimeMillis();
        // Taps within two seconds of the last accepted tap are ignored.
        if (currentClickTime - mLastClickTime < CLICK_DURATION) {
            return;
        }
        mLastClickTime = currentClickTime;
        CoolerLauncher.startCoolerWithTemperature(getContext(), mTemp);
        AnalyticsTracker.logEvent("temperature", "widget_click");
    }

    public void startAlertCleanAnim() {
        long currentTime = System.currentTimeMillis();
        long timeDis = currentTime - mLastBounceTime;
        Log.d(TAG, "startAlertCleanAnim: " + mLastBounceTime + (timeDis < BOUNCE_DURATION) + mTemp);
        // The first call always bounces; later calls bounce only after two hours have passed or
        // while the shown temperature is at least 38.
        if (mLastBounceTime != 0 && mTemp < STANDARD_TEMPERATURE && timeDis < BOUNCE_DURATION) {
            return;
        }
        mLastBounceTime = currentTime;
        startBounceAnim();
    }
}
