/*
 * Helpers for floating windows added directly through WindowManager. createLayoutParams builds the
 * base parameters: a window type chosen by API level, hardware acceleration, fullscreen, not
 * touch-modal, a transparent format, and the given size at an offset from the top-left. The
 * non-focusable and portrait variants add flags on top of that base. addViewSafely and
 * removeViewSafely check whether the view already has a parent, catch exceptions, and report
 * success as a boolean.
 */
package com.zenrinor.launcher.news.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public final class WindowUtils {

    public static final WindowManager.LayoutParams createLayoutParams(Context context, int width, int height, int x, int y) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Below API 19 the window type is TYPE_PHONE, and from API 19 on it is TYPE_TOAST.
        if (isPreKitKat(context)) {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window's bounds pass to the windows behind
        // it.
        params.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.TRANSPARENT;

        // With LEFT and TOP gravity, x and y are pixel offsets from the screen's top-left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = width;
        params.height = height;
        params.x = x;
        params.y = y;
        return params;
    }

    public static boolean isPreKitKat(Context context) {
        // 19 is the KitKat API level. The context argument is not used.
        return Build.VERSION.SDK_INT < 19;
    }


    public static final boolean removeViewSafely(WindowManager wm, View view) {
        // A view with no parent counts as not attached, so false means it was not attached or
        // removeView threw.
        if (view.getParent() != null) {
            try {
                wm.removeView(view);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static final boolean addViewSafely(WindowManager wm, View view, WindowManager.LayoutParams params) {
        // A view that already has a parent is not added again, and false is returned. False is
        // also returned if addView throws.
        if (view.getParent() == null) {
            try {
                wm.addView(view, params);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static final WindowManager.LayoutParams createNonFocusableParams(Context context, int width, int height, int x, int y) {
        WindowManager.LayoutParams params = createLayoutParams(context, width, height, x, y);
        // FLAG_NOT_FOCUSABLE keeps key input going to the windows behind. ALT_FOCUSABLE_IM changes
        // how the window is layered with the input method.
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        return params;
    }

    public static final WindowManager.LayoutParams createPortraitParams(Context context, int width, int height, int x, int y) {
        WindowManager.LayoutParams params = createLayoutParams(context, width, height, x, y);
        // These flags let the window extend under the status and navigation bars, and the
        // orientation is locked to portrait.
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        return params;
    }

}
