package com.zenrinor.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Hides an app: it leaves the desktop and the drawer and shows in the hidden-apps panel.
 */
public class HideDropTarget extends View {

    /** A drag source that wants to know whether the user confirmed the hide. */
    public interface HideResultListener {
        void onHideResult(boolean hidden);
    }

    public HideDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Only apps can be hidden, and only through the component their item starts. */
    public static boolean supportsDrop(ItemInfo info) {
        return info.itemType == ItemInfo.ITEM_TYPE_APPLICATION
                && InfoDropTarget.getComponent(info) != null;
    }
}
