package com.zenrinor.launcher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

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
}
