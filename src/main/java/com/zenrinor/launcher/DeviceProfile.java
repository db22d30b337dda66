package com.zenrinor.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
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
    /** Room beside each icon of the drawer. */
    private static final float ALL_APPS_ICON_PADDING_DP = 16;

    /** Columns and rows of a desktop page. */
    public final int numColumns;
    public final int numRows;
    /** Icons in the hotseat. */
    public final int numHotseatIcons;

    /** The icon and label sizes before the icon layout's scales. */
    public final BaseProfile baseProfile;
    /** The desktop's icon and label sizes: the base ones at the icon layout's scales. */
    public final int iconSizePx;
    public final int iconTextSizePx;
    public final int iconDrawablePaddingPx;
    /** Height of a desktop cell (the room for an icon with its label), and of a drawer icon with its label. */
    public final int cellHeightPx;
    public final int allAppsCellHeightPx;

    public final boolean isPhone;
    public final int allAppsIconSizePx;
    private final int allAppsIconPaddingPx;
    /** Columns of the drawer's list and of its predicted row, set for the drawer's width. */
    public int allAppsNumCols;
    public int allAppsNumPredictiveCols;

    public DeviceProfile(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Point grid = LauncherPreferences.getInstance().getDesktopGridSize();
        numColumns = grid.x;
        numRows = grid.y;
        numHotseatIcons = grid.x;
        baseProfile = new BaseProfile(LauncherUtils.dpToPx(ICON_SIZE_DP, dm),
                Math.round(ICON_TEXT_SIZE_SP * dm.scaledDensity));
        LauncherPreferences.IconLayoutState iconLayout = LauncherPreferences.getInstance().getIconLayoutState();
        iconSizePx = Math.round(baseProfile.iconSizePx * iconLayout.iconSizeScale);
        iconTextSizePx = Math.round(baseProfile.iconTextSizePx * iconLayout.textSizeScale);
        iconDrawablePaddingPx = LauncherUtils.dpToPx(ICON_DRAWABLE_PADDING_DP, dm);
        isPhone = context.getResources().getConfiguration().smallestScreenWidthDp < 600;
        allAppsIconSizePx = baseProfile.iconSizePx;
        allAppsIconPaddingPx = LauncherUtils.dpToPx(ALL_APPS_ICON_PADDING_DP, dm);
        allAppsNumCols = allAppsNumPredictiveCols = numColumns;
        Paint textPaint = new Paint();
        textPaint.setTextSize(baseProfile.iconTextSizePx);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int textHeight = (int) Math.ceil(fm.bottom - fm.top);
        cellHeightPx = (dm.heightPixels
                - context.getResources().getDimensionPixelSize(R.dimen.hotseat_height)) / numRows;
        allAppsCellHeightPx = allAppsIconSizePx + iconDrawablePaddingPx + textHeight
                + 2 * iconDrawablePaddingPx;
    }

    /** As many drawer columns as icons with their room fit in the width. */
    public void updateAppsViewNumCols(Resources res, int widthPx) {
        int cols = Math.max(1, widthPx / (allAppsIconSizePx + 2 * allAppsIconPaddingPx));
        allAppsNumCols = cols;
        allAppsNumPredictiveCols = cols;
    }

    // Icon layout
    public int getIconSizePx() {
        return iconSizePx;
    }

    public int getIconTextSizePx() {
        return iconTextSizePx;
    }

    /** The sizes of a desktop icon before the icon layout's scales. */
    public static class BaseProfile {
        public final int iconSizePx;
        public final int iconTextSizePx;

        BaseProfile(int iconSizePx, int iconTextSizePx) {
            this.iconSizePx = iconSizePx;
            this.iconTextSizePx = iconTextSizePx;
        }
    }

    // Left screen

    /** The workspace's padding (its layout gives it none); the left screen lines up with it. */
    public android.graphics.Rect getWorkspacePadding(boolean isLayoutRtl) {
        return new android.graphics.Rect();
    }
}
