/*
 * Serves a resource-based theme. initialize resolves the theme's Resources from the host app, an
 * installed package or a stored theme file, and fails if none is found. It then builds the
 * component-to-drawable map from the theme's theme_app_icons XML and caches a preview. Icon
 * lookups go from a flattened ComponentName through iconResourceMap to a drawable id, then to
 * getDrawableById. Name lookups can fall back to the host app's own drawables. Scale values are
 * read as theme strings and clamped to fixed ranges, and preview ids are gathered lazily from
 * numbered drawables.
 */
package com.zenrinor.launcher.theme;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zenrinor.launcher.LauncherUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ThemeResourceModel extends ThemeModel implements Serializable {
    private static String LAUNCHER_PACKAGE_NAME = "com.zenrinor.launcher";

    public ThemeResourceModel(Context context, String packageName, String themeName) throws Exception {
        super(context, packageName, themeName);
        initialize();
    }

    @Override
    public int getIconResId(ComponentName componentName) {
        // -1 signals an unmapped component; getComponentDrawable treats any negative value as
        // absent.
        int resId = -1;
        if(iconResourceMap.containsKey(componentName.flattenToString())){
            resId = iconResourceMap.get(componentName.flattenToString());
        }
        return resId;
    }

    @Override
    public int getResourceId(String name, String type){
        // Searches the theme package, not the host app; getIdentifier returns 0 when the name is
        // not found.
        return resources.getIdentifier(name, type, packageName);
    }

    @Override
    public Drawable getDrawableById(int drawableId){
        // Ids of 0 or below, from failed lookups or the -1 sentinel, yield null instead of
        // throwing.
        if(drawableId > 0){
           return resources.getDrawable(drawableId);
        }
        return null;
    }

    @Override
    public Drawable getScaledDrawable(int drawableId, int maxWidth, int maxHeight) {
        int reqWidth = 0;
        int reqHeight = 0;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes only the bounds, so the image's dimensions are read without allocating its
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, drawableId, options);

            reqWidth = maxWidth;
            reqHeight = maxHeight;
            // When one limit is 0, the other is derived from the aspect ratio: a 200x100 image
            // with maxWidth 0 and maxHeight 50 gets reqWidth (200/100)*50 = 100; if both are 0,
            // both stay 0.
            if (reqWidth == 0 && reqHeight != 0) {
                reqWidth = (int) (((float) options.outWidth / options.outHeight) * reqHeight);
            }
            if (reqHeight == 0 && reqWidth != 0) {
                reqHeight = (int) (((float) options.outHeight / options.outWidth) * reqWidth);
            }
            Bitmap bmp = LauncherUtils.decodeScaledBitmap(resources, drawableId, reqWidth, reqHeight);
            Drawable drawable = new BitmapDrawable(resources, bmp);
            return drawable;
        } catch (Exception e) {
            Log.d("OurThemeModel", "Fail call getDrawable func:"+e.getMessage());
        }
        return null;
    }

    @Override
    public Drawable getDrawableByName(String drawableName, boolean considerApp) {
        int resId = findResourceId(drawableName, "drawable");
        Drawable drawable = getDrawableById(resId);
        // The host app's drawable of the same name is tried only when the caller asks for it and
        // the theme lacks one.
        if(considerApp && drawable == null){
            drawable = getAppDrawable(drawableName);
        }
        return drawable;
    }

    @Override
    public Drawable getComponentDrawable(ComponentName componentName) {
        int resId = getIconResId(componentName);
        if(resId < 0){
            return null;
        }
        return getDrawableById(resId);
    }

    @Override
    public Drawable getAppDrawable(String resName) {
        // Looks in the host app's own package, which lets a theme fall back to built-in images.
        int resId = getLocalResourceId(resName, "drawable");
        if(resId > 0){
            return context.getResources().getDrawable(resId);
        } else{
            return null;
        }
    }

    @Override
    public void loadIconMap() {
        // A fresh map on every call, so reload drops entries from the previous load; a theme
        // without theme_app_icons ends with an empty map.
        iconResourceMap = new HashMap<String, Integer>();
        int resId = resources.getIdentifier("theme_app_icons", "xml", packageName);
        if(resId == 0){
            return ;
        }
        XmlResourceParser parser = null;
        try {
            parser = resources.getXml(resId);
            for (int eventType = parser.getEventType();
                    eventType != XmlResourceParser.END_DOCUMENT;
                    eventType = parser.next()) {

                // Every item records its drawable name with a .png suffix, but only names that
                // resolve to a theme drawable enter iconResourceMap.
                if (eventType == XmlResourceParser.START_TAG && "item".equals(parser.getName())) {
                    String componentName = parser.getAttributeValue(null, "component");
                    String drawableName = parser.getAttributeValue(null, "drawable");
                    int drawIconId = getResourceId(drawableName, "drawable");
                    drawableNames.put(componentName, drawableName+".png");
                    if(drawIconId > 0){
                        iconResourceMap.put(componentName, drawIconId);
                    }
                }

            }
        } catch (Exception e) {
           // A parse failure keeps any entries added before it, so the map may be partial.
           e.printStackTrace();
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    @Override
    public int getLocalResourceId(String name, String type){
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    @Override
    public void reload() throws Exception {
        // initialize then reassigns resources and rebuilds the icon map from scratch.
        themeContext = null;
        initialize();
    }

    @Override
    public void initialize() throws Exception {
        if(packageName.equals(context.getPackageName())){
            themeContext = context;
            resources = themeContext.getResources();
        } else {
            PackageInfo info = LauncherUtils.getPackageInfo(context, getPackageName());
            if(info != null){
                versionCode = info.versionCode;
                resources = ThemeFileUtils.loadResources(context, info.applicationInfo);
            } else if(ThemeFileUtils.hasTheme(context, getPackageName(), "theme_type_common")){
                fromThemeFile = true;
                resources = ThemeFileUtils.loadThemeResources(context, packageName, "theme_type_common");
            }
            setupResources();
        }
        // Every lookup below depends on resources, so construction fails here rather than at first
        // use.
        if(resources == null){
            throw new Exception("init OurThemeModel by failed: "+packageName);
        }
        loadIconMap();
        cachePreview();
    }

    @Override
    public float getIconScale() {
        float ret = 1.0f;
        String scaleStr = getThemeValue("theme_scale");
        if (scaleStr != null) {
            try {
                float specScale = Float.parseFloat(scaleStr);
                // Accepted only inside (0, 1): "0.9" gives 0.9, while "1" or unparsable text keeps
                // 1.0.
                if (specScale > 0.0f && specScale < 1.0f) {
                    ret = specScale;
                }
            } catch (Exception ex) {

            }
        }
        return ret;
    }

    @Override
    public float getFolderBackgroundScale() {
        float ret = 0.9f;
        String scaleStr = getThemeValue("theme_folder_background_scale");
        float maxScale = 0.9f;
        if (scaleStr != null) {
            try {
                float specScale = Float.parseFloat(scaleStr);
                // Values must be below 0.9 as well as above 0: "0.8" gives 0.8, while "0.95" keeps
                // 0.9.
                if (specScale > 0.0f && specScale < maxScale) {
                    ret = specScale;
                }
            } catch (Exception ex) {

            }
        }
        return ret;
    }

    @Override
    public int getWallpaperResId() {
        return findResourceId("wallpaper_1", "drawable");
    }

    @Override
    public Context getContext(){
        // initialize assigns themeContext directly only when the theme is the host app's own
        // package.
        return themeContext;
    }

    @Override
    public Resources getResources(){
        return resources;
    }

    @Override
    public boolean isNotInstalled() {
        PackageInfo packageInfo = null;
        try {
            // Queries getThemePackageName rather than packageName; a NameNotFoundException counts
            // as not installed.
            packageInfo = context.getPackageManager().getPackageInfo(getThemePackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return true;
        }
        if(packageInfo == null){
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getPackageName(){
        return packageName;
    }

    public ArrayList<Integer> getPreviewIds() {
        // Built once from theme_preview_1 through theme_preview_5, skipping missing ones; a list
        // that is already set is returned as is, even if empty.
        if(previewIds == null){
            previewIds = new ArrayList<Integer>();
            for (int i=1; i<=5; i++){
                int resId = findResourceId("theme_preview_"+i, "drawable");
                if(resId > 0){
                    previewIds.add(resId);
                }
            }
        }
        return previewIds;
    }

}
