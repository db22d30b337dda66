/*
 * Process-wide Wi-Fi switch. A receiver on the application context listens for Wi-Fi state
 * broadcasts and forwards WifiManager's current state to each registered listener. Toggling turns
 * Wi-Fi on from disabled or off from enabled, and the resulting change reaches listeners through
 * that broadcast rather than directly. The static unregisterReceiver drops the singleton, so the
 * next getInstance registers a fresh receiver with no listeners.
 */
package com.zenrinor.launcher.swidget.switcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.zenrinor.analyticsutil.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * wifi控制开关，监听wifi开关状态并通知所有监听者
 */
public class WifiController {

	private List<OnWifiStateChangeListener> mOnWifiStateChangeListeners = new ArrayList<OnWifiStateChangeListener>();

	private WifiManager mWifiManager;

	private BroadcastReceiver mWifiStateReceiver;
	private static WifiController mInstance;

	private WifiController(Context context) {
		mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		registerReceiver(context);
	}

	public static WifiController getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new WifiController(context.getApplicationContext());
		}
		return mInstance;
	}

	private void notifyAllListener(int wifiState) {
		if (!mOnWifiStateChangeListeners.isEmpty()) {
			for (int i = 0; i < mOnWifiStateChangeListeners.size(); i++) {
				mOnWifiStateChangeListeners.get(i).onWifiStateChanged(
						wifiState);
			}
		}
	}

	private void registerReceiver(Context context) {
		mWifiStateReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("WifiController", intent.getAction());
				// The state is read from WifiManager rather than from the intent extra, so
				// listeners get the value current at delivery time.
				notifyAllListener(mWifiManager.getWifiState());
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		try {
			context.getApplicationContext().registerReceiver(
					mWifiStateReceiver, intentFilter);
		} catch (Exception e) {
		}

	}

	public static void unregisterReceiver(Context context) {
		// The finally clears the instance even if unregistering throws, so a later getInstance
		// builds a new one.
		if (mInstance != null && mInstance.mWifiStateReceiver != null) {
			try {
				context.getApplicationContext().unregisterReceiver(
						mInstance.mWifiStateReceiver);
			} catch (Exception e) {
			} finally {
				mInstance = null;
			}
		}
	}

	public void addOnWifiStateChangeListener(
			OnWifiStateChangeListener onWifiStateChangeListener) {
		// Duplicates are ignored. Only the new listener receives the current state at once,
		// whereas the broadcast path notifies all listeners.
		if (!mOnWifiStateChangeListeners.contains(onWifiStateChangeListener)) {
			mOnWifiStateChangeListeners.add(onWifiStateChangeListener);
			onWifiStateChangeListener.onWifiStateChanged(mWifiManager
					.getWifiState());
		}
	}

	public void changeWifiEnabledState(Context context) {
		// Enabling, disabling and unknown states match no case, so a click during a transition
		// changes nothing but still records the analytics event.
		switch (mWifiManager.getWifiState()) {
		case WifiManager.WIFI_STATE_DISABLED:
			mWifiManager.setWifiEnabled(true);
			break;
		case WifiManager.WIFI_STATE_ENABLED:
			mWifiManager.setWifiEnabled(false);
			break;
		default:
			break;
		}
		AnalyticsTracker.trackEvent("custom_widget", "switcher", "switcher_wifi");
	}

	public void removeOnWifiStateChangeListener(
			OnWifiStateChangeListener onWifiStateChangeListener) {
		mOnWifiStateChangeListeners.remove(onWifiStateChangeListener);
	}

	public interface OnWifiStateChangeListener {
		/**
		 * wifiState 为 WifiManager.getWifiState() 返回的 WIFI_STATE_* 值
		 */
		void onWifiStateChanged(int wifiState);
	}

}
