package com.zenrinor.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenrinor.launcher.model.AppComparators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the launchable apps from the package manager off the main thread and hands them to the
 * launcher. The hotseat's apps are kept in the preferences file.
 */
public class LauncherModel {
    private static final String KEY_HOTSEAT = "hotseat_components";

    /** What the launcher gets from the model, on the main thread. */
    public interface Callbacks {
        void bindAllApplications(ArrayList<AppInfo> apps, ArrayList<ComponentName> hotseat);
    }

    private static final HandlerThread sWorkerThread = new HandlerThread("launcher-loader");
    static {
        sWorkerThread.start();
    }
    private static final Handler sWorker = new Handler(sWorkerThread.getLooper());

    private final LauncherApp mApp;
    private final IconCache mIconCache;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final AllAppsList mBgAllAppsList = new AllAppsList();
    private volatile boolean mLoading;

    LauncherModel(LauncherApp app, IconCache iconCache) {
        mApp = app;
        mIconCache = iconCache;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public AllAppsList getAllAppsList() {
        return mBgAllAppsList;
    }

    /** Loads the apps in the background, then binds them to the callbacks on the main thread. */
    public void startLoader(final Callbacks callbacks) {
        mLoading = true;
        sWorker.post(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AppInfo> apps = loadApps();
                final ArrayList<ComponentName> hotseat = loadHotseat(apps);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBgAllAppsList.data.clear();
                        mBgAllAppsList.data.addAll(apps);
                        mLoading = false;
                        callbacks.bindAllApplications(new ArrayList<>(apps), hotseat);
                    }
                });
            }
        });
    }

    private ArrayList<AppInfo> loadApps() {
        PackageManager pm = mApp.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (ResolveInfo ri : pm.queryIntentActivities(main, 0)) {
            ComponentName cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            if (cn.getPackageName().equals(mApp.getPackageName())) {
                continue;
            }
            CharSequence label = ri.loadLabel(pm);
            String title = LauncherUtils.trim(label != null ? label : cn.getClassName());
            apps.add(new AppInfo(cn, title, mIconCache.getIcon(cn)));
        }
        Collections.sort(apps, new AppComparators(mApp).getAppComparator());
        return apps;
    }

    /**
     * The hotseat's apps: those saved, else the apps that dial, message, browse and take pictures,
     * which are then saved.
     */
    private ArrayList<ComponentName> loadHotseat(List<AppInfo> apps) {
        SharedPreferences prefs = mApp.getSharedPreferences(LauncherApp.getPreferencesName(),
                Context.MODE_PRIVATE);
        ArrayList<ComponentName> hotseat = new ArrayList<>();
        String saved = prefs.getString(KEY_HOTSEAT, null);
        if (saved != null) {
            for (String s : TextUtils.split(saved, ",")) {
                ComponentName cn = ComponentName.unflattenFromString(s);
                if (cn != null) {
                    hotseat.add(cn);
                }
            }
            return hotseat;
        }
        Intent[] defaults = {
                new Intent(Intent.ACTION_DIAL),
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")),
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://")),
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE)};
        PackageManager pm = mApp.getPackageManager();
        ArrayList<String> flat = new ArrayList<>();
        for (Intent intent : defaults) {
            ResolveInfo ri = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (ri == null || ri.activityInfo == null) {
                continue;
            }
            for (AppInfo app : apps) {
                if (app.componentName.getPackageName().equals(ri.activityInfo.packageName)
                        && !hotseat.contains(app.componentName)) {
                    hotseat.add(app.componentName);
                    flat.add(app.componentName.flattenToString());
                    break;
                }
            }
        }
        prefs.edit().putString(KEY_HOTSEAT, TextUtils.join(",", flat)).apply();
        return hotseat;
    }
}
