/*
 * Runs a lock-screen activity that shows over the keyguard, filling circular gauges for memory
 * use, battery and temperature, plus the time, the date and a native ad. A BatteryTimeReceiver
 * built in initContent calls back through SimpleLockListener (setTime, setDate, onBatteryChanged,
 * onRamPercent, onTemperature). Those callbacks write into views that initViews binds, which is
 * why initViews runs before the receiver is built. The ad network comes from the "ad_type" extra
 * or, if that is empty, from remote config. A failed MoPub load falls back to Du, and the MV and
 * Du paths both fill the shared layout from initCommonNativeAd. Swipe callbacks from the base
 * layout change the root background or finish the activity.
 */
package com.zenrinor.launcher.simplelocker;

import android.content.Intent;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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
import com.zenrinor.launcher.theme.ad.AdUtil;
import com.zenrinor.launcher.theme.ad.DuNativeAdLoadListener;
import com.zenrinor.launcher.theme.ad.MoPubNativeLoader;
import com.zenrinor.launcher.tools.cpucooler.CpuScanActivity;
import com.zenrinor.launcher.tools.memoryclean.MemoryCleanActivity;
import com.zenrinor.launcher.util.RemoteConfigManager;
import com.duapps.ad.DuNativeAd;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mobvista.msdk.out.NativeListener;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements SwipeBackListener2 to react to swipe gestures and SimpleLockListener to receive the
 * clock, battery, memory and temperature updates.
 */
public class NewSimpleLockActivity extends SwipeBackActivity implements SwipeBackLayout.SwipeBackListener2, SimpleLockListener {

	private TextView timeText;
	private TextView dateText;
	/**
	 * cpuProgress shows the running-memory percentage from updateMemoryView, not a CPU reading,
	 * and tapping it opens the memory cleaner.
	 */
	private CircularProgress cpuProgress, batteryProgress, tempProgress;
	private BatteryTimeReceiver batteryReceiver;

	private TextView cpuPercentText, batteryPercentText, tempText;
	private ShimmerTextView tipsText;
	private String unlockTips;
	private TextView chargeText;
	/**
	 * Holds the most recently opened settings dialog so onPause can dismiss it.
	 */
	private DisableSmartChargeDialog dialog;
	private Shimmer shimmerAnimator;

	private static long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

	/**
	 * Last value read by updateTemperatureView; it stays 0 until that runs, and openCoolerActivity
	 * passes it on as an extra.
	 */
	private int temperature;
	private int runMemoryPercent;
	private String fromSource;
	private TextView adCallToAction;
	private ImageView adCover;
	private ImageView adIcon;
	private TextView adTitle;
	private TextView adBody;
	private LinearLayout adMainLayout;
	private CoordinatorLayout coordinatorLayout;
	private DuNativeAd duNativeAd;
	/**
	 * Matched in loadAdByType against "mv" and "mp"; any other value, "du" included, loads a Du
	 * ad.
	 */
	private String adType;
	private FrameLayout adContainer;
	private NativeAd nativeAd;
	private ImageView adChoiceIcon;
	private MoPubNativeLoader mopubAdLoader;
	private MvNativeHandler mvNativeHandler;
	private Campaign mvCampaign;

	@Override
	public int getLayoutResId() {
		return R.layout.activity_locker;
	}

	/**
	 * The percent argument is ignored; updateMemoryView reads a fresh figure from MemoryManager
	 * instead.
	 */
	@Override
	public void onRamPercent(int percent) {
		updateMemoryView();

	}

