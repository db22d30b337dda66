/*
 * A full-screen lock activity that shows the time, the date, RAM use, battery level and
 * temperature, with a shimmering unlock tip and swipe-back support. initContent binds the views
 * and then creates a BatteryTimeReceiver, which drives the screen through the SimpleLockListener
 * callbacks implemented here. The RAM and temperature callbacks ignore their arguments and re-read
 * live values from MemoryManager and TemperatureManager. updateTemperature decides which progress
 * circle to pulse from the last stored ramPercent, so RAM must be refreshed before temperature.
 * onDestroy releases the receiver and the shimmer that initContent created, so initContent must
 * have run first.
 */
package com.zenrinor.launcher.simplelocker;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.battery.view.SwipeBackActivity;
import com.zenrinor.launcher.battery.view.SwipeBackLayout;
import com.zenrinor.launcher.simplelocker.events.BatteryTimeReceiver;
import com.zenrinor.launcher.simplelocker.events.SimpleLockListener;
import com.zenrinor.launcher.simplelocker.utils.BatteryInfo;
import com.zenrinor.launcher.battery.view.CircularProgress;
import com.zenrinor.launcher.swidget.speedup.MemoryManager;
import com.zenrinor.launcher.swidget.speedup.TemperatureManager;
import com.zenrinor.launcher.tools.cpucooler.CpuScanActivity;
import com.zenrinor.launcher.tools.memoryclean.MemoryCleanActivity;
import com.zenrinor.launcher.util.RemoteConfigManager;
import com.facebook.ads.NativeAd;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

