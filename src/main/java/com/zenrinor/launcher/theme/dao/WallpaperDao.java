/*
 * Keeps wallpaper metadata for the launcher. It holds in-memory lists of favorite and local
 * wallpapers, mirrors them in favorite_wallpaper.json and local_wallpaper.json through FileUtils,
 * and stores their images under external-storage folders. It also keeps a per-key cache of lists
 * fetched online. One instance is built with the application context, and its constructor starts a
 * background thread that loads favorites, imports the themes' built-in wallpapers once and reloads
 * the local list. The methods that read or change favorites and local wallpapers are synchronized
 * on the instance, so a caller waits while that loader runs. Network requests go to a Volley queue
 * and the replies go to the caller's listeners. parseWallpaper turns one server JSON object into a
 * WallpaperBean and stamps its favorite and local-file state from the singleton.
 */
package com.zenrinor.launcher.theme.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.theme.ThemeManager;
import com.zenrinor.launcher.theme.ThemeResourceModel;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.util.FileUtils;
import com.zenrinor.launcher.util.VolleyHelper;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperDao {

    public static final String[] tabNames = new String[]{"latest", "hot", "categories"};

    /**
     * Created on first use by getInstance.
     */
    private static WallpaperDao instance;

    private Context context;

    /**
     * Filled by cacheWallpapers and read by fetchWallpapers. The value type is a raw List.
     */
    private HashMap<String, List> listCache = new HashMap<String, List>();

    /**
     * Indexes every bean of every cached list by id. A later list replaces an earlier bean that
     * has the same id.
     */
    private HashMap<String, WallpaperBean> beanById = new HashMap<String, WallpaperBean>();

    /**
     * Newest first, because addFavorite inserts at index 0. Each change rewrites
     * favorite_wallpaper.json from this list.
     */
    private ArrayList<WallpaperBean> favorites = new ArrayList<WallpaperBean>();

    /**
     * Mirrors local_wallpaper.json, with the newest entry at index 0.
     */
    private ArrayList<WallpaperBean> localWallpapers = new ArrayList<WallpaperBean>();

    private ArrayList<WallpaperBean> themeWallpapers = new ArrayList<WallpaperBean>();

    /**
     * When true, getLocalWallpapers reloads from disk even if the list is filled.
     * loadLocalWallpapers clears it once it yields any entries.
     */
    private boolean forceRefresh = false;

    public WallpaperDao(Context context) {
        this.context = context;
        // loadInitialData is synchronized, so other threads calling synchronized methods here
        // block until the first load finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadInitialData();
            }
        }).start();
    }

    public static WallpaperDao getInstance(Context context) {
        if (instance == null) {
            // The application context is stored so that the long-lived singleton does not keep an
            // activity alive.
            instance = new WallpaperDao(context.getApplicationContext());
        }
        return instance;
    }

    private synchronized void loadInitialData() {
        // getFavorites may have loaded them first.
        if (favorites.isEmpty()) {
            loadFavorites();
        }
        // The theme import runs before the reload. It appends entries through addLocalWallpaper
        // and writes them to local_wallpaper.json, and loadLocalWallpapers then reads them back
        // and replaces the in-memory list.
        loadThemeWallpapers();
        loadLocalWallpapers();
    }

    /**
     * 首次启动时缓存主题自带的壁纸
     */
    private void loadThemeWallpapers() {
        boolean imported = LauncherPreferences.getInstance().isThemeWallpaperImported();
        // The import runs at most once per install, guarded by a stored flag.
        if (imported) {
            return;
        }

        ArrayList<ThemeResourceModel> themes = ThemeManager.getInstance(context).getCommonThemes();
        if (themes != null && themes.size() > 0) {
            for (ThemeResourceModel theme : themes) {
                try {
                    int resId = theme.getWallpaperResId();
                    // Themes without a wallpaper resource are skipped.
                    if (resId > 0) {
                        InputStream inputStream = theme.getResources().openRawResource(resId);
                        WallpaperBean wallpaper = new WallpaperBean();
                        wallpaper.id = theme.getPackageName();
                        wallpaper.title = theme.getTitle();
                        wallpaper.downloadCount = 1257;
                        wallpaper.isThemeWallpaper = true;
                        addLocalWallpaper(inputStream, wallpaper);
                    }
                } catch (Exception ignored) {
                    // A failing theme is only logged, and the remaining themes are still imported.
                    Log.w("WallpaperDao", "Fail get wallpaper for theme:" + theme.getPackageName());
                }
            }
            // The flag is set even if some themes failed. With an empty or null theme list it
            // stays unset, so the import is tried again on the next start.
            LauncherPreferences.getInstance().setThemeWallpaperImported(true);
        }
    }

    /**
     * Every key read here is required: a missing id, title, description, downloads_count, user,
     * license, images or tags field throws JSONException and no bean is returned.
     */
    public static WallpaperBean parseWallpaper(Context context, JSONObject singleW) throws JSONException {
        WallpaperBean wallpaper = new WallpaperBean();
        wallpaper.id = singleW.getString("id");
        Log.d("WallpaperDao", "parseWallpaper: wallpaper id =" + wallpaper.id);
        wallpaper.title = singleW.getString("title");
        String description = singleW.getString("description");
        // A JSON null read through getString comes back as the text "null", so it is mapped to an
        // empty string just like a missing value.
        wallpaper.description = TextUtils.isEmpty(description) || "null".equals(description) ? "" : description;
        wallpaper.downloadCount = singleW.getInt("downloads_count");

        JSONObject authorObj = singleW.getJSONObject("user");
        wallpaper.authorName = authorObj.getString("name");
        wallpaper.authorHomePage = authorObj.getString("homepage");
        String authorDescription = authorObj.getString("description");
        wallpaper.authorDescription = TextUtils.isEmpty(authorDescription) || "null".equals(authorDescription) ? "" : authorDescription;

        JSONObject license = singleW.getJSONObject("license");
        wallpaper.licenseType = license.getString("type");
        wallpaper.licenseLink = license.getString("link");

        JSONArray images = singleW.getJSONArray("images");
        for (int k = 0; k < images.length(); k++) {
            JSONObject image = images.getJSONObject(k);
            String type = image.getString("type");
            String url = image.getString("url");

            // Order matters with the fall-through. With an "image" entry then a "max" entry,
            // maxImage ends up as the max URL. With "max" first, the later "image" overwrites
            // maxImage.
            switch (type) {
                case "image":
                    wallpaper.image = url;
                    // 无 break：image 同时作为 maxImage
                case "max":
                    wallpaper.maxImage = url;
                    break;
                case "preview":
                    wallpaper.previewImage = url;
                    break;
                case "thumbnail":
                    wallpaper.thumbnailImage = url;
                    break;
                default:
                    // Unknown types are logged and otherwise ignored.
                    Log.w("WallpaperDao", "unkown image type:" + type);
            }
        }

        JSONArray tagsArray = singleW.getJSONArray("tags");
        ArrayList<String> tags = new ArrayList<>();
        for (int t = 0; t < tagsArray.length(); t++) {
            JSONObject tag = tagsArray.getJSONObject(t);
            tags.add(tag.getString("tag"));
        }
        wallpaper.tags = tags;
        // This goes through the singleton and may create it. isFavorite and getLocalFilePath are
        // synchronized, so parsing waits while the initial load holds the lock.
        WallpaperDao dao = getInstance(context);
        wallpaper.isFavorite = dao.isFavorite(wallpaper.id);
        wallpaper.localFilePath = dao.getLocalFilePath(wallpaper.id);
        return wallpaper;
    }

    public synchronized List<WallpaperBean> loadFavorites() {
        // Loaded entries are appended to the current list. A missing file (null) adds nothing.
        String json = FileUtils.readTextFile(context, "favorite_wallpaper.json");
        Gson gson = new Gson();
        ArrayList<WallpaperBean> wallpapers = null;
        if (json != null) {
            wallpapers = gson.fromJson(json, new TypeToken<List<WallpaperBean>>() {
            }.getType());
        }
        if (wallpapers != null && wallpapers.size() > 0) {
            favorites.addAll(wallpapers);
        }

        // Restores thumbnail paths by matching each file name without its extension to a favorite
        // id. For example, "abc.jpg" gives "abc". The files are those written by
        // saveFavoriteImage.
        File[] files = FileUtils.listFilesByPrefix(null, "/zenrinor/wallpaper/favorites/");
        if (files != null) {
            for (File file : files) {
                String fileName = file.getName();
                String wallpaperId = fileName.substring(0, fileName.lastIndexOf("."));
                for (WallpaperBean favorite : favorites) {
                    if (favorite.id.equals(wallpaperId)) {
                        favorite.thumbnailLocalPath = file.getPath();
                    }
                }
            }
        }
        return favorites;
    }

    /**
     * With forceRefresh false and a cached key, the cached list is returned synchronously.
     * Otherwise, if a listener is given, a request is queued and null is returned; the data then
     * arrives in the listener. url is the request URL. The forceRefresh parameter,
     * not the field, decides this.
     */
    public List<WallpaperBean> fetchWallpapers(String cacheKey, String url, Response.Listener responseListener, Response.ErrorListener errorListener, boolean forceRefresh) {
        // An empty cacheKey never hits the cache, so every call with one issues a request when a
        // listener is given.
        if (!forceRefresh && !TextUtils.isEmpty(cacheKey) && listCache.containsKey(cacheKey)) {
            return listCache.get(cacheKey);
        }
        if (responseListener != null) {
            RequestQueue mQueue = VolleyHelper.getRequestQueue(context);
            // A null body makes Volley send this as a GET.
            JsonObjectRequest request = new JsonObjectRequest(url, null, responseListener, errorListener);
            mQueue.add(request);
        }
        // Also returned when there is neither a cached list nor a listener, in which case nothing
        // happens.
        return null;
    }

    public void addRequest(int method, JSONObject params, String tag, String url, Response.Listener responseListener, Response.ErrorListener errorListener) {
        RequestQueue mQueue = VolleyHelper.getRequestQueue(context);
        JsonObjectRequest request = new JsonObjectRequest(method, url, params, responseListener, errorListener);
        // The tag lets callers cancel this group of requests through the queue.
        request.setTag(tag);
        mQueue.add(request);
    }

    public synchronized void addFavorite(WallpaperBean wallpaper) {
        // The whole list is serialized on every add, so the file always matches memory.
        favorites.add(0, wallpaper);
        String fav = new Gson().toJson(favorites);
        FileUtils.writeTextFile(context, "favorite_wallpaper.json", fav);
    }

    public void saveFavoriteImage(WallpaperBean wallpaperBean, Bitmap bitmap) {
        // The name must be id + ".jpg" in this folder, because loadFavorites matches files in the
        // same folder by id to restore thumbnailLocalPath.
        FileUtils.saveBitmapToExternal(bitmap, "/zenrinor/wallpaper/favorites/", wallpaperBean.id + ".jpg");
    }

    public synchronized void addLocalWallpaper(InputStream imageStream, WallpaperBean wallpaper) {
        // Null input is ignored.
        if (imageStream == null || wallpaper == null) {
            return;
        }

        // An id already present ends the call without copying the image, so a second import of the
        // same wallpaper does nothing.
        for (WallpaperBean localWallpaper : localWallpapers) {
            if (localWallpaper.id.equals(wallpaper.id)) {
                return;
            }
        }
        localWallpapers.add(0, wallpaper);
        // The JSON is written before the copy, so the stored entry has no localFilePath.
        // loadLocalWallpapers recovers the path by scanning the folder.
        String fav = new Gson().toJson(localWallpapers);
        FileUtils.writeTextFile(context, "local_wallpaper.json", fav);
        String fullPath = FileUtils.copyStreamToDir(imageStream, Environment.getExternalStorageDirectory().getPath() + "/zenrinor/wallpaper/local/", wallpaper.id + ".jpg");
        // A failed copy leaves the bean without a path.
        if (fullPath != null) {
            wallpaper.localFilePath = fullPath;
        }
    }

    public void cacheWallpapers(String cacheKey, List<WallpaperBean> data) {
        // With an empty key the data is dropped entirely, including from beanById.
        if (!TextUtils.isEmpty(cacheKey)) {
            listCache.put(cacheKey, data);
            for (WallpaperBean wallpaper : data) {
                beanById.put(wallpaper.id, wallpaper);
            }
        }
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public synchronized boolean isFavorite(String wallpaperId) {
        for (WallpaperBean favorite : favorites) {
            if (favorite.id.equals(wallpaperId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null both for an unknown id and for an entry whose file path was never set.
     */
    public synchronized String getLocalFilePath(String wallpaperId) {
        for (WallpaperBean wallpaper : localWallpapers) {
            if (wallpaper.id.equals(wallpaperId)) {
                return wallpaper.localFilePath;
            }
        }
        return null;
    }

    public synchronized List<WallpaperBean> loadLocalWallpapers() {
        String json = FileUtils.readTextFile(context, "local_wallpaper.json");
        Gson gson = new Gson();
        ArrayList<WallpaperBean> wallpapers = null;
        if (!TextUtils.isEmpty(json)) {
            wallpapers = gson.fromJson(json, new TypeToken<List<WallpaperBean>>() {
            }.getType());
        }
        HashMap<String, WallpaperBean> themeWallpaperHashMap = new HashMap<>();
        HashMap<String, ThemeResourceModel> themeHashMap = new HashMap<>();
        ArrayList<ThemeResourceModel> themes = ThemeManager.getInstance(context).getCommonThemes();
        // Installed themes are indexed by package name, which is the id given to theme wallpapers.
        for (ThemeResourceModel themeResourceModel : themes) {
            themeHashMap.put(themeResourceModel.getPackageName(), themeResourceModel);
        }
        if (wallpapers != null) {
            // The loop walks backwards, so removing the current item does not shift entries that
            // have not yet been visited.
            for (int i = wallpapers.size() - 1; i > -1; i--) {
                WallpaperBean wallpaperBean = wallpapers.get(i);
                if (wallpaperBean.isThemeWallpaper) {
                    ThemeResourceModel theme = themeHashMap.get(wallpaperBean.id);
                    // The theme is gone, so its wallpaper is removed from the local list, from
                    // favorites and from this working copy, and its image files are deleted.
                    if (theme == null) {
                        removeLocalWallpaper(wallpaperBean);
                        removeFavorite(wallpaperBean);
                        wallpapers.remove(wallpaperBean);
                    } else {
                        themeWallpaperHashMap.put(wallpaperBean.id, wallpaperBean);
                    }
                }
            }
        }

        if (wallpapers != null && wallpapers.size() > 0) {
            // Memory is replaced only when the file gave entries, so a missing or empty file keeps
            // the current list.
            localWallpapers.clear();
            localWallpapers.addAll(wallpapers);
        }
        // Installed themes with no entry get their wallpaper imported. For example, a file holding
        // user wallpaper U and a wallpaper for removed theme T, plus installed theme A with no
        // entry, ends as [A, U].
        for (ThemeResourceModel theme : themes) {
            WallpaperBean wallpaperBean = themeWallpaperHashMap.get(theme.getPackageName());
            if (wallpaperBean == null) {
                try {
                    WallpaperBean wallpaper = new WallpaperBean();
                    int resId = theme.getWallpaperResId();
                    InputStream inputStream = theme.getResources().openRawResource(resId);
                    wallpaper.id = theme.getPackageName();
                    wallpaper.title = theme.getTitle();
                    wallpaper.isThemeWallpaper = true;
                    wallpaper.downloadCount = 1000;
                    // addLocalWallpaper puts the bean into localWallpapers. It is also added to
                    // the working copy so that the replacement below keeps it. When the file gave
                    // nothing, the bean exists only through addLocalWallpaper.
                    addLocalWallpaper(inputStream, wallpaper);
                    if (wallpapers != null) {
                        wallpapers.add(0, wallpaper);
                    }
                } catch (Exception e) {
                    // A theme whose resource cannot be opened is skipped.
                    continue;
                }
            }
        }

        if (wallpapers != null && wallpapers.size() > 0) {
            localWallpapers.clear();
            localWallpapers.addAll(wallpapers);
        }

        // Restores localFilePath, which the stored JSON lacks, by matching file names in the local
        // folder to ids.
        File[] files = FileUtils.listFilesByPrefix(null, "/zenrinor/wallpaper/local/");
        if (files != null) {
            for (File file : files) {
                String fileName = file.getName();
                String wallpaperId = fileName.substring(0, fileName.lastIndexOf("."));
                for (WallpaperBean localWallpaper : localWallpapers) {
                    if (localWallpaper.id.equals(wallpaperId)) {
                        localWallpaper.localFilePath = file.getPath();
                    }
                }
            }
        }
        // An empty result leaves forceRefresh set, so the next getLocalWallpapers reloads again.
        if (localWallpapers.size() > 0) {
            forceRefresh = false;
        }
        return localWallpapers;
    }

    public synchronized void removeFavorite(WallpaperBean wallpaperBean) {
        boolean removed = false;
        // Only the first match found from the end is removed. The file is rewritten only if
        // something was removed.
        for (int i = favorites.size() - 1; i >= 0; i--) {
            WallpaperBean wallpaper = favorites.get(i);
            if (wallpaper.id.equals(wallpaperBean.id)) {
                removed = true;
                favorites.remove(i);
                break;
            }
        }
        if (removed) {
            String fav = new Gson().toJson(favorites);
            FileUtils.writeTextFile(context, "favorite_wallpaper.json", fav);
        }
        // The thumbnail path comes from the bean passed in, so the file is deleted even when no
        // stored favorite matched.
        if (!TextUtils.isEmpty(wallpaperBean.thumbnailLocalPath)) {
            File file = new File(wallpaperBean.thumbnailLocalPath);
            file.delete();
        }
    }

    public synchronized List<WallpaperBean> getFavorites() {
        // An empty list triggers a disk load, so the first caller may read the file.
        if (favorites != null && favorites.size() > 0) {
            return favorites;
        } else {
            return loadFavorites();
        }
    }

    public synchronized void removeLocalWallpaper(WallpaperBean wallpaperBean) {
        boolean removed = false;
        for (int i = localWallpapers.size() - 1; i >= 0; i--) {
            WallpaperBean wallpaper = localWallpapers.get(i);
            if (wallpaper.id.equals(wallpaperBean.id)) {
                removed = true;
                Log.d("WallpaperDao", "remove local ic_wallpaper:" + wallpaperBean.id);
                localWallpapers.remove(i);
                break;
            }
        }
        if (removed) {
            String local = new Gson().toJson(localWallpapers);
            FileUtils.writeTextFile(context, "local_wallpaper.json", local);
        }
        // As with favorites, the image file named by the passed bean is deleted whether or not an
        // entry matched.
        if (!TextUtils.isEmpty(wallpaperBean.localFilePath)) {
            File file = new File(wallpaperBean.localFilePath);
            file.delete();
        }
    }

    public boolean fileExists(String path) {

        // Null and empty paths count as not existing.
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File file = new File(path);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    public synchronized List<WallpaperBean> getLocalWallpapers() {
        // The cached list is returned unless it is empty or a refresh was requested.
        if (localWallpapers != null && localWallpapers.size() > 0 && !forceRefresh) {
            return localWallpapers;
        } else {
            return loadLocalWallpapers();
        }
    }

    public ArrayList<WallpaperBean> getThemeWallpapers() {
        // Returns the live list itself.
        return themeWallpapers;
    }

}
