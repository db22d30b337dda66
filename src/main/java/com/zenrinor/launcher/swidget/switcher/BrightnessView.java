/*
 * Drives screen brightness from a single button that cycles through low, mid and high, then
 * automatic. Construction reads the system brightness mode and value into the icon, and a 500 ms
 * polling loop keeps the icon in step with manual-mode changes made outside the view. Each click
 * advances from the bucket held in BRIGHTNESS, writes the chosen mode and value to
 * Settings.System, and recomputes the bucket and icon from the written value. BRIGHT_MODE,
 * BRIGHTNESS and curBrightness are updated together by these steps.
 */
package com.zenrinor.launcher.swidget.switcher;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;

/**
 * 亮度调节控件，点击切换屏幕亮度状态
 */
public class BrightnessView extends ImageButton implements View.OnClickListener {

    /**
     * Internal mode codes kept in BRIGHT_MODE and passed to setCurBrightnessMode; they are
     * separate from the Settings.System mode constants.
     */
    private static final int MANUAL_BRIGHTNESS = 0;
    private static final int AUTO_BRIGHTNESS = 1;

    private static final int LOW_BRIGHTNESS = 2;
    private static final int MID_BRIGHTNESS = 3;
    private static final int HIGH_BRIGHTNESS= 4;

    private int BRIGHT_MODE;
    /**
     * -1 means there is no manual bucket, as at start in automatic mode or after switching to it;
     * switchBrightMode sends that case to the low level.
     */
    private int BRIGHTNESS = -1;
    private int defVal = 125;
    /**
     * Last manual value this view wrote; updateBrightness compares the system value against it.
     */
    private int curBrightness;
    private ContentResolver contentResolver;

    public BrightnessView(Context context) {
        this(context, null);
    }

    public BrightnessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenBrightness();
        setOnClickListener(this);
        updateBrightness();
    }

    private int getCurBrightness() {
        return Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, defVal);
    }

    private void initScreenBrightness() {
        contentResolver = getContext().getContentResolver();
        // Reading the mode without a default throws SettingNotFoundException when the entry is
        // missing. In that case neither branch runs, the icon stays unset and BRIGHTNESS stays -1.
        try {
            if (Settings.System.getInt(contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                BRIGHT_MODE = AUTO_BRIGHTNESS;
                setImageResource(R.drawable.swidget_switcher_auto_bright);
            } else {
                curBrightness = getCurBrightness();
                // BRIGHT_MODE still holds its default 0 (MANUAL_BRIGHTNESS) here, so this writes
                // manual mode back to the system before the icon is derived from the stored value.
                setCurBrightnessMode(BRIGHT_MODE);
                setCurBrightness(curBrightness);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setCurBrightness(int brightnessVal) {
        int imageId;
        // Values map as 0–79 low, 80–159 mid and anything else high. For example, 120 is mid and
        // 200 is high, and a negative value also lands in high because the first test requires at
        // least 0.
        if (0 <= brightnessVal
                && brightnessVal < 80) {
            BRIGHTNESS = LOW_BRIGHTNESS;
            imageId = R.drawable.swidget_switcher_low_bright;
        } else if (80 <= brightnessVal
                && brightnessVal < 160) {
            BRIGHTNESS = MID_BRIGHTNESS;
            imageId = R.drawable.swidget_switcher_mid_bright;
        } else {
            BRIGHTNESS = HIGH_BRIGHTNESS;
            imageId = R.drawable.swidget_switcher_high_bright;
        }
        setImageResource(imageId);
    }

    private void setCurBrightnessMode(int brightnessMode) {
        switch (brightnessMode) {
            case MANUAL_BRIGHTNESS:
                BRIGHT_MODE = MANUAL_BRIGHTNESS;
                try {
                    Settings.System.putInt(contentResolver,
                            Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            break;
            case AUTO_BRIGHTNESS:
                BRIGHT_MODE = AUTO_BRIGHTNESS;
                try {
                    Settings.System.putInt(contentResolver,
                            Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setImageResource(R.drawable.swidget_switcher_auto_bright);
            break;
            default:
            break;
        }
    }

    /** 改变屏幕亮度状态 */
    private void switchBrightMode() {
        // Click cycle traced: -1 (or any unmatched value) goes to 70, which is low because it is
        // under 80. Low goes to 150, which falls in mid (80–159), and mid goes to 250, which is
        // high. High switches to automatic and resets BRIGHTNESS to -1, so the next click starts
        // again at 70.
        switch (BRIGHTNESS) {
            case LOW_BRIGHTNESS:
                BRIGHT_MODE = MANUAL_BRIGHTNESS;
                curBrightness = 150;
                setCurBrightnessMode(BRIGHT_MODE);
                // A failed write is only printed, so the fields and icon still advance even if the
                // system value did not change.
                try {
                    Settings.System.putInt(contentResolver,
                            Settings.System.SCREEN_BRIGHTNESS, curBrightness);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setCurBrightness(curBrightness);
            break;

            case MID_BRIGHTNESS:
                curBrightness = 250;
                BRIGHT_MODE = MANUAL_BRIGHTNESS;
                setCurBrightnessMode(BRIGHT_MODE);
                try {
                    Settings.System.putInt(contentResolver,
                            Settings.System.SCREEN_BRIGHTNESS, curBrightness);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setCurBrightness(curBrightness);
            break;

            case HIGH_BRIGHTNESS:
                BRIGHTNESS = -1;
                BRIGHT_MODE = AUTO_BRIGHTNESS;
                setCurBrightnessMode(BRIGHT_MODE);
                // This branch returns instead of breaking, so it records its own analytics event
                // rather than reaching the one shared by the other cases.
                AnalyticsTracker.trackEvent("custom_widget", "switcher", "switcher_brightness");
            return;

            default:
                curBrightness = 70;
                BRIGHT_MODE = MANUAL_BRIGHTNESS;
                setCurBrightnessMode(BRIGHT_MODE);
                try {
                    Settings.System.putInt(contentResolver,
                            Settings.System.SCREEN_BRIGHTNESS, curBrightness);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setCurBrightness(curBrightness);
            break;
        }
        AnalyticsTracker.trackEvent("custom_widget", "switcher", "switcher_brightness");
    }

    /** 定时检查系统亮度是否有改变，手动模式下同步图标 */
    private void updateBrightness() {
        try {
            int brightnessMode = Settings.System.getInt(contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
            int curSysBrightness = Settings.System
                    .getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, defVal);

            // Only manual mode redraws the icon; in automatic mode the auto icon stays. A system
            // value equal to the one this view last wrote is skipped.
            if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL && curSysBrightness != curBrightness) {
                setCurBrightness(curSysBrightness);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // Each pass schedules the next through postDelayed, so the single call from the
        // constructor starts a repeating 500 ms poll.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                updateBrightness();
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        switchBrightMode();
    }
}
