package com.zenrinor.launcher.util;

import android.view.ViewGroup;

/**
 * Applied once to a freshly inflated view tree (a screen's root, a dialog's view, a list row):
 * puts the launcher's typeface on its texts.
 */
public class LayoutUtils {

    public static void applyFonts(ViewGroup root) {
        if (root != null) {
            FontManager.applyFont(root.getContext(), root);
        }
    }
}
