/*
 * Process-wide store of icon pack data, built once in getInstance. Favorites are kept in memory
 * newest-first, persisted as a JSON list, and matched to JPEG thumbnails saved under a favorites
 * folder by package name. Installed packs are rebuilt from ThemeManager's icon pack models. Store
 * lists are fetched with Volley and cached by tag and by package. The constructor loads favorites
 * before installed packs, so each installed bean's isFavorite flag reflects the saved file.
 */
package com.zenrinor.launcher.theme.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.theme.IconPackThemeModel;
import com.zenrinor.launcher.theme.ThemeManager;
import com.zenrinor.launcher.theme.bean.IconPackBean;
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

public class IconPackDao {
    private static IconPackDao instance;
    private Context context;
    /**
     * Filled only by cacheIconPacks and read by fetchIconPacks, so a tag counts as cached only
     * after a caller stores the parsed response.
     */
    private HashMap<String, List<IconPackBean>> iconPacksByTag = new HashMap<>();
    /**
     * Keyed by pkgName from cached store lists; when a package appears under several tags, the
     * last cached bean wins.
     */
    private HashMap<String, IconPackBean> iconPacksByPkg = new HashMap<>();
    /**
     * Newest favorite first, because addFavorite inserts at index 0; this order is what gets
     * written to the JSON file.
     */
    private ArrayList<IconPackBean> favorites = new ArrayList<>();
    private List<IconPackBean> iconPacks = new ArrayList<>();

    private ArrayList<IconPackBean> cachedIconPacks = new ArrayList<>();
    /**
     * When true, the next getIconPacks call rebuilds the list; it is cleared only when a rebuild
     * finds at least one pack.
     */
    private boolean needsRefresh = false;

    private IconPackDao(Context context) {
        this.context = context;
        loadData();
    }

