package com.zenrinor.launcher;

/**
 * Default values of the launcher's settings.
 */
public final class LauncherDefaults {
    /** Desktop grid: columns and rows. */
    public static final int GRID_COLUMNS = 4;
    public static final int GRID_ROWS = 5;

    // Reset to defaults
    /** The items of the per-item switches the reset turns back (hot words, push, quick access). */
    public static final String HOT_WORD_KEY = "hot_word";
    public static final String PUSH_KEY = "push";
    public static final String QUICK_ACCESS_KEY = "quick_access";
    /** The desktop pages' padding (dp). */
    public static final int HORIZONTAL_PADDING = 8;
    public static final float VERTICAL_PADDING = 8f;

    private LauncherDefaults() {
    }
}
