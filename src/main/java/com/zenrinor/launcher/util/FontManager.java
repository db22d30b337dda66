package com.zenrinor.launcher.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Puts the launcher's typeface on the texts of a view tree, keeping each text's style. There is no
 * typeface setting yet, so the typeface is the default one.
 */
public class FontManager {

    public static void applyFont(Context context, ViewGroup root) {
        if (root == null) {
            return;
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView) {
                Typeface current = ((TextView) child).getTypeface();
                int style = current == null ? Typeface.NORMAL : current.getStyle();
                ((TextView) child).setTypeface(Typeface.DEFAULT, style);
            } else if (child instanceof ViewGroup) {
                applyFont(context, (ViewGroup) child);
            }
        }
    }
}
