/*
 * Finds theme and icon-pack archives in their configured directories, reads each archive's package
 * name, and builds a Resources object over an archive so its drawables can be loaded. All methods
 * share two static caches: a package-to-path map and a single Resources instance tagged with its
 * package. getPackageNameFromApk fills the map, and findThemeFile and loadThemeResources consult
 * it. Lookups run listThemeFiles, then build a full path per type, then call
 * getPackageNameFromApk. Deletion uses findThemeFile to locate the archive before removing it and
 * its preview image.
 */
package com.zenrinor.launcher.theme;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zenrinor.launcher.LauncherConfig;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ThemeFileUtils {

  public static  final String COMMON_THEME_DIR = LauncherConfig.ThemeDirs.THEMES_DIR;


  /**
   * Only one theme's Resources is kept, and loading another package replaces it. Both loaders
   * return it on a package-name match without looking at the archive again.
   */
  private static Resources cachedResources;
  private static String cachedResourcePackage;
  /**
   * Maps package name to archive path. It is created lazily, so readers check for null. A package
   * seen in two archives keeps the path that was parsed last.
   */
  private static HashMap<String, String> themePathCache;

  /**
   * Returns the app's own resources for null info and the cached instance on a package match.
   * Otherwise it builds new Resources over sourceDir. It returns null when there is no sourceDir
   * or the build throws, and the earlier cache entry then stays.
   */
  public static Resources loadResources(Context context, ApplicationInfo themeInfo){
    if (themeInfo == null){
      return context.getResources();
    }

    if (cachedResourcePackage != null
        && themeInfo.packageName.equals(cachedResourcePackage)
        && cachedResources != null){
      return cachedResources;
    }

    if (themeInfo.sourceDir != null){
      try {
        String apkPath = themeInfo.sourceDir;
        // AssetManager's constructor and addAssetPath are not public SDK API, so both are reached
        // by reflection. Any failure lands in the catch.
        AssetManager am = AssetManager.class.newInstance();
        Method addAssetPath = am.getClass().getMethod("addAssetPath", String.class);
        addAssetPath.invoke(am, apkPath);


        // The new Resources take the app's display metrics and configuration, so density and
        // locale qualifiers resolve as they do for the app itself.
        Resources baseResources = context.getResources();
        cachedResources = new Resources(am, baseResources.getDisplayMetrics(), baseResources.getConfiguration());
        cachedResourcePackage = themeInfo.packageName;


      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    } else {
      return null;
    }
    return cachedResources;

  }


  /**
   * Looks up the path cache by value first. Unreadable archives give "com.zenrinor.launcherex"
   * instead of null.
   */
  public static String getPackageNameFromApk(Context context, String apkPath) {
    if(apkPath == null || apkPath.length() < 0){
      return "com.zenrinor.launcherex";
    }

    // This reverse search is linear over the cache. A hit skips parsing the archive.
    if(themePathCache != null){
      for(Map.Entry<String, String> entry:themePathCache.entrySet()){
        String packageName = entry.getKey();
        String path = entry.getValue();
        if(path != null && path.equals(apkPath)){
          return packageName;
        }
      }
    }

    try {
      PackageManager pm = context.getPackageManager();
      // If the archive can't be parsed, info is null and the dereference below throws. The catch
      // then falls through to the default name.
      PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                                                  PackageManager.GET_ACTIVITIES);

      if(themePathCache == null){
        themePathCache = new HashMap<String, String>();
      }

      // A parsed archive overwrites any earlier path for the same package.
      if(info.packageName != null){
        themePathCache.put(info.packageName, apkPath);
      }
      return info.packageName;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "com.zenrinor.launcherex";

  }

  public static void deletePreview(String packageName, String themeType) {
    String themeBaseDir;
    if ("theme_type_icon_pack".equals(themeType)) {
      themeBaseDir = LauncherConfig.ThemeDirs.ICON_PACK_PREVIEWS_DIR;
    } else {
      themeBaseDir = LauncherConfig.ThemeDirs.THEME_PREVIEWS_DIR;
    }
    // The path is joined by plain concatenation. For example, package "com.zenrinor.theme.blue"
    // gives "com.zenrinor.theme.blue_preview" in the icon-pack previews directory for icon packs,
    // and in the theme previews directory for any other type.
    String previewFile = themeBaseDir + packageName + "_preview";

    File file = new File(previewFile);
    if (file.exists()) {
      file.delete();
    }

  }
  public static boolean hasTheme(Context context, String packageName, String themeType) {
    return findThemeFile(context, packageName, themeType) != null;
  }


  /**
   * Returns bare file names, or null for an unknown type or a missing directory. Common themes
   * must start with "com.zenrinor.theme".
   */
  public static String[] listThemeFiles(String themeType) {
    
    String baseDir = getThemeDir(themeType);

    if (TextUtils.isEmpty(baseDir)) {
      return null;
    }

    File f = new File(baseDir);
    String[] files = null;

    if (f.exists()) {
      files = f.list(new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
          // Reduces the entry to its last path component before the prefix test. Types other than
          // common accept every entry.
          filename = new File(filename).getName();

          if ("theme_type_common".equals(themeType)) {
            return filename.startsWith("com.zenrinor.theme");
          }
          return true;
        }
      });
    }

    return files;
  }


  /**
   * Returns the bare file name of the archive whose package is packageName, or null. A match also
   * needs the cache to map that package to this exact path. So when two archives declare the same
   * package, only the one cached last counts.
   */
  public static String findThemeFile(Context context, String packageName, String themePackageType) {

    String[] files = listThemeFiles(themePackageType);

    if (files == null) return null;

    String aFileName;

    for (int i = 0; i < files.length; i++) {
      aFileName = null;

      if ("theme_type_common".equals(themePackageType)) {
        aFileName = COMMON_THEME_DIR + files[i];
      } else if ("theme_type_icon_pack".equals(themePackageType)) {
        aFileName = LauncherConfig.ThemeDirs.ICON_PACKS_DIR + files[i];
      }


      if (aFileName != null) {
        String aPackageName = getPackageNameFromApk(context, aFileName);

        if (aPackageName != null && aPackageName.equals(packageName)
            && aFileName.equals(themePathCache.get(aPackageName))) {
          return files[i];
        }
      }
    }
    return null;
  }

  private static String getThemeDir(String themeType) {

    String baseDir = null;
    if ("theme_type_common".equals(themeType)) {
      baseDir = COMMON_THEME_DIR;
    } else if ("theme_type_icon_pack".equals(themeType)) {
      baseDir = LauncherConfig.ThemeDirs.ICON_PACKS_DIR;
    }
    
    return baseDir;
  }

  /**
   * Resolves a package to Resources in this order: the cached instance, then a cached path, then a
   * scan that parses each archive of the type until one declares the package. The found archive's
   * Resources replace the single cache entry. With no match, the launcher's own package gets the
   * app's resources and any other package gets null.
   */
  public static Resources loadThemeResources(Context context,
                                             String packageName, String themeType) {
    if (packageName == null || packageName.length() < 0) {
      return context.getResources();
    }

    Resources loadedResources = null;

    if(cachedResourcePackage != null
        && packageName.equals(cachedResourcePackage)
        && cachedResources != null){
      loadedResources = cachedResources;
      return loadedResources;
    }

    String[] files = listThemeFiles(themeType);
    if(files != null){
      String path = null;

      if (themePathCache == null){
        themePathCache = new HashMap<String, String>();
      } else {
        path = themePathCache.get(packageName);
      }

      if (path == null) {
        for (int i =0 ; i < files.length; i++) {
          path = null;
          if ("theme_type_common".equals(themeType)) {
            path = LauncherConfig.ThemeDirs.THEMES_DIR + files[i];
          } else if ("theme_type_icon_pack".equals(themeType)) {
            path = LauncherConfig.ThemeDirs.ICON_PACKS_DIR + files[i];
          }

          String aPackageName = getPackageNameFromApk(context, path);
          // Keeps a parsed name only when the cache maps it back to this very path. An archive
          // whose package is cached under another path is passed over.
          if (aPackageName != null && !path.equals(themePathCache.get(aPackageName))) {
            aPackageName = null;
          }
          if (aPackageName != null){
            themePathCache.put(aPackageName, path);
          }

          if (aPackageName != null && aPackageName.equals(packageName)) {
            break;
          } else {
            // Clearing path on each miss means a scan with no match ends with null, so no
            // Resources are built.
            path = null;
          }
        }

      }

      if (path != null) {
        try {
          AssetManager am = AssetManager.class.newInstance();
          Method addAssetPath = am.getClass().getMethod("addAssetPath", String.class);
          addAssetPath.invoke(am, path);
          Resources baseResources = context.getResources();
          loadedResources = new Resources(am, baseResources.getDisplayMetrics(), baseResources.getConfiguration());
          cachedResources = loadedResources;
          cachedResourcePackage = packageName;
          return loadedResources;
        } catch (Exception e) {
          e.printStackTrace();
        }

      }

    }

    // Reached when the directory can't be listed, when no archive matches, or when building
    // Resources failed.
    if (packageName.equals(context.getPackageName())) {
      return context.getResources();
    }

    return null;
  }

  /**
   * Locates the archive by parsing the type's files and deletes it. It then deletes the package's
   * preview in every case.
   */
  public static void deleteTheme(Context context, String packageName, String themePackageType) {
    String themeFileName = findThemeFile(context, packageName, themePackageType);
    String baseDir = getThemeDir(themePackageType);

    File file = new File(baseDir + themeFileName);
    if (file.exists()) {
      file.delete();
    }

    deletePreview(packageName, themePackageType);
  }
}
