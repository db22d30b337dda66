package com.zenrinor.launcher;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.zenrinor.launcher.preference.LauncherPreferences;

/**
 * Sizes of the launcher's parts for this screen and the chosen desktop grid.
 */
public class DeviceProfile {
    public static final float ICON_SIZE_DP = 48;
    private static final float ICON_TEXT_SIZE_SP = 12;
    private static final float ICON_DRAWABLE_PADDING_DP = 4;

    /** Columns and rows of a desktop page. */
    public final int numColumns;
    public final int numRows;
    /** Icons in the hotseat. */
    public final int numHotseatIcons;

    public final int iconSizePx;
    public final int iconTextSizePx;
    public final int iconDrawablePaddingPx;

    public DeviceProfile(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Point grid = LauncherPreferences.getInstance().getDesktopGridSize();
        numColumns = grid.x;
        numRows = grid.y;
        numHotseatIcons = grid.x;
        iconSizePx = LauncherUtils.dpToPx(ICON_SIZE_DP, dm);
        iconTextSizePx = Math.round(ICON_TEXT_SIZE_SP * dm.scaledDensity);
        iconDrawablePaddingPx = LauncherUtils.dpToPx(ICON_DRAWABLE_PADDING_DP, dm);
    }
}
