/*
 * Builds the test theme and icon-pack APKs with aapt and hands them to tests as installed packages
 * or as plain files, and clears the theme engine's static state between tests. apk() is the only
 * builder: install() and putFile() both call it, so the first use compiles the APK and later uses
 * reuse the file under target/themes. install() registers the package with Robolectric's shadow
 * package manager. For the icon pack only, it also adds an activity that answers
 * IconPackUtil.ICON_PACK_ACTION. resetThemeEngine() uses the two reflection helpers to null or
 * clear the static singletons and caches of ThemeManager, ThemeFileUtils and the three DAOs.
 */
package com.zenrinor.launcher.theme;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.zenrinor.launcher.theme.ad.IconPackUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/**
 * Theme and icon-pack APKs for the tests, built with aapt from src/test/resources/themes/NAME
 * (a theme "sample", package com.zenrinor.theme.sample; an icon pack "iconpack",
 * com.example.iconpack); installed as packages or put in the theme folders as files.
 */
final class ThemeSamples {
    static final String THEME = "com.zenrinor.theme.sample";
    /**
     * install() compares the package against this constant to decide whether to register the
     * icon-pack activity and intent filter; every other package, the theme included, is installed
     * as a bare package.
     */
    static final String ICON_PACK = "com.example.iconpack";

    private ThemeSamples() {
    }

    /**
     * The APK is built only when the output file is missing, so an APK left under target/themes is
     * reused even after its resources change. Both paths are relative, so they resolve against the
     * working directory, and aapt must be on the PATH.
     */
    static File apk(String name) throws Exception {
        File out = new File("target/themes/" + name + ".apk");
        if (!out.exists()) {
            out.getParentFile().mkdirs();
            String src = "src/test/resources/themes/" + name;
            // Links the manifest and res folder against the framework resources so android:
            // references resolve; inheritIO sends aapt's messages to the test output.
            Process p = new ProcessBuilder("aapt", "package", "-f", "-M", src + "/AndroidManifest.xml",
                    "-S", src + "/res", "-I", "/usr/share/android-framework-res/framework-res.apk",
                    "-F", out.getPath()).inheritIO().start();
            // waitFor blocks until aapt exits; any nonzero exit fails the test with the sample's
            // name.
            if (p.waitFor() != 0) {
                throw new AssertionError("aapt failed for " + name);
            }
        }
        return out;
    }

    /** Installs the APK as a package (an icon pack also answers the icon-pack intent). */
    static void install(Context context, String name, String pkg) throws Exception {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        // sourceDir points at the built APK, so anything that opens the package's resources
        // through the package manager reads this file.
        app.sourceDir = apk(name).getAbsolutePath();
        app.publicSourceDir = app.sourceDir;
        // The label the package manager reports is the sample's folder name, for example
        // "iconpack".
        app.nonLocalizedLabel = name;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        shadowOf(context.getPackageManager()).installPackage(info);
        if (pkg.equals(ICON_PACK)) {
            // The class pkg + ".Main" need not exist: the activity is only found through the
            // intent filter added below.
            ComponentName cn = new ComponentName(pkg, pkg + ".Main");
            ActivityInfo activity = new ActivityInfo();
            activity.packageName = pkg;
            activity.name = cn.getClassName();
            activity.applicationInfo = app;
            shadowOf(context.getPackageManager()).addOrUpdateActivity(activity);
            // With this filter, a query for the icon-pack action returns this activity, which
            // makes the package show up as an icon pack.
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(cn,
                    new IntentFilter(IconPackUtil.ICON_PACK_ACTION));
        }
    }

    /** Copies the APK into the folder of downloaded themes or icon packs, as the store does. */
    static File putFile(String name, String dir, String pkg) throws Exception {
        // The file is named after the package, for example com.example.iconpack.apk in the given
        // folder; REPLACE_EXISTING lets repeated tests overwrite it.
        File file = new File(dir, pkg + ".apk");
        file.getParentFile().mkdirs();
        Files.copy(apk(name).toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /** Forgets the theme engine of an earlier test's application (one process, many tests). */
    static void resetThemeEngine() throws Exception {
        set(ThemeManager.class, "sInstance", null);
        ((Map<?, ?>) get(ThemeManager.class, "sThemeCache")).clear();
        set(ThemeFileUtils.class, "cachedResources", null);
        set(ThemeFileUtils.class, "cachedResourcePackage", null);
        set(ThemeFileUtils.class, "themePathCache", null);
        set(com.zenrinor.launcher.theme.dao.ThemeDao.class, "instance", null);
        set(com.zenrinor.launcher.theme.dao.IconPackDao.class, "instance", null);
        set(com.zenrinor.launcher.theme.dao.WallpaperDao.class, "instance", null);
    }

    /**
     * Reads a static field by name, private fields included; a renamed field throws
     * NoSuchFieldException, which fails resetThemeEngine().
     */
    private static Object get(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Writes a static field, passing null as the receiver; the field must be static and non-final
     * for the write to succeed.
     */
    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
