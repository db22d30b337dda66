package com.zenrinor.launcher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LongSparseArray;

import com.zenrinor.launcher.model.AppComparators;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.widget.WidgetsContainerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads the launchable apps from the package manager and the desktop's items from the database off
 * the main thread, and hands the visible ones to the launcher. An app not seen before goes to the
 * first free desktop cell (at the first start the hotseat takes the apps that dial, message, browse
 * and take pictures); the items of an uninstalled app leave. Package changes load again. The
 * component sets (hidden, locked, notification) are kept in the preferences file.
 */
public class LauncherModel extends BroadcastReceiver {
    /** The apps that have been put on the desktop once: an app removed from it stays away. */
    private static final String KEY_KNOWN = "workspace_components";
    /** The component sets by type: 0 hidden, 1 locked, 2 allowed to show notification badges. */
    private static final String[] KEY_COMPONENT_SETS =
            {"hidden_components", "locked_components", "notification_components"};

    /** What the launcher gets from the model, on the main thread. */
    public interface Callbacks {
        /** The visible apps for the drawer, and the desktop's items with their visible apps. */
        void bindAllApplications(ArrayList<AppInfo> apps, ArrayList<ItemInfo> items);
    }

    private static final HandlerThread sWorkerThread = new HandlerThread("launcher-loader");
    static {
        sWorkerThread.start();
    }
    private static final Handler sWorker = new Handler(sWorkerThread.getLooper());

    private final LauncherApp mApp;
    private final IconCache mIconCache;
    private final LauncherDatabase mDb;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final AllAppsList mBgAllAppsList = new AllAppsList();
    private volatile boolean mLoading;
    /** Loads started; only the last one's bind ends the loading. */
    private int mLoads;
    private Callbacks mCallbacks;

    LauncherModel(LauncherApp app, IconCache iconCache) {
        mApp = app;
        mIconCache = iconCache;
        mDb = new LauncherDatabase(app);
    }

    public boolean isLoading() {
        return mLoading;
    }

    public AllAppsList getAllAppsList() {
        return mBgAllAppsList;
    }

