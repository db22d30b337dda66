package com.zenrinor.launcher;

/**
 * Default values of the launcher's settings.
 */
public final class LauncherDefaults {
    /** Desktop grid: columns and rows. */
    public static final int GRID_COLUMNS = 4;
    public static final int GRID_ROWS = 5;

    private LauncherDefaults() {
    }
}
