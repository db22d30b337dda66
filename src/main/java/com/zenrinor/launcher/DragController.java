package com.zenrinor.launcher;

/**
 * Holds what a drag carries.
 */
public class DragController {

    /** The dragged item and how its drag view is cleaned up. */
    public static class DragObject {
        public Object dragInfo;
        public boolean deferDragViewCleanupPostAnimation = true;
    }
}
