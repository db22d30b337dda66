/*
 * Represents an icon-pack theme. Construction first resolves the theme package's Resources from
 * one of three places: the host app's own, an installed package, or a stored theme file. It then
 * loads the icon pack description through IconPackUtil and caches a preview image. loadIconMap
 * copies the loaded bean's previews, name and component-to-resource map into the inherited
 * ThemeModel fields, and sets the flag that isLoaded and reloadIconMap read. cachePreview copies
 * the first preview resource to a file under the icon-pack preview directory; with no preview
 * resource it builds a placeholder bitmap and marks the preview type as default.
 */
package com.zenrinor.launcher.theme;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.zenrinor.launcher.LauncherConfig;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.theme.ad.IconPackUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class IconPackThemeModel extends ThemeModel implements Serializable {
    /**
     * Null until loadIconMap succeeds; setThumbnails dereferences it without a check, while
     * getIconScale tests it for null.
     */
    private IconPackBean iconPackBean;

    /**
     * iconPackLoaded becomes true only in loadIconMap; the initial true of useCustomIcons is
     * always overwritten by the constructor argument.
     */
    private boolean iconPackLoaded, useCustomIcons = true;
    /**
     * Stays preview_type_resource unless cachePreview falls back to the placeholder bitmap, which
     * switches it to preview_type_default.
     */
    private String previewType = "preview_type_resource";

    public IconPackThemeModel(Context context, String packageName, String name, boolean useCustomIcons) {
        super(context, packageName, name);
        this.useCustomIcons = useCustomIcons;
        initialize();
    }

    private Bitmap createPlaceholderPreview() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Passes 72dp and 320dp converted to pixels for this display, plus half the screen width
        // in pixels.
        Bitmap previewBitmap = IconPackUtil.createAppIconBitmap(context, packageName, LauncherUtils.dpToPx(72, dm), dm.widthPixels/2, LauncherUtils.dpToPx(320, dm));
        return previewBitmap;
    }

    public void setThumbnails(ArrayList thumbnails) {
        iconPackBean.thumbnails = thumbnails;
    }

    @Override
    void loadIconMap() {
        IconPackBean bean = IconPackUtil.loadIconPack(context, packageName, useCustomIcons);

        // A null bean aborts initialize with an exception, so constructing a model for a package
        // that yields no icon pack fails.
        if (bean == null) {
            throw new IllegalArgumentException();
        }

        iconPackBean = bean;
        iconPackLoaded = true;

        previewIds = bean.themePreviews;
        title = bean.themeName;
        iconResourceMap = bean.customIconResourceMap;
    }

    @Override
    public void initialize() {
        if(packageName.equals(context.getPackageName())){
            themeContext = context;
            resources = themeContext.getResources();
        } else {
            PackageInfo info = LauncherUtils.getPackageInfo(context, getPackageName());
            if(info != null){
                versionCode = info.versionCode;
                resources = ThemeFileUtils.loadResources(context, info.applicationInfo);
            } else if(ThemeFileUtils.hasTheme(context, getPackageName(), "theme_type_icon_pack")){
                resources = ThemeFileUtils.loadThemeResources(context, packageName, "theme_type_icon_pack");
                fromThemeFile = true;
            }
            setupResources();
        }
        loadIconMap();
        cachePreview();
    }

    @Override
    protected boolean cachePreview() {
        // A stored path means the preview file was already written, so repeat calls return at
        // once.
        if(this.previewPath != null) return true;
        String path = LauncherConfig.ThemeDirs.ICON_PACK_PREVIEWS_DIR;
        boolean ret = true;
        InputStream is = null;
        int previewId = 0;
        // Only the first preview id is used; a null or empty list leaves previewId at 0 and
        // selects the placeholder branch.
        if(previewIds != null && previewIds.size() > 0){
            previewId = previewIds.get(0);
        }
        if(previewId > 0){
            is = resources.openRawResource(previewId);
        } else {
            Bitmap previewBitmap = createPlaceholderPreview();
            if (previewBitmap == null) {
                return false;
            }
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            previewBitmap.compress(Bitmap.CompressFormat.PNG, 100, bout);
            byte[] byteArray = bout.toByteArray();

            is = new ByteArrayInputStream(byteArray);
            previewType = "preview_type_default";
        }

        FileOutputStream fos = null;
        if(previewId > 0){
            try {
                int len = 0;
                byte[] buffer = new byte[1024];
                File parentFile = new File(path);
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                // The file is named after the package, so a later write for the same package
                // overwrites the same file.
                File file = new File(parentFile, getPackageName() + "_preview");
                fos = new FileOutputStream(file);
                // Copies the raw resource in 1 KB chunks until read returns -1 at end of stream.
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                this.previewPath = file.getPath();
            } catch (IOException e) {
                ret = false;
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
                ret = false;
            }
            finally {
                if (is != null) {
                    try {
                        is.close();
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
        } else {
            // Only a resource preview is written to the cache
            ret = false;
        }
        return ret;
    }

    @Override
    public float getIconScale() {
        float ret = 1.0f;
        if (iconPackBean != null && iconPackBean.factorStr != null) {
            try {
                float specScale = Float.parseFloat(iconPackBean.factorStr);
                // Only values strictly between 0 and 1 are taken: "0.85" gives 0.85, while "1.2",
                // "0" or unparsable text keep 1.0.
                if (specScale > 0.0f && specScale < 1.0f) {
                    ret = specScale;
                }
            } catch (Exception ex) {

            }
        }

        return ret;
    }

    @Override
    public boolean isLoaded() {
        return iconPackLoaded;
    }

    public boolean reloadIconMap() {
        // loadIconMap sets this flag, so after a successful initialize the method returns true
        // without reloading; when it does run, only the icon map is replaced, not iconPackBean.
        if (!iconPackLoaded) {
            IconPackBean bean = IconPackUtil.loadThemeConfig(context, packageName, iconPackBean);
            if (bean == null) {
                return false;
            }

            iconResourceMap = bean.customIconResourceMap;
        }

        return true;
    }

    public ArrayList<Integer> getThemePreviews() {
        return previewIds;
    }
    
    public IconPackBean getIconPackBean() {
    	return iconPackBean;
    }

    public String getPreviewType(){
        return previewType;
    }
}
