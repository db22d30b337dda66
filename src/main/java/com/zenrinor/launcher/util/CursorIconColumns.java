/*
 * Reads shortcut icons from a database cursor. The constructor resolves the four icon column
 * indices once per cursor, then loadIcon is called for each row and picks a resource or
 * stored-bitmap source from that row's icon type.
 */
package com.zenrinor.launcher.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.ShortcutItemInfo;

public class CursorIconColumns {
	
	public final int iconTypeColumn;
	public final int iconColumn;
	public final int iconPackageColumn;
    public final int iconResourceColumn;
    
    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so a cursor
     * lacking any icon column fails here rather than on each row.
     */
    public CursorIconColumns(Cursor c){
    	iconTypeColumn = c
                .getColumnIndexOrThrow("iconType");
    	iconColumn = c.getColumnIndexOrThrow("icon");
    	iconPackageColumn = c
                .getColumnIndexOrThrow("iconPackage");
    	iconResourceColumn = c
                .getColumnIndexOrThrow("iconResource");
    }
    
    public Bitmap loadIcon(Cursor cursor,ShortcutItemInfo info,Context context){
    	int iconType = cursor.getInt(iconTypeColumn);
    	Bitmap bitmap = null;
        switch (iconType) {
            // icon given by a package resource
            case 0:
                String packageName = cursor.getString(iconPackageColumn);
                String resourceName = cursor.getString(iconResourceColumn);

                // Either name being non-empty is enough to record the resource on info and try a
                // resource load. For example, a set package with an empty resource name still
                // tries the resource, and a null result drops to the stored bitmap below.
                if (!TextUtils.isEmpty(packageName) || !TextUtils.isEmpty(resourceName)) {
                    info.iconResource = new Intent.ShortcutIconResource();
                    info.iconResource.packageName = packageName;
                    info.iconResource.resourceName = resourceName;
                    bitmap = LauncherUtils.loadIconFromResource(packageName, resourceName,context);
                }

                // fall back to the icon stored in the db
                if (bitmap == null) {
                    bitmap = LauncherUtils.loadIconFromCursor(cursor, iconColumn,context);
                }
                break;

            // icon stored as a bitmap in the db
            case 1:
                bitmap = LauncherUtils.loadIconFromCursor(cursor, iconColumn,context);
                // Only this branch sets iconLoaded. Any type other than 0 or 1 returns null and
                // leaves info untouched.
                info.iconLoaded = (bitmap != null);
                break;

            default:
                break;
        }
    	return bitmap;
    }
    
}
