package com.zenrinor.launcher;

/**
 * A view items are dragged out of, told when the drag is over.
 */
public interface DragSource {
    void onDragFinished();
}
