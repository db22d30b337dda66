package com.zenrinor.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Removes an app's icon from the desktop, the hotseat or a folder for good. The app stays
 * installed.
 */
public class DeleteDropTarget extends View {

    public DeleteDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** App icons can be removed; a folder is released instead. */
    public static boolean supportsDrop(ItemInfo info) {
        return info instanceof ShortcutItemInfo;
    }

    /** Takes the item out of what the model keeps; the caller removes its view. */
    public static boolean removeItem(Launcher launcher, ItemInfo info, View view) {
        LauncherModel.deleteItemFromDatabase(launcher, info);
        return true;
    }
}
