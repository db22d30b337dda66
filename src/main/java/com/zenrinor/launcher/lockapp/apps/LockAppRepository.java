/*
 * Fronts the launcher model for app locking as one shared instance. Lock and unlock calls pass a
 * set of component names to the model's setAppsLocked with a true or false flag. The list getters
 * ask the model for locked or unlocked apps and copy the result into a fresh list. It also reports
 * a lock mode based on whether an app-lock password is stored, and builds a default list of
 * components to suggest for locking.
 */
package com.zenrinor.launcher.lockapp.apps;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherModel;
import com.zenrinor.launcher.notification.MissedCallListener;
import com.zenrinor.launcher.notification.SmsListener;
import com.zenrinor.launcher.preference.ComponentFilter;
import com.zenrinor.launcher.preference.LauncherPreferences;

import java.util.ArrayList;
import java.util.HashSet;

public class LockAppRepository {

    private ArrayList<AppInfo> lockedApps;

    private ArrayList<AppInfo> unlockedApps;

    private LockAppRepository() {
    }

    public static LockAppRepository instance = null;

    /**
     * Lazily creates the shared instance on the first call and returns that same object
     * afterwards.
     */
    public static LockAppRepository getInstance() {
        if (instance == null) {
            instance = new LockAppRepository();
        }
        return instance;
    }


    public void lockComponents(Context context, HashSet<ComponentName> components) {
        LauncherApp app = LauncherApp.getInstance();
        LauncherModel model = app.getModel();
        model.setAppsLocked(context, components, true);
    }

    public ArrayList<AppInfo> getLockedApps() {
        LauncherApp app = LauncherApp.getInstance();
        LauncherModel model = app.getModel();
        // The model's result is copied into a new list on each call and replaces the cached field,
        // so callers can sort or edit what they get without changing the model.
        lockedApps = new ArrayList(model.getApps(1, true));
        return lockedApps;
    }

    public void unlockComponents(Context context, HashSet<ComponentName> components) {
        LauncherApp app = LauncherApp.getInstance();
        LauncherModel model = app.getModel();
        model.setAppsLocked(context, components, false);
    }

    public ArrayList<AppInfo> getUnlockedApps() {
        LauncherApp app = LauncherApp.getInstance();
        LauncherModel model = app.getModel();
        unlockedApps = new ArrayList(model.getApps(1, false));
        return unlockedApps;
    }

    /**
     * Returns 1000 when the stored app-lock password is null or empty (per TextUtils.isEmpty) and
     * 1001 otherwise.
     */
    public int getLockMode() {
        LauncherPreferences prefs = LauncherPreferences.getInstance();
        String passcode = prefs.getAppLockPassword();
        if (TextUtils.isEmpty(passcode)) {
            return 1000;
        } else {
            return 1001;
        }
    }

    /**
     * Returns an empty list when the model or context is missing. Otherwise the order built here
     * matters, because the picker sorts apps by their index in this list. The SMS and dialer
     * entries are added only when a matching component is found on the device.
     */
    public ArrayList<ComponentName> getDefaultLockComponents() {
        LauncherModel model = LauncherApp.getInstance().getModel();
        Context context = LauncherApp.getInstance().getContext();

        ArrayList<ComponentName> lockComponents = new ArrayList<ComponentName>();
        if (model == null || context == null) {
            return lockComponents;
        }

        lockComponents.add(ComponentFilter.WECHAT_COMPONENT);
        lockComponents.add(ComponentFilter.WECHAT_COMPONENT);
        lockComponents.add(ComponentFilter.QQ_COMPONENT);
        lockComponents.add(ComponentFilter.FACEBOOK_COMPONENT);
        ComponentName dialerComponent = MissedCallListener.findDialerComponent(context);
        ComponentName smsComponent = SmsListener.findSmsComponent(context);
        if (smsComponent != null) {
            lockComponents.add(smsComponent);
        }
        if (dialerComponent != null) {
            lockComponents.add(dialerComponent);
        }
        return lockComponents;
    }
}
