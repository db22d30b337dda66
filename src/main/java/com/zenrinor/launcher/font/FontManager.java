package com.zenrinor.launcher.font;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.preference.LauncherPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The font files found on the device's storage: a scan walks external storage for .ttf and .otf
 * files on its own thread and names each one from its "name" table; the list is kept in the
 * preferences file, with the font that is the launcher's own marked selected.
 */
public class FontManager {
    private static final String TAG = "FontManager";
    private static final String KEY_FONTS = "scanned_fonts";

    public interface ScanListener {
        void onScanFinished();

        void onFontFound(FontInfo font);
    }

    private static FontManager sInstance;

    private volatile boolean mScanning;
    private boolean mNeedsReload;

    public static synchronized FontManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FontManager();
        }
        return sInstance;
    }

    /** The kept fonts, a new list each time; after setNeedsReload(true), fonts whose file is gone are dropped first. */
    public synchronized List<FontInfo> getFonts() {
        List<FontInfo> fonts = load();
        if (mNeedsReload) {
            mNeedsReload = false;
            for (int i = fonts.size() - 1; i >= 0; i--) {
                if (!new File(fonts.get(i).path).isFile()) {
                    fonts.remove(i);
                }
            }
            saveFonts(fonts);
        }
        return fonts;
    }

    /** Font files may have been removed (a theme's font with its theme): check them on the next getFonts. */
    public synchronized void setNeedsReload(boolean needsReload) {
        mNeedsReload = needsReload;
    }

    /** Forgets the kept fonts and walks external storage; each font found is kept and reported. */
    public void startScan(final ScanListener listener) {
        mScanning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<FontInfo> found = new ArrayList<>();
                String selectedPath = LauncherPreferences.getInstance().getFontPath();
                scanDir(Environment.getExternalStorageDirectory(), selectedPath, found, listener);
                if (mScanning) {
                    mScanning = false;
                    saveFonts(found);
                    listener.onScanFinished();
                }
            }
        }, "font-scan").start();
    }

    public void stopScan() {
        mScanning = false;
    }

    private void scanDir(File dir, String selectedPath, List<FontInfo> found, ScanListener listener) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!mScanning) {
                return;
            }
            if (file.isDirectory()) {
                scanDir(file, selectedPath, found, listener);
                continue;
            }
            String lower = file.getName().toLowerCase(Locale.US);
            if (!lower.endsWith(".ttf") && !lower.endsWith(".otf")) {
                continue;
            }
            FontInfo font = new FontInfo(file.getAbsolutePath(), readName(file),
                    file.getAbsolutePath().equals(selectedPath));
            found.add(font);
            listener.onFontFound(font);
        }
    }

    /** The font's full or family name; the file name without its extension when it has none. */
    private static String readName(File file) {
        FontNameReader reader = new FontNameReader();
        try {
            reader.loadFile(file.getAbsolutePath());
        } catch (Exception e) {
            Log.w(TAG, "Can't read the name table of " + file, e);
        }
        String name = reader.getPreferredName();
        if (name == null || name.trim().isEmpty()) {
            name = file.getName().substring(0, file.getName().lastIndexOf('.'));
        }
        return name;
    }

    /** Keeps these fonts, their selection included, in place of the kept ones. */
    public synchronized void saveFonts(List<FontInfo> fonts) {
        JSONArray array = new JSONArray();
        try {
            for (FontInfo font : fonts) {
                array.put(new JSONObject().put("path", font.path).put("name", font.name)
                        .put("selected", font.selected));
            }
        } catch (JSONException e) {
            Log.w(TAG, "Can't save the fonts", e);
            return;
        }
        prefs().edit().putString(KEY_FONTS, array.toString()).apply();
    }

    /** Marks the font at this path as the launcher's one ("DEFAULT_FONT" or a theme's font marks none). */
    public synchronized void setFont(String path) {
        List<FontInfo> fonts = load();
        for (FontInfo font : fonts) {
            font.selected = font.path.equals(path);
        }
        saveFonts(fonts);
    }

    private static List<FontInfo> load() {
        List<FontInfo> fonts = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs().getString(KEY_FONTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                fonts.add(new FontInfo(o.getString("path"), o.getString("name"), o.getBoolean("selected")));
            }
        } catch (JSONException e) {
            Log.w(TAG, "Can't read the kept fonts", e);
        }
        return fonts;
    }

    private static SharedPreferences prefs() {
        return LauncherApp.getInstance().getContext()
                .getSharedPreferences(LauncherApp.getPreferencesName(), Context.MODE_PRIVATE);
    }
}
