package com.zenrinor.launcher;

/**
 * Something an item can be dragged out of onto the desktop.
 */
public interface DragSource {
    /** The drag has ended, whatever its outcome. */
    void onDragFinished();
}
