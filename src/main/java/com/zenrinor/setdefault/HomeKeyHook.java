/*
 * Reacts to home presses reported by HomeKeyMonitor. If this app is the current default launcher,
 * the monitor is armed again. Otherwise, when LauncherProbe is enabled and ready and the home_key
 * flag is unset, any open retry dialog and guide are closed and a message with what 1 is arranged.
 * The message goes to the probe launch for the default launcher's component, or straight to the
 * handler when another launcher is set. The handler shows DefaultLauncherGuide if this app is
 * still not current when the message arrives.
 */
package com.zenrinor.setdefault;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenrinor.setdefault.prefs.LauncherSettingsStore;
import com.zenrinor.setdefault.prefs.StateFlag;
import com.zenrinor.setdefault.resolver.DefaultLauncherUtils;
import com.zenrinor.setdefault.trace.HomeKeyMonitor;
import com.zenrinor.setdefault.trace.LauncherProbe;

public class HomeKeyHook implements HomeKeyMonitor.HomeKeyListener {

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(getClass().getSimpleName(), "TOP_ACTIVITY_DISMISS："+ msg.what);
            // The default launcher is checked again at handling time, since the user may have
            // picked this app in the meantime.
            if (msg.what == 1 && !DefaultLauncherUtils.getDefaultLauncher(mContext).isCurrentLauncher()){
                DefaultLauncherGuide.start(mContext);
            }
            // Returning true marks every message as handled, including codes other than 1.
            return true;
        }
    });

    public HomeKeyHook(Context context) {
        mContext = context;
    }

    @Override
    public void onHomePressed() {
        DefaultLauncherUtils.DefaultLauncher defaultLauncher = DefaultLauncherUtils.getDefaultLauncher(mContext);
        Log.d(getClass().getSimpleName(), "onHomePressed："+ defaultLauncher.getPackageName().toString());
        if (defaultLauncher.isCurrentLauncher()) {
            HomeKeyMonitor.arm(mContext);
        } else if (LauncherProbe.getInstance(mContext).isEnabled() && LauncherProbe.getInstance().isReady()) {
            StateFlag stateFlag = LauncherSettingsStore.getInstance(mContext).getFlag("home_key");
            stateFlag.refresh();
            if (!stateFlag.isSet()) {
                // Closing the existing prompts first keeps the guide that may follow from stacking
                // on a retry dialog or an older guide.
                DefaultLauncherRetry.clear();
                DefaultLauncherGuide.clear();
                if (!defaultLauncher.isAnotherLauncher()) {
                    // The probe gets mHandler and code 1, the same message the other branch sends
                    // directly.
                    LauncherProbe.getInstance().forComponent(defaultLauncher.getComponentName())
                            .launch(mHandler, 1);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }
        }
    }

    private Context mContext;
}
