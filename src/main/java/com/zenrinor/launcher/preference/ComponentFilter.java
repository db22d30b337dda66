/*
 * Builds a shared lookup of installed apps keyed by component string, and from it the list of
 * components whose messages can be shown. The constructor fills the static map from a given app
 * list and, on platforms older than JELLY_BEAN_MR2, prunes that list in place.
 * getVisibleComponents then reads the map together with MessageManager's call and SMS components.
 * Because the map is static, the most recently constructed instance decides what every instance
 * reports.
 */
package com.zenrinor.launcher.preference;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.notification.MessageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ComponentFilter {
    /**
     * Static, so every instance shares one map. Each new instance clears it before registering.
     */
    private static HashMap<String, AppInfo> appsByComponent = new HashMap<>();

    public static final ComponentName FACEBOOK_COMPONENT = new ComponentName("com.facebook.katana",
            "com.facebook.katana.LoginActivity");
    public static final ComponentName WECHAT_COMPONENT = new ComponentName("com.tencent.mm",
            "com.tencent.mm.ui.LauncherUI");
    public static final ComponentName QQ_COMPONENT = new ComponentName("com.tencent.mobileqq",
            "com.tencent.mobileqq.activity.SplashActivity");

    public ComponentFilter(ArrayList<AppInfo> appInfos) {
        MessageManager manager = MessageManager.getInstance();
        appsByComponent.clear();
        if (appInfos != null) {
            for (int count = 0; count < appInfos.size(); count++) {
                AppInfo appInfo = appInfos.get(count);
                // Below JELLY_BEAN_MR2 only the call and SMS components stay. Every other entry is
                // removed from the caller's own list and is never registered.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && !appInfo.componentName.equals
                        (manager.callComponent) && !appInfo.componentName.equals(manager.smsComponent)) {
                    appInfos.remove(appInfo);
                    // Stepping back keeps the element that shifted into this slot from being
                    // skipped. With [A, B] and A removed, B moves to index 0 and the loop revisits
                    // index 0.
                    count--;
                } else {
                    registerApp(appInfo);
                }
            }
        }
    }

    private void registerApp(AppInfo appInfo) {
        // Keys use ComponentName.toString(), the same form getVisibleComponents looks up, so a
        // duplicate component replaces the earlier entry.
        appsByComponent.put(appInfo.componentName.toString(), appInfo);
    }

    /**
     * The order is fixed: call, then SMS, then the three constant components, each constant added
     * only when the map holds an app for it.
     */
    public List<ComponentName> getVisibleComponents(Context context) {
        List<ComponentName> result = new ArrayList<>();
        MessageManager msgManager = MessageManager.getInstance();

        if (msgManager.callComponent != null) {
            result.add(msgManager.callComponent);
        }

        if (msgManager.smsComponent != null) {
            result.add(msgManager.smsComponent);
        }

        if (appsByComponent.get(FACEBOOK_COMPONENT.toString()) != null) {
            result.add(FACEBOOK_COMPONENT);
        }

        if (appsByComponent.get(QQ_COMPONENT.toString()) != null) {
            result.add(QQ_COMPONENT);
        }

        if (appsByComponent.get(WECHAT_COMPONENT.toString()) != null) {
            result.add(WECHAT_COMPONENT);
        }
        return result;
    }
}
