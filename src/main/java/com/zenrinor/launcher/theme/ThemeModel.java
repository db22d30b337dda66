package com.zenrinor.launcher.theme;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.zenrinor.launcher.LauncherConfig;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.theme.ad.AssetDrawableLoader;
import com.zenrinor.launcher.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base class for theme models.
 */
public abstract class ThemeModel implements Serializable {
    public String packageName;
    String appNameDesc;
    Context context;

    String title;
    int versionCode;
    boolean initialized = false;
    Resources resources;

    Context themeContext;
    /**
     * Keys are ComponentName.flattenToString() values and values are drawable ids in the theme
     * package. getIconResId builds its key the same way.
     */
    HashMap<String, Integer> iconResourceMap = new HashMap<String, Integer>();
    /**
     * Keyed like iconResourceMap. Values are asset paths handed to AssetDrawableLoader.
     */
    HashMap<String, String> drawableNames = new HashMap<String, String>();

    ArrayList<Integer> previewIds = null;
    Integer defaultIndex = 0;
    String previewPath = null;
    String themeType = null;
    /** Loaded from a theme file in ThemeDirs rather than from an installed package. */
    boolean fromThemeFile = false;

    /**
     * Create a ThemeModel instance
     *
     * @param context  the launcher context
     * @param pkg      the theme package
     * @param themeType the kind of theme
     */
    public ThemeModel(Context context, String pkg, String themeType) {
        this.context = context;
        this.packageName = pkg;
        this.themeType = themeType;
    }

    /**
     * Returns 1 when the package cannot be found or the lookup fails, so in needsReload a missing
     * package compares as version 1.
     */
    private int readPackageVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(getThemePackageName(), PackageManager.GET_META_DATA);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Get the icon index (in theme's resources) of the app with ComponentName
     *
     * @param cn The ComponentName of the app
     * @return the resource index
     */
    public int getIconResId(ComponentName cn) {
        // Returns -1 when the theme maps no icon for this component; getComponentDrawable checks
        // for a negative value.
        if (iconResourceMap.containsKey(cn.flattenToString())) {
            return iconResourceMap.get(cn.flattenToString());
        } else {
            return -1;
        }
    }

    /**
     * Get the resource id of the resource name
     *
     * @param name the resource name
     * @param type the type of resource
     * @return the resource id in theme package
     */
    public int getResourceId(String name, String type) {
        // getIdentifier returns 0 when the name is not found. This uses the packageName field
        // directly, while findResourceId goes through getPackageName().
        return resources.getIdentifier(name, type, packageName);
    }

    /**
     * Load the theme.
     */
    abstract void loadIconMap();

    /**
     * Load the theme's resources and icons; throws when neither the package nor a theme file
     * can be loaded.
     */
    public abstract void initialize() throws Exception;

    /**
     * After the resources of another package are loaded: the theme's own context (for its assets),
     * when it is installed.
     */
    void setupResources() {
        try {
            themeContext = context.createPackageContext(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            themeContext = null;
        }
    }

    /** The theme to go back to when a switch away from this one is cancelled. */
    public String getRevertPackage() {
        return getPackageName();
    }

    /** Whether the icon map is loaded; a resource theme loads it when built. */
    public boolean isLoaded() {
        return true;
    }

    /**
     * Release the theme context.
     *
     * @throws Exception
     */
    public void release() throws Exception {
        // Only themeContext is dropped. Resources and the maps stay, so id lookups keep working,
        // but getContext() returns null from now on.
        themeContext = null;
    }

    /**
     * Reset the theme; does nothing by default.
     *
     * @throws Exception
     */
    public void reload() throws Exception {
    }

    /**
     * Get drawable by resource id;
     *
     * @param id the resource id
     * @return the drawable of the id
     */
    public Drawable getDrawableById(int id) {
        // A missing name gives 0 and an unmapped icon gives -1. Both return null here instead of
        // reaching getDrawable.
        if (id > 0) {
            return resources.getDrawable(id);
        } else {
            return null;
        }
    }

    /**
     * Decode a drawable at the given size; a zero dimension is derived from the other one keeping the aspect ratio.
     */
    public Drawable getScaledDrawable(int id, int newWidth, int newHeight) {
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, id, opt);
            // For example, a 200x100 resource asked for at width 0 and height 50 gets width 100.
            // When both are 0, they reach decodeScaledResource unchanged.
            if (newWidth == 0 && newHeight != 0) {
                newWidth = (int)(newHeight * ((float)opt.outWidth / opt.outHeight));
            }
            if (newHeight == 0 && newWidth != 0) {
                newHeight = (int)(newWidth * ((float)opt.outHeight / opt.outWidth));
            }
            Bitmap bitmap = LauncherUtils.decodeScaledBitmap(resources, id, newWidth, newHeight);
            Drawable drawable = new BitmapDrawable(resources, bitmap);
            return drawable;
        } catch (Exception e) {
            Log.d("BaseThemeModel", "Fail call getDrawable func:" + e.getMessage());
        }
        return null;
    }

