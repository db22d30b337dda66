/*
 * Serializable record of one theme category, with its name, icon, id, link and text color;
 * toString is for logging.
 */
package com.zenrinor.launcher.theme.bean;

import java.io.Serializable;

public class ThemeCategoryBean implements Serializable {

    public String category;
    public String iconUrl;
    public String id;
    public String url;
    public String textColor;

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        // The log text leaves out id and textColor.
        builder.append("ThemeCategory [category:").append(category).append(" iconUrl:").append(iconUrl).append(" url:")
                .append(url).append("]");
        return builder.toString();
    }
}
