package com.zenrinor.launcher;

import android.view.View;

/**
 * Something an item can be dragged out of, told how the drop went.
 */
public interface DragSource2 {
    void onDropCompleted(View target, DragController.DragObject d, boolean isFlingToDelete,
                         boolean success);

    float getIntrinsicIconScaleFactor();
}