    /**
     * Get the drawable in theme package, load from the app if not found
     *
     * @param name           the resource name
     * @param fallbackSystem weather load from app's package if not found in theme
     * @return the drawable
     */
    public Drawable getDrawableByName(String name, boolean fallbackSystem) {
        Drawable shadow = getDrawableById(findResourceId(name, "drawable"));
        if (fallbackSystem && shadow == null) {
            shadow = getAppDrawable(name);
        }
        return shadow;
    }

    /**
     * Get the string of resource name `name`
     *
     * @param name the resource name
     * @return the string of name
     */
    public String getThemeValue(String name) {
        int id = resources.getIdentifier(name, "string", getPackageName());
        if (id != 0) {
            return resources.getString(id);
        }
        return null;
    }

    /**
     * Is the theme need to reload
     *
     * @return boolean flags weather the theme should reload
     */
    public boolean needsReload() {
        Log.d("needReload", String.format("apply theme, old verions:%d, new version:%d", versionCode, readPackageVersion()));
        // Common themes never reload, whatever their version.
        if (isCommonTheme()) {
            return false;
        }
        // Reload when the installed versionCode differs from the stored version.
        return readPackageVersion() != versionCode;
    }

    /**
     * Get the id of drawable in theme resources;
     *
     * @param name the resource name;
     * @return the resource id
     */
    public int findResourceId(String name, String type) {
        return resources.getIdentifier(name, type, getPackageName());
    }

    /**
     * Get drawable for the specific component
     *
     * @param cn The component to get the icon
     * @return The theme's drawable, or null if the theme defines none
     */
    public Drawable getComponentDrawable(ComponentName cn) {
        int iconIndex = getIconResId(cn);
        if (iconIndex < 0) {
            return null;
        }
        return getDrawableById(iconIndex);
    }

    /**
     * Get the drawable with this name from the app's own resources
     *
     * @param appDrawableName Drawable name of this app in theme project
     * @return the drawable, or null if not found
     */
    public Drawable getAppDrawable(String appDrawableName) {
        Drawable ret = null;
        // Looks in the launcher's own package, not the theme's. That is the fallback used by
        // getDrawableByName.
        int resId = getLocalResourceId(appDrawableName, "drawable");
        if (resId > 0) {
            ret = context.getResources().getDrawable(resId);
        }
        return ret;
    }

    public int getLocalResourceId(String resourceName, String type) {
        return context.getResources().getIdentifier(resourceName, type, context.getPackageName());
    }

    public Drawable getCustomIconDrawable(ComponentName cn) {
        if (drawableNames.containsKey(cn.flattenToString())) {
            String path = drawableNames.get(cn.flattenToString());
            Log.d("BaseThemeModel", "getCustomIconDrawableFromAssets: " + path);
            // Uses themeContext, which is null after release().
            return AssetDrawableLoader.loadEncryptedDrawable(getContext(), path);
        }

        return null;
    }

    /**
     * Writes the font as "<package>.ttf" in fontDir, the name getFontName checks. getFontName
     * returns null until this has run.
     */
    public void copyFontFile() {
        if (resources != null) {
            int id = resources.getIdentifier("theme_font", "raw", getPackageName());
            if (id > 0){
                FileUtils.copyStreamToDir(resources.openRawResource(id), LauncherConfig.ThemeDirs.fontDir, getPackageName() + ".ttf");
            }
        }
    }

    public String getFontName() {
        String fontPath = LauncherConfig.ThemeDirs.fontDir + getPackageName() + ".ttf";
        File fontFile = new File(fontPath);
        if (fontFile.exists()) {
            return fontPath;
        }
        return null;
    }