public class SimpleLockActivity extends SwipeBackActivity implements
    SwipeBackLayout.SwipeBackListener2, SimpleLockListener {

  private static final String TAG = "SimpleLockActivity";

  /**
   * The started class is NewSimpleLockActivity, not this one. The next ad type from remote config
   * goes in "ad_type" and the caller's source string goes in "from". FLAG_ACTIVITY_NEW_TASK lets a
   * non-Activity context such as a receiver or service start it.
   */
  public static void launch(Context context, String keyguardFrom) {
    Log.d(TAG, "start: ------->");
    String type = RemoteConfigManager.getInstance(context).getNextAdType();
    Intent intent = new Intent(context, NewSimpleLockActivity.class);
    intent.putExtra("ad_type", type);
    intent.putExtra("from", keyguardFrom);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  private TextView timeText;
  private TextView dateText;
  private CircularProgress cpuProgress;
  private CircularProgress batteryProgress;
  private CircularProgress tempProgress;
  private TextView cpuPercentText;
  private TextView batteryPercentText;
  private TextView tempValueText;
  private ShimmerTextView unlockTipsText;
  private String unlockTips;

  private FrameLayout slideLayout;

  private TextView chargeText;

  private Shimmer shimmer;

  /**
   * Created lazily by animateProgress and reused on later pulses of the RAM circle.
   */
  private ObjectAnimator cpuAnimator;

  private ObjectAnimator tempAnimator;

  /**
   * Re-rolled on every updateProgressAnimation call and used only when both RAM and temperature
   * are high.
   */
  private boolean useCpuAnimator;

  /**
   * Last value read in updateTemperature; openCpuCooler also passes it to the cooler screen.
   */
  private int temperature;

  /**
   * Last value read in updateRamPercent; updateProgressAnimation compares it against 80.
   */
  private int ramPercent;

  /**
   * Pulses a circle to 0.8 scale and back. With a repeat count of 2 it plays three times, 500 ms
   * each, so 1500 ms in all. A running animator is ended and then restarted. When the cached
   * animator is null, a new one is built and stored by target: cpuProgress goes to cpuAnimator and
   * any other view goes to tempAnimator.
   */
  private void animateProgress(CircularProgress target, ObjectAnimator animator) {
    if (animator != null && animator.isRunning()) {
      animator.end();
    }
    if (animator == null) {
      PropertyValuesHolder pvhX = PropertyValuesHolder
          .ofFloat("scaleX", 1.0f, 0.8f, 1.0f);
      PropertyValuesHolder pvhY = PropertyValuesHolder
          .ofFloat("scaleY", 1.0f, 0.8f, 1.0f);
      animator = ObjectAnimator
          .ofPropertyValuesHolder(target, pvhX, pvhY);
      animator.setDuration(500);
      animator.setRepeatCount(2);
      animator.setInterpolator(new LinearInterpolator());
      if (target == cpuProgress) {
        cpuAnimator = animator;
      } else {
        tempAnimator = animator;
      }
    }
    animator.start();
  }

  /**
   * Must run before any update method, because those methods dereference these fields without null
   * checks. The "cpu" circle shows RAM percent and opens memory clean. The battery and temperature
   * circles both open the CPU cooler.
   */
  private void bindViews() {
    timeText = (TextView) findViewById(R.id.simple_locker_time);
    dateText = (TextView) findViewById(R.id.simple_locker_date);
    cpuPercentText = (TextView) findViewById(R.id.simple_locker_cup_pb_tv);
    batteryPercentText = (TextView) findViewById(R.id.simple_locker_cup_battery_pb_tv);
    tempValueText = (TextView) findViewById(R.id.simple_locker_temp_pb_tv);
    cpuProgress = (CircularProgress) findViewById(R.id.simple_locker_cup_pb);
    batteryProgress = (CircularProgress) findViewById(R.id.simple_locker_battery_pb);
    tempProgress = (CircularProgress) findViewById(R.id.simple_locker_temp_pb);
    cpuProgress.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AnalyticsTracker.sendCategoryEvent("simple_locker_category", "click_cpu");
        openMemoryClean();
      }
    });

    batteryProgress.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AnalyticsTracker.sendCategoryEvent("simple_locker_category", "click_battery");
        openCpuCooler();
      }
    });

    tempProgress.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AnalyticsTracker.sendCategoryEvent("simple_locker_category", "click_temperature");
        openCpuCooler();
      }
    });
    slideLayout = (FrameLayout) findViewById(R.id.slide_layout);
    unlockTipsText = (ShimmerTextView) findViewById(R.id.unlock_tips_text);
    unlockTips = getResources().getString(R.string.lc_unlock_tips);

    chargeText = (TextView) findViewById(R.id.simple_locker_charge_tv);
    adLayout = (LinearLayout) findViewById(R.id.ad_main_ll);
    adImage = (ImageView) findViewById(R.id.ad_iv);
    adIcon = (ImageView) findViewById(R.id.simple_locker_ad_icon);
    adTitleText = (TextView) findViewById(R.id.simple_locker_ad_title);
    adActionText = (TextView) findViewById(R.id.ad_action_tv);
    adSummaryText = (TextView) findViewById(R.id.ad_summary);
    adTagImage = (ImageView) findViewById(R.id.ad_tag);
  }

  /**
   * FLAG_SHOW_WHEN_LOCKED draws the activity over the keyguard and FLAG_DISMISS_KEYGUARD dismisses
   * a non-secure keyguard. FULLSCREEN hides the status bar.
   */
  private void setWindowFlags() {
    Window window = this.getWindow();
    window.addFlags(
        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    window.setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  /**
   * Colour bands use strict comparisons: 81 and above is danger, 71 to 80 is warn, and the rest is
   * white. For example, 80 is coloured warn, yet updateProgressAnimation still pulses it because
   * it tests >= 80.
   */
  private void updateRamPercent() {
    ramPercent = new MemoryManager(getApplicationContext()).getRunMemoryPercent();
    cpuProgress.setCircularProgress(ramPercent);

    int textColor;
    if (ramPercent > 80) {
      textColor = getResources().getColor(R.color.boost_danger);
    } else if (ramPercent > 70) {
      textColor = getResources().getColor(R.color.boost_warn);
    } else {
      textColor = getResources().getColor(R.color.white);
    }
    // A resolved colour of 0 (fully transparent) leaves the previous colours in place.
    if (textColor != 0) {
      cpuProgress.setProgressColor(textColor);
      cpuPercentText.setTextColor(textColor);
    }

    String ramPercentText = ramPercent + "%";
    cpuPercentText.setText(ramPercentText);
  }

  /**
   * The (int) cast truncates, and 40 or above turns red. For example, a reading of 39.9 becomes 39
   * and stays white. The final animation step uses the ramPercent already stored, not a fresh
   * reading.
   */
  private void updateTemperature() {
    temperature = (int) TemperatureManager.getInstance(getApplicationContext())
        .getCurrentTemperature();
    Log.d(TAG, "setTempPb: temperature" + temperature);
    tempProgress.setCircularProgress(temperature);

    String tempString = temperature + "˚C";
    tempValueText.setText(tempString);
    int textColor;
    if (temperature >= 40) {
      textColor = getResources().getColor(R.color.cpu_guard_progress_bar_red);
    } else {
      textColor = getResources().getColor(R.color.white);
    }
    if (textColor != 0) {
      tempValueText.setTextColor(textColor);
      tempProgress.setProgressColor(textColor);
    }
    updateProgressAnimation();
  }

  private void updateProgressAnimation() {
    CircularProgress target;
    ObjectAnimator animator;
    // when both values are high, one of the two progress views is picked at random
    useCpuAnimator = System.currentTimeMillis() % 2 == 0;
    // For example, RAM 85 with temperature 35 pulses the RAM circle, and RAM 50 with temperature
    // 42 pulses temperature. RAM 85 with temperature 42 picks by parity. When both are low there
    // is no pulse.
    if (ramPercent >= 80 && temperature < 40) {
      target = cpuProgress;
      animator = cpuAnimator;
    } else if (ramPercent < 80 && temperature >= 40) {
      target = tempProgress;
      animator = tempAnimator;
    } else if (ramPercent >= 80 && temperature >= 40) {
      if (useCpuAnimator) {
        target = cpuProgress;
        animator = cpuAnimator;
      } else {
        target = tempProgress;
        animator = tempAnimator;
      }
    } else {
      return;
    }
    animateProgress(target, animator);
  }

  /**
   * Passes the last temperature and the source tag "newsimplelock". Any exception from
   * startActivity is logged and swallowed, so a tap cannot crash the lock screen.
   */
  private void openCpuCooler() {
    Log.d(TAG, "openCoolerActivity: ---> current temperature: " + temperature);
    try {
      Intent cpuCoolerIntent = new Intent(this, CpuScanActivity.class);
      cpuCoolerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      cpuCoolerIntent.putExtra("temperature", temperature);
      cpuCoolerIntent.putExtra("from", "newsimplelock");
      startActivity(cpuCoolerIntent);
    } catch (Exception e) {
      Log.d(TAG, "openCoolerActivity:  failed");
    }
  }

  private void openMemoryClean() {
    try {
      Intent memoryCleanIntent = new Intent(this, MemoryCleanActivity.class);
      memoryCleanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      memoryCleanIntent.putExtra("from", "newsimplelock");
      startActivity(memoryCleanIntent);
    } catch (Exception e) {
      Log.d(TAG, "openMemoryCleanActivity:  failed");
    }
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_new_simple_lock;
  }

  /**
   * The argument is ignored and RAM use is re-read from MemoryManager.
   */
  @Override
  public void onRamPercent(int ramPercent) {
    Log.d(TAG, "receiveRamPercent: --->");
    updateRamPercent();
  }

  /**
   * Missing "level" or "scale" extras default to 0 before BatteryInfo computes the percent. The
   * charge tip is shown only when the status is CHARGING or FULL and the tip is non-empty.
   * Charging with an empty tip falls through to INVISIBLE, which keeps the view's space in the
   * layout.
   */
  @Override
  public void onBatteryChanged(Intent intent) {
    Log.d(TAG, "receiveBatteryData: ------------->");
    int percent = BatteryInfo.getBatteryPercent(intent.getIntExtra("level", 0),
        intent.getIntExtra("scale", 0));
    int status = intent.getIntExtra("status", 0);
    batteryProgress.setCircularProgress(percent);
    batteryPercentText.setText(percent + "%");
    boolean isCharging;

    isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
        || status == BatteryManager.BATTERY_STATUS_FULL;
    String timeText = BatteryInfo.getChargingTip(getApplicationContext(), intent, percent);
    if (isCharging) {
      chargeText.setVisibility(View.VISIBLE);
      if (!TextUtils.isEmpty(timeText)) {
        chargeText.setText(timeText);
        return;
      }
    }
    chargeText.setVisibility(View.INVISIBLE);

  }

  @Override
  public void setTime(String time) {
    timeText.setText(time);
  }

  /**
   * Order matters here: the views must be bound before the receiver is created, and the shimmer
   * text is set before the animation starts.
   */
  @Override
  public void initContent() {

    AnalyticsTracker.sendEvent("SimpleLockerActivityOnCreate");

    setWindowFlags();
    getSwipeBackLayout().setEnablePullToBack(true);
    setDragEdge(SwipeBackLayout.SwipeDirection.LEFT);
    getSwipeBackLayout().setOnSwipeBackToRightListener(this);

    bindViews();

    // The constructor immediately calls onRamPercent, onTemperature, setTime and setDate on this
    // activity, so bindViews must already have run. A sticky battery broadcast then arrives at
    // registration.
    batteryReceiver = new BatteryTimeReceiver(this, this);

    unlockTipsText.setText(unlockTips);
    shimmer = new Shimmer();
    shimmer.setDuration(2800L);
    shimmer.start(unlockTipsText);
  }

  /**
   * The argument is ignored and the temperature is re-read from TemperatureManager.
   */
  @Override
  public void onTemperature(int temperature) {
    Log.d(TAG, "receiveTemperature: -------->");
    updateTemperature();
  }

  @Override
  public void setDate(String date) {
    dateText.setText(date);
  }

  @Override
  public void createRootLayout() {
    getRootLayout().setBackgroundResource(R.drawable.transparent_bg);
  }

  @Override
  public void finishActivity() {
    finish();
  }

  /**
   * Only swaps the root background to the camera drawable; it does not finish the activity.
   */
  @Override
  public void onSwipeRightFinish() {
    Log.d(TAG, "onSwipeRightFinish: --->");
    getRootLayout().setBackgroundResource(R.drawable.simple_locker_camera_bg);

  }

  @Override
  public void onSwipeRightStart() {

  }

  private boolean pending = false;

  /**
   * batteryReceiver and shimmer are assumed non-null, having been created in initContent. Failures
   * while destroying the ad are only printed.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    batteryReceiver.unregister(this);
    shimmer.cancel();
    try {
      if (adView != null) {
        adView.destroy();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    AnalyticsTracker.sendEvent("NewSimpleLockActivity");
  }

  /**
   * Registered through its constructor in initContent and released by unregister in onDestroy.
   */
  private BatteryTimeReceiver batteryReceiver;

  private NativeAd adView;

  private ImageView adIcon;

  private TextView adTitleText;

  private TextView adSummaryText;

  private TextView adActionText;
  private ImageView adTagImage;

  private LinearLayout adLayout;

  private ImageView adImage;
}
