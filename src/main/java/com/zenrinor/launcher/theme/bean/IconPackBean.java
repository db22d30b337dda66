/*
 * Serializable data holder for one icon pack, covering store details, local thumbnail path and
 * icon artwork lists; IconPackDao fills it from installed theme models or from Gson-parsed
 * favorites, and toString summarises it for logging.
 */
package com.zenrinor.launcher.theme.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class IconPackBean implements Serializable {
    public String pkgName;
    public String version;
    public String versionName;// version name
    public String title;
    public String themeName;
    public HashMap<String, Integer> customIconResourceMap = new HashMap<>();
    public String author;// theme author
    public String size;// theme size
    public String downloadNum;// download num
    public String summary;
    public String themeInfo;
    public String logo;
    public String img;
    public String previewType;
    /**
     * Starts as an empty list, and IconPackDao.setThumbnails only replaces it while it is null or
     * empty.
     */
    public ArrayList<String> thumbnails = new ArrayList<>();
    public boolean isFavorite;
    public String iconMask;
    public String thumbnailLocalPath;
    public String zipUrl;
    public String gpUrl;
    public String factorStr;

    public ArrayList<String> iconBacks = new ArrayList<>();
    public String iconUpon;
    public ArrayList<Integer> themePreviews = new ArrayList<>();


    @Override
    public String toString() {
        // Prints only the sizes of iconBacks and themePreviews, so both lists must be non-null
        // here or the call throws.
        return "IconPackBean: pkgName:" + pkgName + " version:" + version + " versionName:" + versionName + " themeName:"
                + themeName + " themeInfo:" + themeInfo + " iconBack:" + iconBacks.size() + " iconMask:" + iconMask
                + " iconUpon:" + iconUpon + " themePreview size:" + themePreviews.size();
    }
}
