package com.zenrinor.launcher;

import android.view.View;

/**
 * A view items are dragged out of, told where the item was dropped. A source supports none of the
 * drop targets unless it says so.
 */
public interface DragSource2 {
    void onDropCompleted(View target, DragController.DragObject d, boolean isFlingToDelete,
            boolean success);

    float getIntrinsicIconScaleFactor();

    default boolean supportsFlingToDelete() {
        return false;
    }

    default boolean supportsAppInfoDropTarget() {
        return false;
    }

    default boolean supportsDeleteDropTarget() {
        return false;
    }

    default void onFlingToDeleteCompleted() {
    }
}
