/*
 * Serializable description of one theme, either from the store or installed locally, used by
 * ThemeDao for favorites, installed lists and tag caches; toString gives a short log line.
 */
package com.zenrinor.launcher.theme.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ThemeBean implements Serializable {
    public String pkgName;
    public String summary;
    public String title;
    public String author; // 作者
    public String size; // 主题大小
    public String downloadNum; // 下载数
    public String themeCover;// 主题首页图	Store
    public Integer themeCoverResId;// 主题首页图	Local
    public String thumbnailLocalPath;
    public String img;
    public String logo;
    public boolean isFavorite;
    /**
     * Not initialised, so it stays null until something assigns it, and readers must check it.
     */
    public ArrayList<String> thumbnails;
    public String zipUrl;
    public String gpUrl;
    public String tag;

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        // Shows the first thumbnail, or the text "null" when the list is null or empty, e.g. an
        // empty list prints thumbnails[0]null.
        builder.append("Theme [pkgName:").append(pkgName).append(" summary:").append(summary).append(" author:")
                .append(author).append("themeCover").append(themeCover).append("thumbnails[0]")
                .append(thumbnails == null || thumbnails.isEmpty() ? "null" : thumbnails.get(0)).append("]");
        return builder.toString();
    }
}
