package com.zenrinor.launcher;

/**
 * What a drop hands to the source the item was dragged from.
 */
public class DragController {

    public static class DragObject {
        /** The item dragged. */
        public Object dragInfo;
        /** Whether the drag view is cleaned up only after the drop animation. */
        public boolean deferDragViewCleanupPostAnimation = true;
    }
}
