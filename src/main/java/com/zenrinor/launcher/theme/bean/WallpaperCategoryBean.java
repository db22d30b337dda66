/*
 * Serializable record of one wallpaper category, with the same fields as the theme category
 * record; toString is for logging.
 */
package com.zenrinor.launcher.theme.bean;

import java.io.Serializable;

public class WallpaperCategoryBean implements Serializable{

	public String category;
	public String iconUrl;
	public String id;
	public String url;
	public String textColor;

	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder();
		// The log text leaves out id and textColor.
		builder.append("WallpaperCategory [category:").append(category).append(" iconUrl:").append(iconUrl)
				.append(" url:").append(url)
				.append("]");
		return builder.toString();
	}
}
