/*
 * Holds one process-wide mobile-data switch. A receiver on the application context listens for
 * data-state broadcasts, reads whether mobile data is on through reflection on
 * ConnectivityManager, and pushes the result to every listener. mIsSelected caches the last known
 * state. A toggle flips it and notifies listeners before asking the system to change, and falls
 * back to the system data-usage screen when the reflective call fails. The static
 * unregisterReceiver tears the singleton down, and the next getInstance builds a new one with an
 * empty listener list.
 */
package com.zenrinor.launcher.swidget.switcher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.notification.push.NotificationUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据开关，主要的作用就是监听数据的状态和切换
 */
public class DataRoamController {

    private List<OnDataStateChangeListener> mOnDataStateChangeListeners = new ArrayList<OnDataStateChangeListener>();
    private ConnectivityManager mConnectivityManager;

    private BroadcastReceiver mDataStateReceiver;
    private static DataRoamController mInstance;

    /**
     * Cached data state. It can differ from the system until the next broadcast or re-read,
     * because changeDataEnabledState flips it before the system confirms.
     */
    private boolean mIsSelected;

    private DataRoamController(Context context) {
        mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        registerReceiver(context);
    }

    /**
     * The instance is built from the application context, so holding it statically does not keep
     * the caller's activity alive.
     */
    public static DataRoamController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DataRoamController(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Any failure reading the SIM state counts as no usable SIM.
     */
    private boolean isCanUseSIM(Context context) {
    	try {
    		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    		int state = manager.getSimState();
    		return TelephonyManager.SIM_STATE_READY == state;
    	} catch (Exception e) {
    		e.printStackTrace();
    		return false;
    	}
    }

    private void notifyAllListener(boolean selected) {
        if (!mOnDataStateChangeListeners.isEmpty()) {
            for (int i = 0; i < mOnDataStateChangeListeners.size(); i++) {
                mOnDataStateChangeListeners.get(i).onDataStateChanged(selected);
            }
        }
    }

    private void registerReceiver(Context context) {
        mDataStateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("DataRoamController", intent.getAction());
                // Each data-state broadcast re-reads the real state instead of using intent
                // extras, and notifies all listeners even if the value did not change.
                if (intent.getAction().equals("android.intent.action.ANY_DATA_STATE")) {
                    mIsSelected = getMobileDataState();
                    notifyAllListener(mIsSelected);
                    return;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.ANY_DATA_STATE");
        // A failed registration is swallowed and leaves the controller without live updates;
        // listeners then change only on add or toggle.
        try {
            context.getApplicationContext().registerReceiver(mDataStateReceiver, intentFilter);
        } catch (Exception e) {
        }
    }

    public static void unregisterReceiver(Context context) {
        // The receiver field is set during construction, so any built instance passes this check.
        // The instance is cleared after the unregister attempt even when that attempt throws.
        if (mInstance != null && mInstance.mDataStateReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(mInstance.mDataStateReceiver);
            } catch (Exception e) {
            }
            mInstance = null;
        }
    }

    public void addOnDataStateChangeListener(OnDataStateChangeListener onDataStateChangeListener) {
        // A listener already present is ignored. A new one triggers a fresh read and a
        // notification to all listeners, not only the newcomer.
        if (!mOnDataStateChangeListeners.contains(onDataStateChangeListener)) {
            mOnDataStateChangeListeners.add(onDataStateChangeListener);
            mIsSelected = getMobileDataState();
            notifyAllListener(mIsSelected);
        }
    }

    public void changeDataEnabledState(Context context) {
    	// With a ready SIM the toggle is optimistic: listeners see the new value before
    	// setMobileData runs, and that method corrects them if it has to fall back. Without a
    	// ready SIM, listeners are forced to off, the status bar collapses and a toast explains
    	// why.
    	if (isCanUseSIM(context)) {
            boolean isMobileDataEnabled = !mIsSelected;
            mIsSelected = isMobileDataEnabled;
            notifyAllListener(mIsSelected);
            setMobileData(context, isMobileDataEnabled);
    	} else {
    		notifyAllListener(false);
    		NotificationUtils.collapseStatusBar(context);
    		Toast.makeText(context, R.string.toast_no_sim, Toast.LENGTH_SHORT).show();
    	}
    }

    public boolean getMobileDataState() {
        try {
            Method getMobileDataEnabledMethod = mConnectivityManager.getClass().getMethod(
                    "getMobileDataEnabled");
            // Any failure, including a missing hidden method, reads as data off.
            return (Boolean) getMobileDataEnabledMethod.invoke(mConnectivityManager);
        } catch (Exception e) {
            Log.e("MobileData", "getMobileDataState");
            return false;
        }
    }

    public void removeOnDataStateChangeListener(
            OnDataStateChangeListener onDataStateChangeListener) {
        mOnDataStateChangeListeners.remove(onDataStateChangeListener);
    }

    public interface OnDataStateChangeListener {
        void onDataStateChanged(boolean dataRoamState);
    }

    public void setMobileData(Context context, boolean enabled) {
        try {
            Method setMobileDataEnabledMethod = mConnectivityManager.getClass().getMethod(
                    "setMobileDataEnabled", boolean.class);
            setMobileDataEnabledMethod.invoke(mConnectivityManager, enabled);
        } catch (Exception e) {
            Log.d("MobileData", "setMobileData");
            // 无法直接切换时，跳转到系统数据使用设置页
            try {
                // The fallback re-reads the cached state and pushes it to listeners, undoing the
                // optimistic flip, before opening the settings screen. NEW_TASK lets the screen
                // start from a non-Activity context.
                mIsSelected = getMobileDataState();
                notifyAllListener(mIsSelected);
                Intent setIntent = new Intent();
                setIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                setIntent.setComponent(new ComponentName("com.android.settings",
                        "com.android.settings.Settings$DataUsageSummaryActivity"));
                context.startActivity(setIntent);
                NotificationUtils.collapseStatusBar(context);
            } catch (Exception e2) {
            }
        }
    }

}
