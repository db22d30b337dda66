package com.zenrinor.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Removes an item from the desktop or the hotseat. The app stays installed; an app taken out of
 * the hotseat is no longer kept there.
 */
public class DeleteDropTarget extends View {

    public DeleteDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Only items on the desktop or in the hotseat can be removed. */
    public static boolean supportsDrop(ItemInfo info) {
        return info.container == ItemInfo.CONTAINER_DESKTOP
                || info.container == ItemInfo.CONTAINER_HOTSEAT;
    }

    /** Takes the item out of what the model keeps; the caller removes its view. */
    public static boolean removeItem(Launcher launcher, ItemInfo info, View view) {
        if (info.container == ItemInfo.CONTAINER_HOTSEAT) {
            LauncherApp.getInstance().getModel().removeFromHotseat(InfoDropTarget.getComponent(info));
        }
        return true;
    }
}