	@Override
	public void onBatteryChanged(Intent batteryIntent) {
		Log.d("NewSimpleLockActivity", "receiveBatteryData: ------------->");
		// A missing extra gives 0 for both level and scale, and BatteryInfo.getBatteryPercent
		// turns the two into the percentage shown.
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
		level = BatteryInfo.getBatteryPercent(level, scale);
		int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
		batteryProgress.setCircularProgress(level);
		batteryPercentText.setText(level + "%");
		// Both a charging and a full battery count as charging, so a full battery on a charger
		// still gets a tip.
		boolean isCharge = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
		String chargingTip = BatteryInfo.getChargingTip(getApplicationContext(), batteryIntent, level);
		// chargeText is visible only when charging and the tip is non-empty; an empty tip while
		// charging hides it again.
		if (isCharge) {
			chargeText.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(chargingTip)) {
				chargeText.setText(chargingTip);
			} else {
				chargeText.setVisibility(View.GONE);
			}
		} else {
			chargeText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTemperature(int temp) {
		updateTemperatureView();
	}

	@Override
	public void setTime(String time) {
		timeText.setText(time);
	}

	/**
	 * Binds every view the listener callbacks and ad loaders write to, and wires taps on the three
	 * gauges and the settings button.
	 */
	private void initViews() {
		timeText = (TextView) findViewById(R.id.simple_locker_time);
		dateText = (TextView) findViewById(R.id.simple_locker_date);
		cpuPercentText = (TextView) findViewById(R.id.simple_locker_cup_pb_tv);
		batteryPercentText = (TextView) findViewById(R.id.simple_locker_cup_battery_pb_tv);
		tempText = (TextView) findViewById(R.id.simple_locker_temp_pb_tv);
		cpuProgress = (CircularProgress) findViewById(R.id.simple_locker_cup_pb);
		batteryProgress = (CircularProgress) findViewById(R.id.simple_locker_battery_pb);
		tempProgress = (CircularProgress) findViewById(R.id.simple_locker_temp_pb);

		cpuProgress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                AnalyticsTracker.trackEvent("simple_locker_category", "click_cpu");
				openMemoryCleanActivity();
			}
		});
		// The battery gauge opens the same cooler screen as the temperature gauge, each with its
		// own analytics event.
		batteryProgress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                AnalyticsTracker.trackEvent("simple_locker_category", "click_battery");
				openCoolerActivity();
			}
		});
		tempProgress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                AnalyticsTracker.trackEvent("simple_locker_category", "click_temperature");
				openCoolerActivity();
			}
		});
		chargeText = (TextView) findViewById(R.id.simple_locker_charge_tv);
		tipsText = (ShimmerTextView) findViewById(R.id.unlock_tips_text);
		// Read once here and set on tipsText in initContent before the shimmer starts.
		unlockTips = getResources().getString(R.string.lc_unlock_tips);
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.smart_locker_ad_cl);
		adContainer = (FrameLayout) findViewById(R.id.ad_container);
		Log.d("NewSimpleLockActivity", "bindView: debug point2");
		// Each tap builds a new dialog and overwrites the field, so only the latest dialog is
		// tracked for dismissal.
		findViewById(R.id.simple_locker_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog = new DisableSmartChargeDialog(NewSimpleLockActivity.this);
				dialog.show();
			}
		});

	}

	/**
	 * Clears the ad container, inflates the shared native-ad layout and binds its views to the ad
	 * fields used by the MV and Du callbacks. Any exception is logged and swallowed, so callers go
	 * on with whatever those fields held before.
	 */
	private void initCommonNativeAd() {
		try {
			// Removes any earlier ad view so only one ad shows in the container.
			if (adContainer.getChildCount() != 0) {
				adContainer.removeAllViews();
			}
			View adView = getLayoutInflater().inflate(R.layout.include_common_native_ad_layout, null, false);
			adMainLayout = (LinearLayout) adView.findViewById(R.id.native_ad_main_ll);
			adCover = (ImageView) adView.findViewById(R.id.native_ad_cover);
			adIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
			adTitle = (TextView) adView.findViewById(R.id.native_ad_title);
			adCallToAction = (TextView) adView.findViewById(R.id.native_ad_call_to_action);
			adBody = (TextView) adView.findViewById(R.id.native_ad_body);
			adChoiceIcon = (ImageView) adView.findViewById(R.id.common_ad_choice);
			adContainer.addView(adView);

		} catch (Exception e) {
			Log.d("NewSimpleLockActivity", "initCommonNativeAd: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * If the "ad_type" extra is missing or empty, the remote config's next ad type is used. If
	 * there is no intent at all, adType and fromSource stay null.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			adType = TextUtils.isEmpty(intent.getStringExtra("ad_type")) ? RemoteConfigManager.getInstance(getApplicationContext()).getNextAdType() : intent.getStringExtra("ad_type");
			fromSource = intent.getStringExtra("from");
		}
	}

	private void setWindowFlags() {
		// Lets the window appear over the keyguard and dismiss a non-secure one; the fullscreen
		// flag then hides the status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}

	@Override
	public void initContent() {
		// The steps run in order: window flags, swipe setup, view binding, intent extras, then the
		// receiver, shimmer and ad load, which all need the bound views and adType.
		setWindowFlags();
		getSwipeBackLayout().setEnablePullToBack(true);
		// Dragging starts from the left edge, and this activity receives the right-swipe start and
		// finish callbacks.
		setDragEdge(SwipeBackLayout.SwipeDirection.LEFT);
		getSwipeBackLayout().setOnSwipeBackToRightListener(this);
		initViews();
		readIntentExtras();

		batteryReceiver = new BatteryTimeReceiver(this, this);
		tipsText.setText(unlockTips);
		shimmerAnimator = new Shimmer();
		// One shimmer sweep across the unlock tip takes 2800 ms; onDestroy cancels it.
		shimmerAnimator.setDuration(2800L);
		shimmerAnimator.start(tipsText);
		loadAd();
	}

	private void loadAd() {
		// Hands the ad area to the swipe layout before any ad request starts.
		getSwipeBackLayout().setRangeView(coordinatorLayout);

		loadAdByType();

	}

	private void loadAdByType() {
		// Switches on the string value; "du" and unknown values share the default branch.
		switch (adType) {
			case "mv":
				loadMvAd();
				break;
			case "mp":
				loadMopubAd();
				break;
			case "du":
			default:
				loadDuAd();
				break;
		}
	}

	private void loadMopubAd() {
		adContainer = (FrameLayout) findViewById(R.id.ad_container);
		if (adContainer.getChildCount() != 0) {
			adContainer.removeAllViews();
		}
		// Binds MoPub ad assets by id inside include_new_simple_lock_ad, and the privacy icon to
		// ad_tag, which onNativeLoad later finds.
		final MoPubStaticNativeAdRenderer moPubRenderer = new MoPubStaticNativeAdRenderer(new ViewBinder.Builder(R.layout.include_new_simple_lock_ad)
				.titleId(R.id.simple_locker_ad_title)
				.textId(R.id.ad_summary)
				.callToActionId(R.id.ad_action_tv)
				.mainImageId(R.id.ad_iv)
				.iconImageId(R.id.simple_locker_ad_icon)
				.privacyInformationIconImageId(R.id.ad_tag)
				.build());

		MoPubNative.MoPubNativeNetworkListener mopubNativeNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
			@Override
			public void onNativeLoad(final NativeAd ad) {
                Log.d("NewSimpleLockActivity", "mp ad loaded success");
				nativeAd = ad;
				View adView = ad.createAdView(NewSimpleLockActivity.this, adContainer);
                if (adView != null) {
                    ad.renderAdView(adView);
                    ad.prepare(adView);
                    if (adView.getParent() == null) {
                    Log.d("NewSimpleLockActivity", "onNativeLoad: --->" + adView.isShown());
                    adContainer.addView(adView);
                    Log.d("NewSimpleLockActivity", "onNativeLoad: --->" + adView.isShown());
                    View adTag = adContainer.findViewById(R.id.ad_tag);
                    AdUtil.setPrivacyIconClickListener(adTag, nativeAd);
                    }
                }
			}

			@Override
			public void onNativeFail(NativeErrorCode errorCode) {
                Log.d("NewSimpleLockActivity", "mobpub ad loaded fail: --->" + errorCode);
				loadDuAd();
			}
		};
		// The loader holds the renderer and listener; requestAds starts the request and results
		// arrive in the listener above.
		mopubAdLoader = new MoPubNativeLoader(this, "YOUR_MOPUB_AD_UNIT_ID", moPubRenderer, mopubNativeNetworkListener);
		mopubAdLoader.requestAds();
	}

	private void loadMvAd() {
        /** Step1: get properties of native ad */
        Map<String, Object> properties = MvNativeHandler.getNativeProperties("YOUR_MV_UNIT_ID");
        // Asks for a single ad; onAdLoaded uses only the first campaign anyway.
        properties.put("ad_num", 1);

        /** Step2: Construction the MvNativeHandler */
        mvNativeHandler = new MvNativeHandler(properties, this);

        /**Step3: Set the listener */
        mvNativeHandler.setAdListener(new NativeListener.NativeAdListener() {
            @Override
            public void onAdLoadError(String errorMsg) {
				Log.e("NewSimpleLockActivity", "onAdLoadError" + errorMsg);
            }

            @Override
            public void onAdLoaded(List<Campaign> campaignList, int unitId) {
                Log.d("NewSimpleLockActivity", "mv ad loaded success:" + (campaignList == null ? 0 : campaignList.size()));
				if (campaignList != null && campaignList.size() > 0) {
					initCommonNativeAd();
					mvCampaign = campaignList.get(0);
					String coverTitle = mvCampaign.getAppName();
					String coverImgUrl = mvCampaign.getImageUrl();
					String iconImgUrl = mvCampaign.getIconUrl();
					String coverBody = mvCampaign.getAppDesc();
					Log.d("NewSimpleLockActivity", "onAdLoaded:coverImgUrl " + coverImgUrl);
					Log.d("NewSimpleLockActivity", "onAdLoaded:coverImgUrl " + iconImgUrl);
					adCallToAction.setText(mvCampaign.getAdCall());
					adTitle.setText(coverTitle);
					adBody.setText(coverBody);
					// Glide loads with the application context, so image requests are not tied to
					// this activity's lifecycle.
					Glide.with(getApplicationContext()).load(coverImgUrl).into(adCover);
					Glide.with(getApplicationContext()).load(iconImgUrl).into(adIcon);
					List<View> clickViewList = new ArrayList<>();
					/** clickable views that open the ad */
					clickViewList.add(adCallToAction);
					clickViewList.add(adCover);
					clickViewList.add(adTitle);
					mvNativeHandler.registerView(adCallToAction, clickViewList, mvCampaign);
				}
                Log.e("", "onAdLoaded");
            }

            @Override
            public void onLoggingImpression(int code) {

            }

            @Override
            public void onAdFramesLoaded(List<Frame> adFrameList) {

            }

            @Override
            public void onAdClick(Campaign campaign) {
				Log.e("NewSimpleLockActivity", "onAdClick");
			}
		});

        /** Step4: load ad */
        mvNativeHandler.load();
    }

	private void loadDuAd() {
		// AdUtil builds the Du ad for the simple-locker placement, and the object is kept in the
		// field so onDestroy can release it. The callback's duNativeAd parameter hides that field
		// inside the listener.
		duNativeAd = AdUtil.loadDuNativeAd(this, AdUtil.simpleLockerPid, new DuNativeAdLoadListener() {

			@Override
			public void onDuNativeAdLoaded(DuNativeAd duNativeAd) {

				try {
                    Log.d("NewSimpleLockActivity", "du ad loaded success: ");
					NewSimpleLockActivity.this.getSwipeBackLayout().setRangeView(coordinatorLayout);
					initCommonNativeAd();
					String duCoverTitle = duNativeAd.getTitle();
					String duCoverImgUrl = duNativeAd.getImageUrl();
					String duIconImgUrl = duNativeAd.getIconUrl();
					String duCoverBody = duNativeAd.getShortDesc();
					String duCallToAction = duNativeAd.getCallToAction();

					adTitle.setText(duCoverTitle);
					// An empty call-to-action hides the button rather than showing a blank one.
					if (TextUtils.isEmpty(duCallToAction)) {
						adCallToAction.setVisibility(View.GONE);
					} else {
						adCallToAction.setText(duCallToAction);
					}

					adBody.setText(duCoverBody);
					Glide.with(getApplicationContext()).load(duCoverImgUrl).centerCrop().crossFade().into(adCover);

					Glide.with(getApplicationContext()).load(duIconImgUrl).centerCrop().crossFade().into(adIcon);

					// Registers the whole ad layout for clicks, unlike the MV path, which
					// registers three views.
					duNativeAd.registerViewForInteraction(adMainLayout);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Starts the request; the listener above receives the result.
		duNativeAd.load();
	}

	@Override
	public void onSwipeRightFinish() {
		Log.d("NewSimpleLockActivity", "onSwipeRightFinish: --->");
		getRootLayout().setBackgroundResource(R.drawable.simple_locker_camera_bg);
	}

	@Override
	public void onSwipeRightStart() {

	}

	@Override
	public void setDate(String date) {
		dateText.setText(date);
	}

	@Override
	public void createRootLayout() {
		Log.d("NewSimpleLockActivity", "onSwipeLeft: -------->");
		getRootLayout().setBackgroundResource(R.drawable.transparent_bg);
	}

	@Override
	public void finishActivity() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		batteryReceiver.unregister(this);
		shimmerAnimator.cancel();
		try {
			if (duNativeAd != null) {
				duNativeAd.destory();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Reads the current temperature, truncates it to an int and shows it with a ring-above sign
	 * and "C". Below 40 it is white and from 40 up it is warning red, so 39.9 becomes 39 and stays
	 * white. A color of 0 leaves the colors unchanged.
	 */
	private void updateTemperatureView() {
		TemperatureManager temperatureManager = TemperatureManager.getInstance(getApplicationContext());
		temperature = (int) temperatureManager.getCurrentTemperature();
		Log.d("NewSimpleLockActivity", "setTempPb: temperature" + temperature);
		tempProgress.setCircularProgress(temperature);
		tempText.setText(temperature + "" + "\u02daC");
		int color = temperature < 40 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.main_page_warning_red);
		if (color != 0) {
			tempText.setTextColor(color);
			tempProgress.setProgressColor(color);
		}

	}

	/**
	 * Builds a new MemoryManager on every update. Above 85 percent the gauge is danger-colored,
	 * from 71 to 85 it is warn-colored, otherwise white; for example 85 is warn and 86 is danger.
	 */
	private void updateMemoryView() {
		MemoryManager memoryManager = new MemoryManager(getApplicationContext());
		runMemoryPercent = memoryManager.getRunMemoryPercent();
		cpuProgress.setCircularProgress(runMemoryPercent);
		int color = runMemoryPercent > 85 ? getResources().getColor(R.color.boost_danger) : runMemoryPercent > 70 ? getResources().getColor(R.color.boost_warn) : getResources().getColor(R.color.white);
		if (color != 0) {
			cpuProgress.setProgressColor(color);
			cpuPercentText.setTextColor(color);
		}
		cpuPercentText.setText(runMemoryPercent + "%");

	}

	/**
	 * Starts the cooler scan in a new task, passing the last temperature read and a "from" tag; a
	 * failure to start is only logged.
	 */
	private void openCoolerActivity() {
        Log.d("NewSimpleLockActivity", "openCoolerActivity: ---> current temperature: " + temperature);

        try {
            Intent CoolerIntent = new Intent(NewSimpleLockActivity.this, CpuScanActivity.class);
            CoolerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CoolerIntent.putExtra("temperature", temperature);
            CoolerIntent.putExtra("from", "newsimplelock");
            startActivity(CoolerIntent);
        } catch (Exception e) {
            Log.d("NewSimpleLockActivity", "openCoolerActivity:  failed");
        }
	}

	/**
	 * Starts the memory cleaner in a new task with the same "from" tag; a failure to start is only
	 * logged.
	 */
	private void openMemoryCleanActivity() {
        try {
            Intent memoryIntent = new Intent(NewSimpleLockActivity.this, MemoryCleanActivity.class);
            memoryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            memoryIntent.putExtra("from", "newsimplelock");
            startActivity(memoryIntent);
        } catch (Exception e) {
            Log.d("NewSimpleLockActivity", "openMemoryCleanActivity:  failed");
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Logs a screen view on every resume, not just the first.
        AnalyticsTracker.trackScreen("NewSimpleLockActivity");

	}
}
