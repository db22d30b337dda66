package com.zenrinor.launcher;

import android.os.Environment;

/**
 * Where the launcher keeps its files.
 */
public final class LauncherConfig {
    private LauncherConfig() {
    }

    /** The theme store's folders on external storage, each ending in "/". */
    public static final class ThemeDirs {
        private static final String BASE =
                Environment.getExternalStorageDirectory().getPath() + "/zenrinor/";
        /** Theme APK files (downloaded, not installed); their names start with "com.zenrinor.theme". */
        public static final String THEMES_DIR = BASE + "themes/";
        /** Icon-pack APK files (downloaded, not installed). */
        public static final String ICON_PACKS_DIR = BASE + "iconpacks/";
        /** "<package>_preview": the first preview of a theme. */
        public static final String THEME_PREVIEWS_DIR = BASE + "previews/";
        /** "<package>_preview": the first preview of an icon pack. */
        public static final String ICON_PACK_PREVIEWS_DIR = BASE + "iconpack_previews/";
        /** "<package>.ttf": a theme's font. */
        public static final String fontDir = BASE + "fonts/";
        /** "<package>_preview" of a theme that is not one of the launcher's own kind. */
        public static final String wallpaperDir = BASE + "wallpapers/";

        private ThemeDirs() {
        }
    }
}
