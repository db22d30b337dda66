/*
 * Wi-Fi toggle button that sets its selected look from the radio state at construction and asks
 * WifiManager to flip Wi-Fi on each click. Later changes to the look come from a
 * WifiStateReceiver, which is registered on attach and unregistered on detach. The click handler
 * never changes the selection itself, so the look follows system broadcasts rather than the
 * request.
 */
package com.zenrinor.launcher.swidget.switcher;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.zenrinor.analyticsutil.AnalyticsTracker;

public class WifiView extends ImageButton implements View.OnClickListener {
    private WifiManager mWifiManager;
    private boolean mIsSelected;
    private WifiStateReceiver wifiStateReceiver;

    public WifiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWifiManager(context);
    }

    public WifiView(Context context) {
        super(context);
        initWifiManager(context);
    }

    /**
     * Both constructors end here, so the first frame already matches whether Wi-Fi is on.
     */
    private void initWifiManager(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mIsSelected = mWifiManager.isWifiEnabled();
        setSelected(mIsSelected);
        setOnClickListener(this);
    }

    private void registerReceiver() {
        wifiStateReceiver = new WifiStateReceiver(getContext(), this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        getContext().registerReceiver(wifiStateReceiver, intentFilter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerReceiver();
    }

    @Override
    public void onClick(View v) {
        // Only the settled ENABLED and DISABLED states toggle; a click during ENABLING, DISABLING
        // or UNKNOWN requests nothing but is still tracked.
        switch (mWifiManager.getWifiState()) {
            case WifiManager.WIFI_STATE_ENABLED:
                mWifiManager.setWifiEnabled(false);
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                mWifiManager.setWifiEnabled(true);
                break;
        }
        AnalyticsTracker.track("custom_widget", "switcher", "switcher_wifi");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(wifiStateReceiver);
    }
}
