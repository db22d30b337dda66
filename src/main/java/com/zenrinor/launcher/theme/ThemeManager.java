/*
 * Keeps the launcher's active theme and answers icon and drawable requests from it. One
 * process-wide instance picks a starting theme at construction: the saved preference, then a
 * recently written external file, then the launcher's own package. Models come from a static cache
 * keyed by package name. A package in the icon-pack set gets an IconPackThemeModel and any other
 * package gets a ThemeResourceModel, so that set must be filled before a model is built.
 * applyTheme swaps the model, persists its name, applies wallpaper and font, and reloads the
 * launcher UI; it can then show a dialog offering to revert.
 */
package com.zenrinor.launcher.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.LauncherAlertDialog;
import com.zenrinor.launcher.font.FontManager;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.theme.ad.IconPackUtil;
import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.util.WallpaperUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ThemeManager implements LauncherAlertDialog.TouchClickListener {
    private static final String TAG = "e";
    private static String THEME_PACKAGE_PREFIX = "com.zenrinor.theme";
    private static ThemeManager sInstance;
    /**
     * Static, so cached models outlive any one instance. applyTheme and reloadIfInvalid evict the
     * outgoing theme so that a later load rebuilds it.
     */
    private static final HashMap<String, ThemeModel> sThemeCache = new HashMap<>();

    private Context context;
    private PackageManager packageManager;
    private String packageName;
    private ThemeModel currentTheme;

    /**
     * Holds installed theme packages with the theme prefix, plus package names taken from theme
     * archives of apps that aren't installed. It is cleared on each scan.
     */
    private ArrayList<String> themePackages = new ArrayList<>();
    private HashMap<String, ThemeResourceModel> loadedCommonThemes = new HashMap<>();
    private Set<String> iconPackPackages = new HashSet<>();
    private String previousThemeName;

    private boolean wallpaperUpdateSuspended = false;

    private String currentThemeName;

    private Launcher launcher;
    private View switchThemeView;
    private LauncherAlertDialog alertDialog;


    private ThemeManager(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.packageName = context.getPackageName();

        initCurrentTheme();
    }

    /**
     * Lazily created on first call, and the first caller's context is the one kept.
     */
    public static ThemeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ThemeManager(context);
        }
        return sInstance;
    }

    /**
     * Reads the package from the "theme_apply" extra and applies it through the application's
     * manager. Failures are logged, not thrown.
     */
    public static void applyThemeFromIntent(Intent intent, boolean autoApply) {
        if (intent == null) return;
        String themeToApply = intent.getStringExtra("theme_apply");

        if (themeToApply != null) {
            try {
                LauncherApp.getInstance().getThemeManager().applyTheme(themeToApply, autoApply);
            } catch (Exception e) {
                Log.w(TAG, "theme apply error:" + e.getMessage());
            }
        }
    }

    private ThemeModel getOwnTheme() {
        return loadTheme(packageName);
    }

    private void initCurrentTheme() {

        // Filled first because getOrCreateTheme chooses the model class from this set.
        Set<String> pkgs = IconPackUtil.getAllIconPackPackages(context);
        iconPackPackages.addAll(pkgs);

        String savedThemeName = readSavedThemeName();

        if (savedThemeName != null) {
            currentTheme = getOrCreateTheme(savedThemeName);
            if (currentTheme != null) {
                return;
            }
        }

        String appThemeApply = readThemeApplyFile();

        // The external file is only consulted when there is no saved name or that name yields no
        // model. A name taken from it is saved so later starts use the preference.
        Log.d(TAG, "appThemeApply:" + appThemeApply);

        if (appThemeApply != null) {
            currentTheme = getOrCreateTheme(appThemeApply);
            if (currentTheme != null) {
                saveCurrentThemeName(appThemeApply);
                return;
            }
        }
        // Last resort: the launcher's own package.
        currentTheme = getOrCreateTheme(packageName);
    }

    /**
     * Also stores the read value in currentThemeName.
     */
    private String readSavedThemeName() {
        SharedPreferences preferences = context.getSharedPreferences("theme", Context.MODE_PRIVATE);
        currentThemeName = preferences.getString("current_theme", null);
        return currentThemeName;
    }

    private void scanCommonThemes() {


        String[] themes = ThemeFileUtils.listThemeFiles("theme_type_common");
        if (themes != null) {

            for (String themeName : themes) {
                // Strips the extension after the last dot; for example
                // "com.zenrinor.theme.blue.apk" gives "com.zenrinor.theme.blue". Installed
                // packages are skipped because scanThemePackages, which runs first, already added
                // them.
                String packageName = themeName.substring(0, themeName.lastIndexOf("."));

                if (!LauncherUtils.isPackageInstalled(context, packageName)) {
                    themePackages.add(packageName);
                }

            }
        }

    }

    private void showSwitchDialog() {

        alertDialog = (LauncherAlertDialog) LauncherApp.getInstance().getLauncher().findViewById(R.id.launcher_alert_dialog);
        switchThemeView = LauncherApp.getInstance().getLauncher().getLayoutInflater().inflate(R.layout.switch_theme_result, alertDialog, false);

        switchThemeView.findViewById(R.id.cancel_theme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: isAppTheme" + previousThemeName );
                // Clearing autoApply stops the revert below from offering yet another switch
                // dialog. applyTheme sets it back to true once it has applied.
                autoApply = false;
                dismissSwitchDialog();
                applyTheme(previousThemeName, true);
            }
        });
        switchThemeView.findViewById(R.id.cancel_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSwitchDialog();
            }
        });

        if (switchThemeView != null) {
            alertDialog.addContentView(switchThemeView);

            alertDialog.setHandlerResId(R.id.switch_button_container);

            alertDialog.setTouchClickListener(this);

            // The dialog closes itself after 12 seconds unless a button dismissed it first.
            LauncherApp.getInstance().getLauncher().getHotseat().postDelayed(dismissRunnable, 12000);
        }
    }

    /**
     * Guards the 800 ms fade so a second dismiss during it is ignored. It is reset only when the
     * animation ends.
     */
    private boolean dismissing = false;

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissSwitchDialog();
        }
    };

    private void dismissSwitchDialog() {
        if (switchThemeView == null || dismissing) {
            return;
        }
        // Cancels the pending auto-dismiss so it can't fire after a manual close.
        LauncherApp.getInstance().getLauncher().getHotseat().removeCallbacks(dismissRunnable);

        dismissing = true;

        ObjectAnimator anim = ObjectAnimator.ofFloat(switchThemeView, "alpha", 1f, 0f);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                alertDialog.removeContentView(switchThemeView);

                dismissing = false;
            }
        });
        anim.setDuration(800);
        anim.start();
    }

    /**
     * An encrypted theme is asked for its custom icon, and any other theme for its component
     * drawable. A themed icon is used as is. Otherwise the activity icon, or failing that the
     * application icon, goes through composeIcon with the theme's back, mask and cover layers.
     */
    public Bitmap getComponentIcon(ComponentName componentName) {
        Drawable icon = null;
        if (currentTheme.isEncrypted()) {
            icon = currentTheme.getCustomIconDrawable(componentName);
        } else {
            icon = currentTheme.getComponentDrawable(componentName);
        }

        if (icon != null) {
            return LauncherUtils.createIconBitmap(icon, context);
        } else {
            //get default icon
            try {
                icon = packageManager.getActivityIcon(componentName);
                if (icon == null) {
                    String packageName = componentName.getPackageName();
                    PackageInfo pi = packageManager.getPackageInfo(packageName, 0);
                    ApplicationInfo appInfo = pi.applicationInfo;
                    if (appInfo != null) {
                        icon = appInfo.loadIcon(packageManager);
                    } else {
                        throw new PackageManager.NameNotFoundException("ApplicationInfo is null");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "Application not installed " + componentName);
                e.printStackTrace();
            }

            return composeIcon(icon);

        }
    }

    /**
     * The mask, cover and icon scale only take effect when the theme supplies a back drawable.
     * Without one, the icon is just rendered to a bitmap.
     */
    public Bitmap composeIcon(Drawable icon) {
        Drawable back = getIconBack();
        Drawable mask = getIconMask();
        Drawable upon = getIconUpon();

        if (back != null) {
            return LauncherUtils.createThemedIconBitmap(icon, back, mask, upon, currentTheme.getIconScale(), context);
        } else {
            return LauncherUtils.createIconBitmap(icon, context);
        }
    }

    /**
     * A drawable named in the theme is only rendered to a bitmap. When the theme lacks it, the app
     * drawable is used, and with compose true it gets the theme's icon layers.
     */
    public Drawable getDrawableByName(String name, boolean compose) {
        Drawable resource = currentTheme.getDrawableByName(name, false);
        Drawable drawable;
        if (resource == null) {
            drawable = currentTheme.getAppDrawable(name);

            if (compose) {
                Bitmap bitmap = composeIcon(drawable);
                drawable = new BitmapDrawable(bitmap);
            }
        } else {
            Bitmap bitmap = LauncherUtils.createIconBitmap(resource, context);
            drawable = new BitmapDrawable(bitmap);
        }

        return drawable;
    }


    /**
     * Same lookup as loadTheme, except icon-pack models are built with false as the last argument
     * instead of true. Failures give null rather than throwing.
     */
    public ThemeModel getOrCreateTheme(String themePackage) {

        if (sThemeCache.containsKey(themePackage)) {
            return sThemeCache.get(themePackage);
        }
        try {
            ThemeModel model;

            if (!iconPackPackages.contains(themePackage)) {
                model = new ThemeResourceModel(context, themePackage, "our_theme");
            } else {
                model = new IconPackThemeModel(context,themePackage, "icon_pack_theme",false);
            }
            sThemeCache.put(themePackage, model);
            return model;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getCurrentThemeName() {
        return this.currentTheme.getPackageName();
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }


    public void setIconPackThumbnails(String pkg, ArrayList<String> thumbnails) {
        // Only acts on models already in the cache. The thumbnails are set only when the bean's
        // list exists and is empty, so existing thumbnails are not replaced.
        if (!sThemeCache.containsKey(pkg)) return;
        IconPackThemeModel model = (IconPackThemeModel) loadTheme(pkg);
        IconPackBean iconPackBean = model.getIconPackBean();
        if (iconPackBean != null && iconPackBean.thumbnails != null && iconPackBean.thumbnails.size() == 0) {
            model.setThumbnails(thumbnails);
        }

    }

    /**
     * Decides whether a change offers the revert dialog. It is reset to true after each applied
     * change.
     */
    boolean autoApply = true;

    public void setAutoApply(boolean autoApply) {
        this.autoApply = autoApply;
    }

    public ThemeModel getCurrentTheme() {
        return currentTheme;
    }

    public ThemeModel loadTheme(String themePackage) {

        if (sThemeCache.containsKey(themePackage)) {
            return sThemeCache.get(themePackage);
        }

        try {
            ThemeModel theme = null;
            if (!iconPackPackages.contains(themePackage)) {
                theme = new ThemeResourceModel(context, themePackage, "our_theme");
            } else {
                theme = new IconPackThemeModel(context,themePackage, "icon_pack_theme",true);
            }

            sThemeCache.put(themePackage, theme);
            return theme;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void scanThemePackages(Context context) {
        themePackages.clear();

        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> apps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (int i = 0; i < apps.size(); i++) {
            ApplicationInfo info = apps.get(i);
            String pkg = info.packageName;
            if (pkg.startsWith(THEME_PACKAGE_PREFIX)) {
                themePackages.add(pkg);
            }
        }


    }

    /**
     * Reloads the same package in place when it needs it. A different package must be installed or
     * have a common-theme or icon-pack archive on disk; otherwise nothing changes. postAction is
     * stored as the theme-apply flag in preferences.
     */
    public void applyTheme(String themePackage, boolean postAction) {

        ArrayList<String> uninstalledIconPacks = IconPackUtil.getUninstalledIconPacks(context);
        // Uninstalled icon packs join the set so loadTheme builds an IconPackThemeModel for them.
        iconPackPackages.addAll(uninstalledIconPacks);
        iconPackPackages.addAll(uninstalledIconPacks);

        // Taken before any switch, so the revert dialog returns to the outgoing theme's revert
        // package.
        previousThemeName = currentTheme.getRevertPackage();

        boolean changed = true;
        if (themePackage.equals(currentTheme.getPackageName())) {
            if (!currentTheme.needsReload()) {
                changed = false;
            } else {
                // Reload the current theme in place; fall back to the launcher's own theme on failure
                try {
                    currentTheme.reload();
                } catch (Exception e) {
                    // A reload that throws leaves the launcher's own theme active, and the change
                    // is still applied.
                    currentTheme = getOwnTheme();
                }
            }
        } else {
            ThemeModel futureTheme = loadTheme(themePackage);
            if (futureTheme == null ||
                    (!LauncherUtils.isPackageInstalled(context, themePackage)
                            && !ThemeFileUtils.hasTheme(context, themePackage, "theme_type_common")
                            && !ThemeFileUtils.hasTheme(context, themePackage, "theme_type_icon_pack"))) {
                changed = false;
            } else {
                // Evicts the outgoing model so that switching back later builds a fresh one
                // instead of reusing its state.
                if (sThemeCache.containsKey(currentTheme.packageName)) {
                    sThemeCache.remove(currentTheme.packageName);
                }
                if ("icon_pack_theme".equals(futureTheme.themeType) && !futureTheme.isLoaded()) {
                    ((IconPackThemeModel) futureTheme).reloadIconMap();
                }
                currentTheme = futureTheme;
            }

        }

        Log.d(TAG, "applyTheme: changed:" + changed);
        if (changed) {

            LauncherPreferences.getInstance().setThemeApplyFlag(postAction);

            saveCurrentThemeName(currentTheme.getPackageName());


            // suspendWallpaperUpdate lets one apply keep the current wallpaper. Resuming happens
            // only on the changed path, so a suspension survives an apply that changed nothing.
            if (!wallpaperUpdateSuspended) {

                applyWallpaperFromTheme();
            }

            currentTheme.copyFontFile();
            // Font choice falls back in order: the theme's font, then the saved font path
            // preference, then "DEFAULT_FONT".
            String fontName = currentTheme.getFontName();

            if (TextUtils.isEmpty(fontName)) {
                fontName = LauncherPreferences.getInstance().getFontPath();
                if (TextUtils.isEmpty(fontName)) {
                    fontName = "DEFAULT_FONT";
                }
            }

            com.zenrinor.launcher.util.FontManager.applyFont(context, fontName);

            FontManager.getInstance(context).setFont(fontName);
            // The launcher's texts take the typeface.
            com.zenrinor.launcher.util.FontManager.applyFont(context, launcher == null ? null : launcher.getDragLayer());
            refreshLauncherUi();

            resumeWallpaperUpdate();


            // The dialog shows 5 seconds after the change and only when the new package differs
            // from the revert target. If posting fails, the loading view is still hidden.
            if (autoApply && !previousThemeName.equals(themePackage)) {
                try {
                LauncherApp.getInstance().getLauncher().getHotseat().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LauncherApp.getInstance().getLauncher().getThemeLoadingView().hide();
                        showSwitchDialog();
                    }
                },5000);
                }catch (Exception e){
                    try {
                    LauncherApp.getInstance().getLauncher().getThemeLoadingView().hide();
                    }catch (Exception ex){
                    }
                }

            }

            autoApply = true;
        } else if (launcher != null) {
            // Nothing was applied: the loading view the launcher showed for it goes.
            launcher.getThemeLoadingView().hide();
        }


    }

    /**
     * The default back is "base_app_icon". Icon packs use the first entry of their iconBacks list
     * when it has one.
     */
    public Drawable getIconBack() {
        String iconName = "base_app_icon";

        if ("icon_pack_theme".equals(currentTheme.themeType)) {
            IconPackBean iconPackBean = ((IconPackThemeModel) currentTheme).getIconPackBean();
            List<String> backs = iconPackBean.iconBacks;

            if (backs.size() > 0) {
                iconName = backs.get(0);
            }
        }

        return currentTheme.getDrawableByName(iconName, false);
    }

    public void saveCurrentThemeName(String pkg) {
        SharedPreferences preferences = context.getSharedPreferences("theme", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("current_theme", pkg);
        // commit writes synchronously, so the name is on disk before the wallpaper and font steps
        // run.
        editor.commit();
    }

    /**
     * Icon packs may name their own mask and cover; an empty name keeps the default resource name.
     */
    public Drawable getIconMask() {
        String iconName = "app_mask_icon";

        if ("icon_pack_theme".equals(currentTheme.themeType)) {
            IconPackBean iconPackBean = ((IconPackThemeModel) currentTheme).getIconPackBean();
            if (!TextUtils.isEmpty(iconPackBean.iconMask)) {
                iconName = iconPackBean.iconMask;
            }


        }
        return currentTheme.getDrawableByName(iconName, false);
    }

    public Drawable getIconUpon() {
        String iconName = "app_cover_icon";
        if ("icon_pack_theme".equals(currentTheme.themeType)) {
            IconPackBean iconPackBean = ((IconPackThemeModel) currentTheme).getIconPackBean();
            if (!TextUtils.isEmpty(iconPackBean.iconUpon)) {
                iconName = iconPackBean.iconUpon;
            }
        }
        return currentTheme.getDrawableByName(iconName, false);
    }

    public Drawable getFolderIcon() {
        return currentTheme.getDrawableByName("base_folder_icon", true);
    }

    public Drawable getOpenFolderIcon() {
        return currentTheme.getDrawableByName("base_open_folder_icon", false);
    }

    public Drawable getPageIndicatorCurrent() {
        return currentTheme.getDrawableByName("ic_pageindicator_current", false);
    }

    public Drawable getPageIndicatorDefault() {
        return currentTheme.getDrawableByName("ic_pageindicator_default", false);
    }

    public Drawable getClockWidgetBackground() {
        return currentTheme.getDrawableByName("bg_widget_clock", false);
    }

    public Drawable getSearchBarBackground() {
        return currentTheme.getDrawableByName("bg_widget_search_bar", false);
    }

    /**
     * Rescans installed and archived themes each call. It skips the launcher's own package, any
     * package in loadedCommonThemes, and models that failed to load or have no preview ids. The
     * launcher's own theme is then put first.
     */
    public ArrayList<ThemeResourceModel> getCommonThemes() {
        ArrayList<ThemeResourceModel> themes = new ArrayList<>();

        scanThemePackages(context);
        scanCommonThemes();

        for (String pkg : themePackages) {

            if (pkg.equals(packageName) || loadedCommonThemes.containsKey(pkg)) continue;
            ThemeResourceModel themeResourceModel = (ThemeResourceModel) loadTheme(pkg);
            if (themeResourceModel == null || themeResourceModel.getPreviewIds().size() == 0) {
                continue;
            }

            themes.add(themeResourceModel);
        }
        themes.add(0, (ThemeResourceModel) loadTheme(packageName));

        return themes;
    }


    /**
     * Returns null when no icon packs are found. Packs whose model fails are logged and left out.
     */
    public List<IconPackThemeModel> getIconPackThemes() {
        ArrayList<IconPackThemeModel> iconPackThemeModels = new ArrayList<>();

        Set<String> iconPacks = IconPackUtil.getAllIconPackPackages(context);
        iconPackPackages.addAll(iconPacks);
        if (iconPacks == null || iconPacks.size() <= 0) {
            return null;
        }
        for (String pkg : iconPacks) {

            try {
                IconPackThemeModel iconPackThemeModel = (IconPackThemeModel) loadTheme(pkg);
                if (iconPackThemeModel != null) {
                    iconPackThemeModels.add(iconPackThemeModel);
                }
            } catch (Exception e) {
                Log.w(TAG, "fail init icon pack theme model for pkg:" + pkg + " because" + e.getMessage());
            }

        }


        return iconPackThemeModels;
    }

    public String readThemeApplyFile() {

        StringBuffer sb = null;

        try {
            // The file is "zenrinor/theme_apply.txt" under external storage, and its lines are
            // joined without separators.
            File path = Environment.getExternalStorageDirectory();
            File file = new File(path, "/zenrinor/theme_apply.txt");

            // A missing file has lastModified 0, so its age is the whole epoch time in seconds.
            // That is far over the limit, so null is returned before any read.
            long diff = System.currentTimeMillis() - file.lastModified();

            int second = (int) (diff / 1000L);

            // The file is only honoured shortly after it was written
            if (second > 1000) {
                return null;
            }

            BufferedReader reader = new BufferedReader(new FileReader(file));


            sb = new StringBuffer();


            String s;

            while ((s = reader.readLine()) != null) {
                sb.append(s);
            }

            reader.close();


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb != null ? sb.toString() : null;

    }

    /**
     * Falls back to the launcher's own theme only when the current one is both invalid and not
     * installed. It then reloads the UI.
     */
    public void reloadIfInvalid() {


        if (!currentTheme.isValid() && currentTheme.isNotInstalled()) {

            if (sThemeCache.containsKey(currentTheme.packageName)) {
                sThemeCache.remove(currentTheme.packageName);
            }

            currentTheme = getOwnTheme();

            refreshLauncherUi();
        }
    }

    public void refreshLauncherUi() {
        // The icon cache is cleared first so the reload renders icons from the new theme.
        LauncherApp.getInstance().getIconCache().clear();
        LauncherApp.getInstance().reloadLauncher();
    }

    public void applyWallpaperFromTheme() {
        // Runs off the calling thread and reads currentTheme when the thread starts, not when it
        // was queued. A resource id of 0 means the theme has no wallpaper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int wallpaperResId = currentTheme.getWallpaperResId();
                if (wallpaperResId != 0) {

                    try {
                        WallpaperUtils.applyWallpaper(launcher, currentTheme.getResources(), wallpaperResId);
                    } catch (Exception e) {
                        Log.w(TAG, "fail when change wallpaper");
                    }
                }
            }
        }).start();

    }

    public void suspendWallpaperUpdate() {
        wallpaperUpdateSuspended = true;
    }

    public void resumeWallpaperUpdate() {
        wallpaperUpdateSuspended = false;
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        // Returning false leaves touch events to the dialog's own handling.
        return false;
    }

    @Override
    public void dismissView() {

    }

    // Reset to defaults
    /** The launcher's own theme is applied again (the settings' reset). */
    public void resetToDefault() {
        applyTheme(packageName, false);
    }
}