    public static IconPackDao getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context so the long-lived singleton does not hold on to the
            // caller's Activity.
            instance = new IconPackDao(context.getApplicationContext());
        }
        return instance;
    }

    private void loadData() {
        // Favorites must load first, because the installed-pack rebuild calls isFavorite on this
        // list.
        loadFavorites();
        getIconPacks();
    }

    public List<IconPackBean> loadFavorites() {
        String favoritesJson = FileUtils.readTextFile(context, "favorite_icon_pack.json");
        // The parsed entries are appended without clearing, so a second call would duplicate every
        // favorite; getFavorites only calls this while the list is empty.
        List<IconPackBean> favList = new Gson().fromJson(favoritesJson, new TypeToken<List<IconPackBean>>() {
        }.getType());
        if (favList != null && favList.size() > 0) {
            favorites.addAll(favList);
        }

        // Each file name must contain a dot, and the part before the last dot is compared with
        // pkgName, e.g. com.x.pack.jpg gives com.x.pack, so that favorite's thumbnailLocalPath
        // becomes the file's path.
        File[] files = FileUtils.listFilesByPrefix(null, "/shellhome/iconpack/favorites/");
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                name = name.substring(0, name.lastIndexOf("."));
                for (IconPackBean iconPack : favorites) {
                    if (name.equals(iconPack.pkgName)) {
                        iconPack.thumbnailLocalPath = file.getPath();
                    }
                }
            }
        }

        return favorites;
    }

    /**
     * Returns the cached list only when the tag is non-empty, already cached and not forced.
     * Otherwise it queues a request and returns null, and the result arrives later through
     * listener; a null listener sends nothing.
     */
    public List<IconPackBean> fetchIconPacks(String tag, Response.Listener<JSONObject> listener,
                                             Response.ErrorListener errorListener, boolean forceRefresh) {
        if (!TextUtils.isEmpty(tag) && iconPacksByTag.containsKey(tag) && !forceRefresh)
            return iconPacksByTag.get(tag);

        if (listener != null) {
            RequestQueue requestQueue = VolleyHelper.getRequestQueue(context);
            String lang = context.getResources().getConfiguration().locale.getLanguage();
            HashMap<String, Object> params = new HashMap<>();
            params.put("language", lang);
            // Asks for the first page only: 30 items starting at index 0.
            params.put("startIndex", 0);
            params.put("pageNum", 30);
            JSONObject jsonRequest = new JSONObject(params);
            // With a non-null body, Volley sends this as a POST.
            requestQueue.add(new JsonObjectRequest("http://api.shellhome.example:3001/themes/v2/", jsonRequest, listener,
                    errorListener));
        }

        return null;
    }

    public void addFavorite(IconPackBean iconPack) {
        // There is no duplicate check, so adding the same pack twice stores two entries.
        favorites.add(0, iconPack);
        Log.d("IconPackDao", "add favorite theme:" + iconPack.pkgName);
        try {
            String json = new Gson().toJson(favorites);
            FileUtils.writeTextFile(context, "favorite_icon_pack.json", json);
        } catch (Exception e) {
            Log.d("IconPackDao", "Fail add theme favorite:" + iconPack.pkgName);
        }
    }

    public void saveThumbnail(IconPackBean iconPack, Bitmap btp) {
        // Naming the file pkgName.jpg is what lets loadFavorites link it back to its favorite.
        FileUtils.saveBitmapToExternal(btp, "/shellhome/iconpack/favorites/", iconPack.pkgName + ".jpg");
    }

    public void removeFavorite(IconPackBean iconPack, boolean removeThumbnail) {
        boolean removed = false;
        // Scans from the end and stops at the first match, so only one entry is removed; if a pack
        // was added twice, one copy remains.
        for (int i = favorites.size() - 1; i >= 0; i--) {
            if (iconPack.pkgName.equals(favorites.get(i).pkgName)) {
                removed = true;
                Log.d("IconPackDao", "remove favorite iconpack:" + iconPack.pkgName);
                favorites.remove(i);
                break;
            }
        }
        // The file is rewritten only when something was removed.
        if (removed) {
            String json = new Gson().toJson(favorites);
            FileUtils.writeTextFile(context, "favorite_icon_pack.json", json);
        }
        // Deletion depends only on the flag and the bean's path, so it happens even when the pack
        // was not among the favorites.
        if (!TextUtils.isEmpty(iconPack.thumbnailLocalPath) && removeThumbnail) {
            File file = new File(iconPack.thumbnailLocalPath);
            file.delete();
        }
    }

    /**
     * Assigns the list to the installed pack whose pkgName equals id, and only when that pack has
     * no thumbnails yet; the first match ends the search.
     */
    public void setThumbnails(String id, ArrayList thumbnails) {
        if (iconPacks == null || iconPacks.size() <= 0)
            return;
        for (IconPackBean iconPack : iconPacks) {
            if (iconPack.pkgName.equals(id)) {
                if (iconPack.thumbnails == null || iconPack.thumbnails.size() == 0) {
                    iconPack.thumbnails = thumbnails;
                }
                return;
            }
        }
    }

    public void cacheIconPacks(String tag, List<IconPackBean> iconPackList) {
        // An empty tag caches nothing, neither by tag nor by package.
        if (!TextUtils.isEmpty(tag)) {
            iconPacksByTag.put(tag, iconPackList);
            ThemeManager store = LauncherApp.getInstance(context).getThemeManager();
            for (IconPackBean bean : iconPackList) {
                iconPacksByPkg.put(bean.pkgName, bean);
                // Passes each pack's thumbnails on to ThemeManager so it sees the same list the
                // store returned.
                store.setIconPackThumbnails(bean.pkgName, bean.thumbnails);
            }
        }
    }

    /**
     * Generic request with no caching; Volley picks GET or POST from whether jsonRequest is null.
     */
    public void requestJson(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        RequestQueue requestQueue = VolleyHelper.getRequestQueue(context);
        requestQueue.add(new JsonObjectRequest(url, jsonRequest, listener,
                errorListener));
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    /**
     * Linear scan over favorites; pkg must be non-null, because it is the receiver of equals.
     */
    public boolean isFavorite(String pkg) {
        for (IconPackBean iconPack : favorites) {
            if (pkg.equals(iconPack.pkgName)) {
                return true;
            }
        }
        return false;
    }

    public List<IconPackBean> getIconPacks() {
        // Rebuilds when nothing is loaded or a refresh was requested. Otherwise it returns the
        // live list, which callers share with this object.
        if (iconPacks == null || iconPacks.size() <= 0 || needsRefresh) {
            return loadInstalledIconPacks();
        }
        return iconPacks;
    }

    /**
     * Does nothing if a pack with the same pkgName is already present; otherwise the new pack goes
     * to the front.
     */
    public void addInstalledIconPack(IconPackBean iconPack) {
        for (IconPackBean bean : iconPacks) {
            if (bean.pkgName.equals(iconPack.pkgName)) {
                return;
            }
        }

        iconPacks.add(0, iconPack); // add to front
    }

    public void removeInstalledIconPack(String pkg) {
        // Removes only the last entry with this package name and then stops.
        for (int i = iconPacks.size() - 1; i >= 0; i--) {
            IconPackBean bean = iconPacks.get(i);
            if (pkg.equals(bean.pkgName)) {
                iconPacks.remove(i);
                return;
            }
        }
    }

    /**
     * Finds only packs that passed through cacheIconPacks, not installed packs that were never
     * cached.
     */
    public IconPackBean getIconPack(String pkg) {
        if (!TextUtils.isEmpty(pkg) && iconPacksByPkg.containsKey(pkg)) {
            return iconPacksByPkg.get(pkg);
        }
        return null;
    }

    public List<IconPackBean> loadInstalledIconPacks() {

        // Each model becomes a new bean carrying its title, summary, thumbnail path, preview type
        // and favorite state.
        List<IconPackThemeModel> iconPackThemeModels = LauncherApp.getInstance(context).getThemeManager().getIconPackThemes();

        List<IconPackBean> newInstalledIconPacks = new ArrayList<IconPackBean>();
        if (iconPackThemeModels != null && iconPackThemeModels.size() > 0) {
            for (IconPackThemeModel iconPackThemeModel : iconPackThemeModels) {
                IconPackBean bean = new IconPackBean();
                bean.pkgName = iconPackThemeModel.getPackageName();
                bean.title = iconPackThemeModel.getTitle();
                bean.isFavorite = isFavorite(iconPackThemeModel.getPackageName());
                bean.summary = iconPackThemeModel.getSummary();
                bean.thumbnailLocalPath = iconPackThemeModel.getThumbnailPath();
                bean.previewType = iconPackThemeModel.getPreviewType();
                // Takes the same list object as the model's own bean, so later changes to either
                // one show in both.
                bean.thumbnails = iconPackThemeModel.getIconPackBean().thumbnails;
                newInstalledIconPacks.add(bean);
            }
        }
        // If no models are found, the previous list and the refresh flag are kept, yet the empty
        // new list is still returned; e.g. with two old packs and zero models, the caller gets an
        // empty list while iconPacks still holds two.
        if (newInstalledIconPacks.size() > 0) {
            iconPacks.clear();
            iconPacks.addAll(newInstalledIconPacks);
            setNeedsRefresh(false);
        }

        return newInstalledIconPacks;
    }

    public List<IconPackBean> getFavorites() {
        // Reloads from disk only when there are no favorites in memory, which avoids the duplicate
        // appends loadFavorites would cause.
        if (favorites != null && favorites.size() > 0)
            return favorites;
        return loadFavorites();
    }
}
