package com.zenrinor.setdefault.resolver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * Which app answers the HOME intent, and the intents of the system screens that choose it.
 */
public class DefaultLauncherUtils {

    /** The package of the system chooser that answers HOME while no default is chosen. */
    private static final String SYSTEM_RESOLVER_PACKAGE = "android";

    public static DefaultLauncher getDefaultLauncher(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ActivityInfo info = context.getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        return new DefaultLauncher(context.getPackageName(), new ComponentName(info.packageName, info.name));
    }

    /** Drops this app's own "always" choice for HOME, so that the chooser asks again. */
    public static void resetDefaultLauncher(Context context) {
        context.getPackageManager().clearPackagePreferredActivities(context.getPackageName());
    }

    /** Huawei's default-apps screen. */
    public static Intent getHuaweiResolverIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.android.settings", "com.android.settings.Settings$PreferredSettingsActivity");
        return intent;
    }

    /** The Home settings screen (Android 5.0+), named by its component. */
    public static Intent getLollipopResolverIntent() {
        Intent intent = new Intent(Settings.ACTION_HOME_SETTINGS);
        intent.setClassName("com.android.settings", "com.android.settings.Settings$HomeSettingsActivity");
        return intent;
    }

    public static class DefaultLauncher {

        private final String mOwnPackage;
        private final ComponentName mComponent;

        DefaultLauncher(String ownPackage, ComponentName component) {
            mOwnPackage = ownPackage;
            mComponent = component;
        }

        /** This app answers HOME. */
        public boolean isCurrentLauncher() {
            return mOwnPackage.equals(mComponent.getPackageName());
        }

        /** Another launcher answers HOME (neither this app nor the system chooser). */
        public boolean isAnotherLauncher() {
            return !isCurrentLauncher() && !SYSTEM_RESOLVER_PACKAGE.equals(mComponent.getPackageName());
        }

        public String getPackageName() {
            return mComponent.getPackageName();
        }

        public ComponentName getComponentName() {
            return mComponent;
        }
    }
}
