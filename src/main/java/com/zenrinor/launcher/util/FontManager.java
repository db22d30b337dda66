package com.zenrinor.launcher.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrinor.launcher.preference.LauncherPreferences;

/**
 * The launcher's typeface: the font file kept in preferences (chosen in the font picker or brought
 * by a theme), or the default typeface for "DEFAULT_FONT" or a file that can't be read. Puts it on
 * the texts of a view tree, keeping each text's style.
 */
public class FontManager {
    private static final String TAG = "FontManager";
    private static FontManager sInstance;

    private String mFontPath;
    private Typeface mTypeface;

    public static synchronized FontManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FontManager();
        }
        return sInstance;
    }

    /** Makes this font file ("DEFAULT_FONT" for the default) the launcher's typeface, kept across a restart. */
    public static void applyFont(Context context, String fontPath) {
        LauncherPreferences.getInstance().setFontPath(fontPath);
    }

    public synchronized Typeface getTypeface() {
        String path = LauncherPreferences.getInstance().getFontPath();
        if (mTypeface == null || !path.equals(mFontPath)) {
            mFontPath = path;
            mTypeface = Typeface.DEFAULT;
            if (!"DEFAULT_FONT".equals(path)) {
                try {
                    mTypeface = Typeface.createFromFile(path);
                } catch (RuntimeException e) {
                    Log.w(TAG, "Can't load the font " + path, e);
                }
            }
        }
        return mTypeface;
    }

    public static void applyFont(Context context, ViewGroup root) {
        if (root == null) {
            return;
        }
        Typeface typeface = getInstance(context).getTypeface();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView) {
                Typeface current = ((TextView) child).getTypeface();
                int style = current == null ? Typeface.NORMAL : current.getStyle();
                ((TextView) child).setTypeface(typeface, style);
            } else if (child instanceof ViewGroup) {
                applyFont(context, (ViewGroup) child);
            }
        }
    }
}