    /** Loads the apps and items in the background, then binds them on the main thread. */
    public void startLoader(final Callbacks callbacks) {
        mLoading = true;
        final int load = ++mLoads;
        mCallbacks = callbacks;
        sWorker.post(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AppInfo> apps = loadApps();
                final ArrayList<ItemInfo> items = loadWorkspace(apps);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBgAllAppsList.data.clear();
                        mBgAllAppsList.data.addAll(apps);
                        if (load == mLoads) {
                            mLoading = false;
                        }
                        callbacks.bindAllApplications(getApps(0, false), items);
                    }
                });
            }
        });
    }

    /** An app was installed, updated or removed: its icon and title are read again. */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        mIconCache.clear();
        if (mCallbacks != null) {
            startLoader(mCallbacks);
        }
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
     * The desktop's items from the database, with the visible apps of their rows; rows of
     * uninstalled apps are deleted. Apps not seen before are added on free cells.
     */
    private ArrayList<ItemInfo> loadWorkspace(List<AppInfo> apps) {
        AllAppsList installed = new AllAppsList();
        installed.data.addAll(apps);
        Set<String> hidden = getComponentSet(0);
        ArrayList<ItemInfo> items = new ArrayList<>();
        LongSparseArray<FolderInfo> folders = new LongSparseArray<>();
        Set<String> placed = new HashSet<>();
        Cursor c = mDb.queryAll();
        while (c.moveToNext()) {
            ItemInfo item;
            String component = c.getString(c.getColumnIndexOrThrow("component"));
            String title = c.getString(c.getColumnIndexOrThrow("title"));
            int itemType = c.getInt(c.getColumnIndexOrThrow("itemType"));
            if (itemType == ItemInfo.ITEM_TYPE_FOLDER) {
                item = new FolderInfo();
                folders.put(c.getLong(c.getColumnIndexOrThrow("_id")), (FolderInfo) item);
            } else if (itemType == ItemInfo.ITEM_TYPE_CUSTOM_APPWIDGET) {
                item = loadWidget(c, component);
                if (item == null) {
                    continue;
                }
            } else {
                AppInfo app = installed.findApp(ComponentName.unflattenFromString(component));
                if (app == null) {
                    mDb.getWritableDatabase().delete(LauncherDatabase.TABLE, "_id = ?",
                            new String[] {c.getString(c.getColumnIndexOrThrow("_id"))});
                    continue;
                }
                placed.add(component);
                if (hidden.contains(component)) {
                    continue;
                }
                item = new ShortcutItemInfo(app);
            }
            item.id = c.getLong(c.getColumnIndexOrThrow("_id"));
            item.container = c.getLong(c.getColumnIndexOrThrow("container"));
            item.screenId = c.getLong(c.getColumnIndexOrThrow("screen"));
            item.cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
            item.cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
            if (title != null) {
                item.title = title;
            }
            FolderInfo folder = folders.get(item.container);
            if (folder != null) {
                folder.contents.add((ShortcutItemInfo) item);
            } else if (item.container < ItemInfo.NO_CONTAINER) {
                items.add(item);
            }
        }
        c.close();

        SharedPreferences prefs = prefs();
        boolean firstStart = !prefs.contains(KEY_KNOWN);
        Set<String> known = new HashSet<>(prefs.getStringSet(KEY_KNOWN, new HashSet<String>()));
        Point grid = LauncherPreferences.getInstance().getDesktopGridSize();
        List<ComponentName> hotseat = firstStart ? defaultHotseat(apps) : new ArrayList<ComponentName>();
        Set<String> installedComponents = new HashSet<>();
        for (AppInfo app : apps) {
            String component = app.componentName.flattenToString();
            installedComponents.add(component);
            if (known.contains(component) || placed.contains(component) || hidden.contains(component)) {
                continue;
            }
            ShortcutItemInfo item = new ShortcutItemInfo(app);
            int hotseatIndex = hotseat.indexOf(app.componentName);
            // the hotseat's middle cell holds the all-apps button
            int hotseatCell = hotseatIndex < grid.x / 2 ? hotseatIndex : hotseatIndex + 1;
            if (hotseatIndex >= 0 && hotseatCell < grid.x) {
                item.container = ItemInfo.CONTAINER_HOTSEAT;
                item.screenId = hotseatCell;
                item.cellX = hotseatCell;
                item.cellY = 0;
            } else {
                findFreeDesktopCell(items, grid, item);
            }
            mDb.add(item);
            items.add(item);
            known.add(component);
        }
        known.retainAll(installedComponents);
        known.addAll(placed);
        prefs.edit().putStringSet(KEY_KNOWN, known).apply();
        return items;
    }

    /** Puts the item on the first free cell of the desktop pages, or of a new page after them. */
    private static void findFreeDesktopCell(List<ItemInfo> items, Point grid, ItemInfo item) {
        for (int screen = 0; ; screen++) {
            boolean[][] occupied = new boolean[grid.x][grid.y];
            for (ItemInfo other : items) {
                if (other.container == ItemInfo.CONTAINER_DESKTOP && other.screenId == screen) {
                    markOccupied(occupied, other);
                }
            }
            for (int y = 0; y < grid.y; y++) {
                for (int x = 0; x < grid.x; x++) {
                    if (!occupied[x][y]) {
                        item.container = ItemInfo.CONTAINER_DESKTOP;
                        item.screenId = screen;
                        item.cellX = x;
                        item.cellY = y;
                        return;
                    }
                }
            }
        }
    }

    /** The hotseat of the first start: the apps that dial, message, browse and take pictures. */
    private List<ComponentName> defaultHotseat(List<AppInfo> apps) {
        ArrayList<ComponentName> hotseat = new ArrayList<>();
        Intent[] defaults = {
                new Intent(Intent.ACTION_DIAL),
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")),
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://")),
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE)};
        PackageManager pm = mApp.getPackageManager();
        for (Intent intent : defaults) {
            ResolveInfo ri = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (ri == null || ri.activityInfo == null) {
                continue;
            }
            for (AppInfo app : apps) {
                if (app.componentName.getPackageName().equals(ri.activityInfo.packageName)
                        && !hotseat.contains(app.componentName)) {
                    hotseat.add(app.componentName);
                    break;
                }
            }
        }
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
        setComponentsInSet(0, components, hidden);
        if (mCallbacks != null) {
            startLoader(mCallbacks);
        }
    }

    /** Keeps the new item: its place, and the id it gets. */
    public static void addItemToDatabase(Context context, ItemInfo item) {
        LauncherApp.getInstance().getModel().mDb.add(item);
    }

    /** Keeps the item's new place. */
    public static void moveItemInDatabase(Context context, ItemInfo item) {
        LauncherApp.getInstance().getModel().mDb.move(item);
    }

    /** Keeps the item's place and the title the user gave it. */
    public static void updateItemInDatabase(Context context, ItemInfo item) {
        LauncherApp.getInstance().getModel().mDb.update(item);
    }

    /** Takes the item (a folder with its apps) off the desktop for good. */
    public static void deleteItemFromDatabase(Context context, ItemInfo item) {
        LauncherApp.getInstance().getModel().mDb.delete(item);
    }

    /** Takes a desktop page's items away for good; the pages after it move one page left. */
    public static void deleteScreenFromDatabase(Context context, int screen) {
        LauncherApp.getInstance().getModel().mDb.deleteScreen(screen);
    }

    // Hidden apps

    /** The stored components of the set of the type (0 hidden, 1 locked, 2 notification). */
    public ArrayList<AppComponentInfo> getComponentsByType(int type) {
        ArrayList<AppComponentInfo> components = new ArrayList<>();
        for (String flat : getComponentSet(type)) {
            ComponentName cn = ComponentName.unflattenFromString(flat);
            AppComponentInfo info = new AppComponentInfo();
            info.packageName = cn.getPackageName();
            info.className = cn.getClassName();
            components.add(info);
        }
        return components;
    }

    /** The loaded apps by their component. */
    public HashMap<ComponentName, AppEntry> getAppEntryMap() {
        HashMap<ComponentName, AppEntry> map = new HashMap<>();
        for (AppInfo app : mBgAllAppsList.data) {
            map.put(app.componentName, new AppEntry(app));
        }
        return map;
    }

    /** A loaded app, as getAppEntryMap hands it out. */
    public static class AppEntry {
        public final AppInfo appInfo;

        AppEntry(AppInfo appInfo) {
            this.appInfo = appInfo;
        }
    }

    // App lock
    /** Adds the components to the locked set (locked) or takes them out of it, and keeps the set. */
    public void setAppsLocked(Context context, Set<ComponentName> components, boolean locked) {
        setComponentsInSet(1, components, locked);
    }

    // Widgets

    /**
     * The widget of the row, with its provider and span; a row whose provider the app no longer
     * has is deleted (null).
     */
    private WidgetItemInfo loadWidget(Cursor c, String component) {
        ComponentName provider = ComponentName.unflattenFromString(component);
        if (provider == null || WidgetsContainerView.createProvider(provider) == null) {
            mDb.getWritableDatabase().delete(LauncherDatabase.TABLE, "_id = ?",
                    new String[] {c.getString(c.getColumnIndexOrThrow("_id"))});
            return null;
        }
        WidgetItemInfo widget = new WidgetItemInfo();
        widget.providerName = provider;
        widget.spanX = c.getInt(c.getColumnIndexOrThrow("spanX"));
        widget.spanY = c.getInt(c.getColumnIndexOrThrow("spanY"));
        return widget;
    }

    /** Marks the cells the item covers (a widget covers its span) within the grid. */
    private static void markOccupied(boolean[][] occupied, ItemInfo item) {
        for (int x = item.cellX; x < item.cellX + item.spanX && x < occupied.length; x++) {
            for (int y = item.cellY; y < item.cellY + item.spanY && y < occupied[x].length; y++) {
                occupied[x][y] = true;
            }
        }
    }

    // Settings
    /** Loads the apps and items again and binds them to the launcher the loader last bound. */
    public void reload() {
        if (mCallbacks != null) {
            startLoader(mCallbacks);
        }
    }

    /**
     * The desktop grid changed: on the loader's thread, before the next load, the items outside
     * the new grid (and the hotseat cells past its end) move to free cells of the desktop.
     */
    public void onGridSizeChanged() {
        sWorker.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<ItemInfo> items = loadWorkspace(loadApps());
                Point grid = LauncherPreferences.getInstance().getDesktopGridSize();
                for (ItemInfo item : items) {
                    boolean outside = item.container == ItemInfo.CONTAINER_DESKTOP
                            ? item.cellX >= grid.x || item.cellY >= grid.y
                            : item.container == ItemInfo.CONTAINER_HOTSEAT && item.cellX >= grid.x;
                    if (outside) {
                        findFreeDesktopCell(items, grid, item);
                        mDb.move(item);
                    }
                }
            }
        });
    }

    // Notification badges
    /** Allows the apps to show notification badges (type 2). */
    public void addNotificationComponents(Context context, HashSet<ComponentName> components) {
        setComponentsInSet(2, components, true);
    }

    public void removeNotificationComponents(Context context, HashSet<ComponentName> components) {
        setComponentsInSet(2, components, false);
    }

    /** Adds the components to the kept set of the type (0 hidden, 1 locked, 2 notification), or removes them. */
    private void setComponentsInSet(int type, Set<ComponentName> components, boolean inSet) {
        Set<String> set = getComponentSet(type);
        for (ComponentName cn : components) {
            if (inSet) {
                set.add(cn.flattenToString());
            } else {
                set.remove(cn.flattenToString());
            }
        }
        prefs().edit().putStringSet(KEY_COMPONENT_SETS[type], set).apply();
    }

    // Gestures

    /** The loaded app of the component, or null. */
    public AppInfo findAppInfo(ComponentName component) {
        return mBgAllAppsList.findApp(component);
    }
}