    /**
     * Copy the theme's preview image to a file and remember its path.
     */
    protected boolean cachePreview() {
        // Cached after the first successful copy. Later calls do not check that the file still
        // exists.
        if (previewPath != null) {
            return true;
        }

        String path = LauncherConfig.ThemeDirs.THEME_PREVIEWS_DIR;

        int resId = 0;
        // "our_theme" themes use theme_cover, falling back to theme_preview_1, and write to
        // previewDir. Other themes use the first preview id and write to wallpaperDir. With
        // neither, resId stays 0 and false is returned.
        if ("our_theme".equals(themeType)) {
            resId = findResourceId("theme_cover", "drawable");
            if (resId <= 0) {
                resId = findResourceId("theme_preview_1", "drawable");
            }
        } else if (previewIds != null && previewIds.size() > 0) {
            path = LauncherConfig.ThemeDirs.wallpaperDir;
            resId = previewIds.get(0);
        }
        if (resId > 0) {
            InputStream in = resources.openRawResource(resId);
            FileOutputStream fos = null;

            try {
                byte[] buffer = new byte[1024];
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Named "<package>_preview" and overwritten on every copy.
                File file = new File(dir, getPackageName() + "_" + "preview");
                fos = new FileOutputStream(file);
                int read;
                while ((read = in.read(buffer)) != -1) {
                    fos.write(buffer, 0, read);
                }
                // Set only after the whole copy succeeds, so a failure leaves previewPath null and
                // the next getThumbnailPath tries again.
                this.previewPath = file.getPath();
                return true;
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    public String getTitle() {
        // Cached only when found. A missing string gives null, so it is looked up again on the
        // next call.
        if (title == null) {
            // The launcher's own theme keeps its title under theme_title
            title = getThemeValue(packageName.equals(context.getPackageName()) ? "theme_title" : "title");
        }
        return title;
    }

    public String getSummary() {
        if (appNameDesc == null) {
            appNameDesc = getThemeValue("app_name_des");
        }
        return appNameDesc;
    }

    public boolean isEncrypted() {
        String encrypted = getThemeValue("res_encrypt");
        // Encrypted when res_encrypt exists and is anything other than empty or "0", for example
        // "1".
        return !TextUtils.isEmpty(encrypted) && !"0".equals(encrypted);
    }

    public float getIconScale() {
        String scaleText = getThemeValue("theme_scale");
        float scale = 1.0f;
        if (scaleText != null) {
            try {
                float parsed = Float.parseFloat(scaleText);
                // Only values strictly between 0 and 1 are accepted. "0", "1.5" or unparsable text
                // keep 1.0.
                if (parsed > 0 && parsed < 1) {
                    scale = parsed;
                }
            } catch (Exception e) {
            }
        }
        return scale;
    }

    public float getFolderBackgroundScale() {
        String scale = getThemeValue("theme_folder_background_scale");
        float folderScale = 0.9f;
        if (scale != null) {
            try {
                float parsed = Float.parseFloat(scale);
                // Only values strictly between 0 and 0.9 are accepted; the default 0.9 is also the
                // upper bound.
                if (parsed > 0 && parsed < 0.9f) {
                    folderScale = parsed;
                }
            } catch (Exception e) {
            }
        }
        return folderScale;
    }

    public boolean isValid() {
        return true;
    }

    public int getWallpaperResId() {
        int defaultId = findResourceId("wallpaper_1", "drawable");
        return defaultId;
    }

    /**
     * Version and installed checks use this rather than getPackageName().
     */
    public String getThemePackageName() {
        return getPackageName();
    }

    public String getPackageName() {
        return packageName;
    }

    public Context getContext() {
        return themeContext;
    }

    public Resources getResources() {
        return resources;
    }

    public boolean isCommonTheme () {
        return ThemeFileUtils.hasTheme(context, getPackageName(), "theme_type_common");
    }

    public String getThumbnailPath() {
        if (previewPath == null) {
            cachePreview();
        }
        return previewPath;
    }

    public boolean isNotInstalled() {
        PackageInfo packageInfo;
        try
        {
            // Flags are 0 because only existence matters here.
            packageInfo = context.getPackageManager().getPackageInfo(getThemePackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return true;
        }
        return packageInfo == null;
    }
}
