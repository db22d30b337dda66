/*
 * Serializable record of one wallpaper, covering remote image links, author and license details,
 * local file paths and favorite or theme flags; toString gives a short log line.
 */
package com.zenrinor.launcher.theme.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WallpaperBean implements Serializable {
    public String id;
    public String authorDescription;
    public String description;
    public String title;
    public String previewImage;
    /**
     * Not initialised, so it is null unless set.
     */
    public ArrayList<String> tags;

    public String thumbnailImage;
    public String maxImage;
    public String authorName;
    public String authorHomePage;
    public String licenseType;
    public String licenseLink;
    /**
     * Both flags start false and are only set by whoever fills the bean.
     */
    public boolean isThemeWallpaper = false;
    public boolean isFavorite = false;
    public String shareUrl;
    public String localFilePath;
    public String thumbnailLocalPath;
    public int downloadCount;
    public String image;

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        // Only the title and the two local paths are logged, which is enough to tell whether the
        // files exist on disk.
        builder.append("WallpaperBean:[").append("title:").append(title).append(" thumbnailPath:")
                .append(thumbnailLocalPath).append(" localFilePath").append(localFilePath).append("]");
        return builder.toString();
    }
}
