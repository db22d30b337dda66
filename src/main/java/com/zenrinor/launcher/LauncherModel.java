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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads the launchable apps from the package manager off the main thread and hands the visible ones
 * to the launcher. The hotseat's apps and the component sets (hidden, locked, notification) are kept
 * in the preferences file.
 */
public class LauncherModel {
    private static final String KEY_HOTSEAT = "hotseat_components";
    /** The title the user gave an app, under this prefix and its flattened component. */
    private static final String KEY_TITLE_PREFIX = "title_";
    /** The component sets by type: 0 hidden, 1 locked, 2 allowed to show notification badges. */
    private static final String[] KEY_COMPONENT_SETS =
            {"hidden_components", "locked_components", "notification_components"};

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
    private Callbacks mCallbacks;
    private ArrayList<ComponentName> mHotseat = new ArrayList<>();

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
        mCallbacks = callbacks;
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
                        mHotseat = hotseat;
                        mLoading = false;
                        callbacks.bindAllApplications(getApps(0, false), hotseat);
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
            AppInfo app = new AppInfo(cn, title, mIconCache.getIcon(cn));
            app.title = prefs().getString(KEY_TITLE_PREFIX + cn.flattenToString(), title);
            apps.add(app);
        }
        Collections.sort(apps, new AppComparators(mApp).getAppComparator());
        return apps;
    }

    /**
     * The hotseat's apps: those saved, else the apps that dial, message, browse and take pictures,
     * which are then saved.
     */
    private ArrayList<ComponentName> loadHotseat(List<AppInfo> apps) {
        SharedPreferences prefs = prefs();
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

    private SharedPreferences prefs() {
        return mApp.getSharedPreferences(LauncherApp.getPreferencesName(), Context.MODE_PRIVATE);
    }

    private Set<String> getComponentSet(int type) {
        return new HashSet<>(prefs().getStringSet(KEY_COMPONENT_SETS[type], new HashSet<String>()));
    }

    /** The loaded apps whose component is (inSet) or is not (!inSet) in the set of the type. */
    public ArrayList<AppInfo> getApps(int type, boolean inSet) {
        Set<String> set = getComponentSet(type);
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (AppInfo app : mBgAllAppsList.data) {
            if (set.contains(app.componentName.flattenToString()) == inSet) {
                apps.add(app);
            }
        }
        return apps;
    }

    /** Hides or shows the apps of the components, keeps the set, and binds the visible apps again. */
    public void setAppsHidden(Context context, Set<ComponentName> components, boolean hidden) {
        Set<String> set = getComponentSet(0);
        for (ComponentName cn : components) {
            if (hidden) {
                set.add(cn.flattenToString());
            } else {
                set.remove(cn.flattenToString());
            }
        }
        prefs().edit().putStringSet(KEY_COMPONENT_SETS[0], set).apply();
        if (mCallbacks != null && !mLoading) {
            mCallbacks.bindAllApplications(getApps(0, false), mHotseat);
        }
    }

    /** Keeps the item's title as its app's title, now and (the loader applies it) after a reload. */
    public static void updateItemInDatabase(Context context, ItemInfo item) {
        ComponentName cn = ((ShortcutItemInfo) item).getIntent().getComponent();
        context.getSharedPreferences(LauncherApp.getPreferencesName(), Context.MODE_PRIVATE).edit()
                .putString(KEY_TITLE_PREFIX + cn.flattenToString(), item.title).apply();
        LauncherApp.getInstance().getModel().mBgAllAppsList.findApp(cn).title = item.title;
    }

    /** Takes the app out of the hotseat for good; it goes to the desktop at the next bind. */
    public void removeFromHotseat(ComponentName component) {
        mHotseat.remove(component);
        ArrayList<String> flat = new ArrayList<>();
        for (ComponentName cn : mHotseat) {
            flat.add(cn.flattenToString());
        }
        prefs().edit().putString(KEY_HOTSEAT, TextUtils.join(",", flat)).apply();
    }
}
