package com.zenrinor.launcher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.Locale;

/**
 * Helpers the launcher and its screens share.
 */
public final class LauncherUtils {
    private static final String TAG = "LauncherUtils";

    private LauncherUtils() {
    }

    /** Starts the intent; a missing activity is reported with a toast instead of a crash. */
    public static boolean startActivitySafely(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.e(TAG, "Unable to launch " + intent, e);
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public static int dpToPx(float dp, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    public static int dpToPx(Context context, float dp) {
        return dpToPx(dp, context.getResources().getDisplayMetrics());
    }

    public static boolean isRtl(Resources res) {
        return res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** The label without leading and trailing white space (including non-breaking spaces). */
    public static String trim(CharSequence s) {
        if (s == null) {
            return null;
        }
        return s.toString().replaceAll("^[\\s\\u00A0]+|[\\s\\u00A0]+$", "");
    }

    /** Draws the drawable into a square bitmap of the launcher's icon size. */
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        Launcher launcher = LauncherApp.getInstance().getLauncher();
        int size = launcher != null ? launcher.getDeviceProfile().iconSizePx
                : dpToPx(context, DeviceProfile.ICON_SIZE_DP);
        if (icon instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) icon).getBitmap();
            if (b != null && b.getWidth() == size && b.getHeight() == size) {
                return b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, size, size);
        icon.draw(canvas);
        return bitmap;
    }

    /** The icon a shortcut names by resource ("package:type/name") in its package; null when it can't be found. */
    public static Bitmap loadIconFromResource(String packageName, String resourceName, Context context) {
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(packageName);
            int id = resources.getIdentifier(resourceName, null, null);
            return createIconBitmap(resources.getDrawable(id, null), context);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            return null;
        }
    }

    /** The icon stored as image bytes in the cursor's column; null when there are none. */
    public static Bitmap loadIconFromCursor(Cursor cursor, int iconIndex, Context context) {
        byte[] data = cursor.getBlob(iconIndex);
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        return bitmap == null ? null : createIconBitmap(new BitmapDrawable(context.getResources(), bitmap), context);
    }

    /**
     * The query that tells the report server about this install: version, device and locale, e.g.
     * "themeId=s8edge&ver=1.0&os=1&facturer=X&brand=Y&lang=en&country=US"; null without package info.
     */
    public static String getReportParams(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return "themeId=s8edge&ver=" + Uri.encode(info.versionName) + "&os=" + info.versionCode
                    + "&facturer=" + Uri.encode(Build.MANUFACTURER) + "&brand=" + Uri.encode(Build.BRAND)
                    + "&lang=" + Locale.getDefault().getLanguage()
                    + "&country=" + Locale.getDefault().getCountry();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Whether the user agreed to the welcome terms; false until one is recorded. */
    public static boolean getWelcomeAgreed(Context context) {
        return context.getSharedPreferences(LauncherApp.getPreferencesName(), Context.MODE_PRIVATE)
                .getBoolean("welcome_agreed", false);
    }

    // Themes

    public static PackageInfo getPackageInfo(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        return pkg != null && getPackageInfo(context, pkg) != null;
    }

    /** The drawable resource decoded and scaled to width x height (as decoded when either is 0). */
    public static Bitmap decodeScaledBitmap(Resources res, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = 1;
        while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A theme's icon: its back, the app's icon shrunk to scale with the mask cut out of it, and
     * its cover on top, at the launcher's icon size.
     */
    public static Bitmap createThemedIconBitmap(Drawable icon, Drawable back, Drawable mask,
            Drawable upon, float scale, Context context) {
        Bitmap result = createIconBitmap(back, context).copy(Bitmap.Config.ARGB_8888, true);
        int size = result.getWidth();
        Bitmap layer = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas layerCanvas = new Canvas(layer);
        int inset = Math.round(size * (1 - scale) / 2);
        icon.setBounds(inset, inset, size - inset, size - inset);
        icon.draw(layerCanvas);
        if (mask != null) {
            Paint cut = new Paint();
            cut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            layerCanvas.drawBitmap(createIconBitmap(mask, context), 0, 0, cut);
        }
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(layer, 0, 0, null);
        if (upon != null) {
            upon.setBounds(0, 0, size, size);
            upon.draw(canvas);
        }
        return result;
    }

    // App lock
    /** Some activity answers the intent. */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /** Hides the soft keyboard shown for the view's window. */
    public static void hideSoftInput(InputMethodManager imm, View view) {
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Widgets

    /** True with the given probability (0 never, 1 always). */
    public static boolean hitProbability(double probability) {
        return Math.random() < probability;
    }

    // Speed-up widget
    /** The status bar's height in pixels, 0 when the system doesn't name one. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    // Search page
    /** Shows the soft keyboard for the view. */
    public static void showSoftInput(InputMethodManager imm, View view) {
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** The text with every match of the keyword (ignoring case when asked) in the colour. */
    public static android.text.SpannableString highlightText(int color, String text, String keyword,
            boolean ignoreCase) {
        android.text.SpannableString span = new android.text.SpannableString(text);
        if (keyword == null || keyword.isEmpty()) {
            return span;
        }
        String haystack = ignoreCase ? text.toLowerCase() : text;
        String needle = ignoreCase ? keyword.toLowerCase() : keyword;
        for (int i = haystack.indexOf(needle); i >= 0; i = haystack.indexOf(needle, i + needle.length())) {
            span.setSpan(new android.text.style.ForegroundColorSpan(color), i, i + needle.length(),
                    android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    // Desktop settings
    /** The current wallpaper as a bitmap, or null when there is none to read. */
    public static Bitmap getWallpaperBitmap(Context context) {
        Drawable wallpaper = android.app.WallpaperManager.getInstance(context).getDrawable();
        if (wallpaper instanceof android.graphics.drawable.BitmapDrawable) {
            return ((android.graphics.drawable.BitmapDrawable) wallpaper).getBitmap();
        }
        return null;
    }

    // Reset
    /** Shows the status bar again over the activity (drops the full-screen flag). */
    public static void showStatusBar(android.app.Activity activity) {
        activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** The key under which this app's permission state is kept in the launcher's preferences. */
    public static String getPermissionKey(Context context) {
        return context.getPackageName() + ".permission_state";
    }

    public static void setPermissionState(Context context, String key, int state) {
        context.getSharedPreferences(LauncherApp.getPreferencesName(), Context.MODE_PRIVATE)
                .edit().putInt(key, state).apply();
    }
}
