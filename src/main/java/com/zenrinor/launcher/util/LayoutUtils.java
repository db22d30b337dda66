package com.zenrinor.launcher.util;

import android.view.ViewGroup;

/** Puts the launcher's look on an inflated row or dialog. */
public class LayoutUtils {

    /** Gives the texts of the view tree the launcher's typeface. */
    public static void applyLayout(ViewGroup root) {
        FontManager.applyFont(root.getContext(), root);
    }
}
