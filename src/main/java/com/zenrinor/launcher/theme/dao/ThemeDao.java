/*
 * Process-wide store of theme data that works like IconPackDao. Favorites are kept newest-first in
 * memory, saved to a JSON file and matched to JPEG thumbnails by package name. Installed themes
 * are rebuilt from ThemeManager's common themes. Store lists are fetched through Volley and cached
 * by tag and package. Construction reads favorites before installed themes so isFavorite is set
 * correctly, and addInstalledTheme asks ThemeManager for the new theme's thumbnail path.
 */
package com.zenrinor.launcher.theme.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.theme.ThemeManager;
import com.zenrinor.launcher.theme.ThemeResourceModel;
import com.zenrinor.launcher.theme.bean.ThemeBean;
import com.zenrinor.launcher.util.FileUtils;
import com.zenrinor.launcher.util.VolleyHelper;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ThemeDao {
    /**
     * Tag strings offered to callers; fetchThemes itself sends whatever tag it receives.
     */
    public static final String[] tags = {"latest", "hot", "categories"};

    private static ThemeDao instance;
    private Context context;
    /**
     * ThemeManager taken once at construction; addInstalledTheme uses it to load theme models.
     */
    private ThemeManager store;
    private ArrayList<ThemeBean> favorites = new ArrayList<>();
    private ArrayList<ThemeBean> installedThemes = new ArrayList<>();
    private ArrayList<ThemeBean> cachedThemes = new ArrayList<>();
    /**
     * When true, the next getInstalledThemes call rebuilds the list; it is cleared only by a
     * rebuild that finds themes.
     */
    private boolean needsRefresh = false;
    private HashMap<String, List<ThemeBean>> themesByTag = new HashMap<>();
    private HashMap<String, ThemeBean> themesByPkg = new HashMap<>();

    private ThemeDao(Context context) {
        this.context = context;
        store = LauncherApp.getInstance(context).getThemeManager();
        loadData();
    }

    public static ThemeDao getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context so the singleton does not hold the caller's Activity.
            instance = new ThemeDao(context.getApplicationContext());
        }
        return instance;
    }

    private void loadData() {
        // Favorites are read first because loadInstalledThemes checks each theme against them.
        loadFavorites();
        getInstalledThemes();
    }

    public List<ThemeBean> loadFavorites() {
        String favoritesJson = FileUtils.readTextFile(context, "favorite_theme.json");
        // Appends without clearing, so calling this again duplicates every entry; getFavorites
        // only calls it while the list is empty.
        List<ThemeBean> favList = new Gson().fromJson(favoritesJson, new TypeToken<List<ThemeBean>>() {
        }.getType());
        if (favList != null && favList.size() > 0) {
            favorites.addAll(favList);
        }

        File[] files = FileUtils.listFilesByPrefix(null, "/shellhome/theme/favorites/");
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                // The name must contain a dot; the text before the last dot is compared with
                // pkgName, e.g. com.y.theme.jpg matches com.y.theme.
                name = name.substring(0, name.lastIndexOf("."));
                for (ThemeBean theme : favorites) {
                    if (name.equals(theme.pkgName)) {
                        theme.thumbnailLocalPath = file.getPath();
                    }
                }
            }
        }

        return favorites;
    }

    public List<ThemeBean> fetchThemes(String tag, Response.Listener<JSONObject> listener,
                                          Response.ErrorListener errorListener, boolean forceRefresh) {
        // A cache hit needs a non-empty tag, a stored entry and no forced refresh. Any other case
        // queues a request and returns null, and the data comes back through listener.
        if (!TextUtils.isEmpty(tag) && themesByTag.containsKey(tag) && !forceRefresh)
            return themesByTag.get(tag);

        if (listener != null) {
            RequestQueue requestQueue = VolleyHelper.getRequestQueue(context);
            String lang = context.getResources().getConfiguration().locale.getLanguage();
            HashMap<String, Object> params = new HashMap<>();
            // Unlike the icon pack request, the tag is sent to the server along with language and
            // the 30-item first page.
            params.put("tag", tag);
            params.put("language", lang);
            params.put("startIndex", 0);
            params.put("pageNum", 30);
            JSONObject jsonRequest = new JSONObject(params);
            requestQueue.add(new JsonObjectRequest("http://api.shellhome.example:3001/themes/v2/", jsonRequest, listener,
                    errorListener));
        }

        return null;
    }

    /**
     * Lets the caller choose the HTTP method. The request is tagged so that
     * RequestQueue.cancelAll(tag) can cancel all requests for one tag.
     */
    public void requestThemeJson(int method, String tag, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        RequestQueue requestQueue = VolleyHelper.getRequestQueue(context);
        JsonObjectRequest request = new JsonObjectRequest(method, url, jsonRequest, listener,
                errorListener);
        request.setTag(tag);
        requestQueue.add(request);
    }

    public void addFavorite(ThemeBean theme) {
        // No duplicate check, so the same theme can be stored twice; the whole list is then
        // written.
        favorites.add(0, theme);
        Log.d("ThemeDao", "add favorite theme:" + theme.pkgName);
        try {
            String json = new Gson().toJson(favorites);
            FileUtils.writeTextFile(context, "favorite_theme.json", json);
        } catch (Exception e) {
            Log.d("ThemeDao", "Fail add theme favorite:" + theme.pkgName);
        }
    }

    public void saveThumbnail(ThemeBean theme, Bitmap btp) {
        // Stored as pkgName.jpg so loadFavorites can match the file to its favorite.
        FileUtils.saveBitmapToExternal(btp, "/shellhome/theme/favorites/", theme.pkgName + ".jpg");
    }

    public void removeFavorite(ThemeBean theme, boolean removeThumbnail) {
        boolean removed = false;
        // Removes only the last matching entry, and rewrites the file only when a match was found.
        for (int i = favorites.size() - 1; i >= 0; i--) {
            if (theme.pkgName.equals(favorites.get(i).pkgName)) {
                removed = true;
                Log.d("ThemeDao", "remove favorite theme:" + theme.pkgName);
                favorites.remove(i);
                break;
            }
        }
        if (removed) {
            String json = new Gson().toJson(favorites);
            FileUtils.writeTextFile(context, "favorite_theme.json", json);
        }
        // The thumbnail is deleted whenever the flag is set and the bean has a path, whether or
        // not it was a favorite.
        if (!TextUtils.isEmpty(theme.thumbnailLocalPath) && removeThumbnail) {
            File file = new File(theme.thumbnailLocalPath);
            file.delete();
        }
    }

    public void cacheThemes(String tag, List<ThemeBean> themeList) {
        // An empty tag is ignored. For a repeated package, the bean from the latest call replaces
        // the earlier one.
        if (!TextUtils.isEmpty(tag)) {
            themesByTag.put(tag, themeList);
            for (ThemeBean bean : themeList) {
                themesByPkg.put(bean.pkgName, bean);
            }
        }
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    /**
     * pkg must be non-null; the check is a linear scan over favorites.
     */
    public boolean isFavorite(String pkg) {
        for (ThemeBean theme : favorites) {
            if (pkg.equals(theme.pkgName)) {
                return true;
            }
        }
        return false;
    }

    public List<ThemeBean> getFavorites() {
        if (favorites != null && favorites.size() > 0)
            return favorites;
        return loadFavorites();
    }

    public void removeInstalledTheme(String pkg) {
        // Scans from the end and removes only one matching entry.
        for (int i = installedThemes.size() - 1; i >= 0; i--) {
            ThemeBean theme = installedThemes.get(i);
            if (pkg.equals(theme.pkgName)) {
                installedThemes.remove(i);
                return;
            }
        }
    }

    public void addInstalledTheme(ThemeBean theme) {
        for (ThemeBean bean : installedThemes) {
            if (bean.pkgName.equals(theme.pkgName)) {
                return;
            }
        }
        // The list must already hold at least one theme, since inserting at index 1 into an empty
        // list throws; the new theme goes after the first entry.
        installedThemes.add(1, theme); // insert after the first entry
        // The thumbnail path is set only when ThemeManager returns a model; the cast expects a
        // ThemeResourceModel.
        ThemeResourceModel model = (ThemeResourceModel) store.loadTheme(theme.pkgName);
        if(model != null) {
            theme.thumbnailLocalPath = model.getThumbnailPath();
        }
    }

    public List<ThemeBean> getInstalledThemes() {
        // Rebuilds when the list is empty or flagged; otherwise it returns the live list, which
        // callers share.
        if (installedThemes == null || installedThemes.size() <= 0 || needsRefresh) {
            return loadInstalledThemes();
        }
        return installedThemes;
    }

    public ThemeBean getTheme(String pkg) {
        // Returns only themes stored by cacheThemes; installed themes are not in this map.
        if (!TextUtils.isEmpty(pkg) && themesByPkg.containsKey(pkg)) {
            return themesByPkg.get(pkg);
        }
        return null;
    }

    public List<ThemeBean> loadInstalledThemes() {
        ThemeManager store = LauncherApp.getInstance(context).getThemeManager();

        // Expects a non-null list, which is iterated without a check.
        List<ThemeResourceModel> themeResourceModels = store.getCommonThemes();

        List<ThemeBean> newInstalledThemes = new ArrayList<ThemeBean>();
        for (ThemeResourceModel themeModel : themeResourceModels) {
            ThemeBean bean = new ThemeBean();
            bean.pkgName = themeModel.getPackageName();
            bean.title = themeModel.getTitle();
            bean.isFavorite = isFavorite(themeModel.getPackageName());
            bean.summary = themeModel.getSummary();
            bean.thumbnailLocalPath = themeModel.getThumbnailPath();
            newInstalledThemes.add(bean);
        }

        // With no themes found, the old list and the refresh flag stay, but the empty new list is
        // what gets returned.
        if (newInstalledThemes.size() > 0) {
            installedThemes.clear();
            installedThemes.addAll(newInstalledThemes);
            setNeedsRefresh(false);
        }

        return newInstalledThemes;
    }

    /**
     * Returns the live list, not a copy, so changes a caller makes are visible here.
     */
    public ArrayList<ThemeBean> getCachedThemes() {
        return cachedThemes;
    }


}
