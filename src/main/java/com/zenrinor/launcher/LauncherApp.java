package com.zenrinor.launcher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zenrinor.launcher.lockapp.service.AppLockDetectService;
import com.zenrinor.launcher.lockapp.service.ScreenObserver;
import com.zenrinor.launcher.theme.ThemeManager;

/**
 * The application: holds the model, the icon cache and the running launcher.
 */
public class LauncherApp extends Application {
    private static final String PREFERENCES_NAME = "com.zenrinor.launcher.prefs";
    private static LauncherApp sInstance;

    private Launcher mLauncher;
    private IconCache mIconCache;
    private LauncherModel mModel;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mIconCache = new IconCache(this);
        mModel = new LauncherModel(this, mIconCache);
        IntentFilter packageChanges = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageChanges.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageChanges.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageChanges.addDataScheme("package");
        registerReceiver(mModel, packageChanges);
        new ScreenObserver().register(this);
        startService(new Intent(this, AppLockDetectService.class));
    }

    public static LauncherApp getInstance() {
        return sInstance;
    }

    /** The name of the one preferences file the launcher's settings and state live in. */
    public static String getPreferencesName() {
        return PREFERENCES_NAME;
    }

    public Context getContext() {
        return this;
    }

    void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }

    public Launcher getLauncher() {
        return mLauncher;
    }

    public LauncherModel getModel() {
        return mModel;
    }

    public IconCache getIconCache() {
        return mIconCache;
    }

    /** True while the model is loading the apps. */
    public boolean isLoading() {
        return mModel.isLoading();
    }

    // Themes

    public static LauncherApp getInstance(Context context) {
        return sInstance;
    }

    public ThemeManager getThemeManager() {
        return ThemeManager.getInstance(this);
    }

    /** Shows the apps again with icons read anew (after a theme change). */
    public void reloadLauncher() {
        mIconCache.clear();
        if (mLauncher != null) {
            mModel.startLoader(mLauncher);
        }
    }

    // App lock
    /** A locked app asks for the PIN; true from the start, and again once the screen goes off. */
    private boolean mAppLocked = true;
    /** The PIN screen guarding a locked app is up, so the detect service doesn't start it again. */
    private boolean mPasswordScreenShowing;

    public boolean isAppLockActive() {
        return mAppLocked;
    }

    public void setAppLocked(boolean locked) {
        mAppLocked = locked;
    }

    public boolean isPasswordScreenShowing() {
        return mPasswordScreenShowing;
    }

    public void setPasswordScreenShowing(boolean showing) {
        mPasswordScreenShowing = showing;
    }

    /** The screen went off: the apps unlocked with the PIN are locked again. */
    public void setScreenOff(boolean screenOff) {
        if (screenOff) {
            mAppLocked = true;
        }
    }

    // Settings
    /** The desktop grid changed: the items outside it move to free cells before the next load. */
    public void onGridSizeChanged() {
        mModel.onGridSizeChanged();
    }

    /** Binds the launcher's items again, so an open folder closes and takes the folder grid. */
    public void refreshLayout() {
        if (mLauncher != null) {
            mModel.startLoader(mLauncher);
        }
    }

    // Reset to defaults
    /** The running state goes back to a fresh start: icons read anew, locked apps locked again. */
    public void resetState() {
        mIconCache.clear();
        mAppLocked = true;
        mPasswordScreenShowing = false;
    }

    public void setNotificationBadgeEnabled(boolean enabled) {
        com.zenrinor.launcher.preference.LauncherPreferences.getInstance().setShowIconBadge(enabled);
    }

    // Speed-up widget
    private boolean mCleaning;

    /** The speed-up icon is cleaning memory (from its tap to its result). */
    public void setCleaning(boolean cleaning) {
        mCleaning = cleaning;
    }

    // Search bar
    /** The search bar was shown or hidden, which changes the desktop's room: its items are bound again. */
    public void onSearchBarSettingChanged() {
        refreshLayout();
    }
}
