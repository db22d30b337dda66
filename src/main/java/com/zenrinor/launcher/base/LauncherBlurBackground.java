/*
 * Builds a blurred, darkened copy of the wallpaper as this view's background, and shows or hides
 * the view with alpha fades. Each path takes a bitmap from the Launcher's getWallpaperBitmap,
 * blurs it with StackBlurManager, wraps it in a BitmapDrawable with a gray MULTIPLY filter and
 * sets it as a background. setFolderBlur blurs through applyBlurToBackground, then either switches
 * visibility at once or fades through animateAlpha. blurBackground first paints a downscaled
 * capture of the window over the wallpaper before blurring. The constructor casts its context to
 * Launcher, so the view must be inflated by a Launcher.
 */
package com.zenrinor.launcher.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.enrique.stackblur.StackBlurManager;
import com.zenrinor.launcher.InsettableFrameLayout;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;

/**
 * Blurred wallpaper background view.
 */
public class LauncherBlurBackground extends InsettableFrameLayout {

    private static final String TAG = "LauncherBlurBackground";
    private Launcher launcher;
    private WallpaperManager wallpaperManager;
    private Drawable blurDrawable;
    /**
     * Radius used only by applyBlurToBackground; it is fixed at 10 in the constructor and is
     * separate from the radius passed to blurBackground.
     */
    private int blurRadius;
    /**
     * Most recent fade started by animateAlpha, kept so that a new fade can cancel one still
     * running.
     */
    private ObjectAnimator alphaAnimator;

    public LauncherBlurBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        launcher = (Launcher) context;
        wallpaperManager = WallpaperManager.getInstance(context);
        blurRadius = 10;
    }

    /**
     * blur the wallpaper and set it as the view's background.
     */
    public static void applyWallpaperBlur(View view, int blurRadius) {
        // get wallpaper
        try {
            // Uses the app-wide Launcher instead of a view context, so any view can be given the
            // background; a null launcher or bitmap leaves the background unchanged, and every
            // exception is swallowed.
            Launcher launcher = LauncherApp.getInstance().getLauncher();
            if (launcher == null) return;

            Bitmap bitmap = launcher.getWallpaperBitmap(blurRadius);
            if (bitmap == null) return;

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
            // The blurRadius argument only goes to getWallpaperBitmap; the blur itself always uses
            // radius 20.
            Bitmap outputBitmap = new StackBlurManager(bitmap).process(20);
            Drawable newDrawable = new BitmapDrawable(launcher.getResources(), outputBitmap);
            newDrawable.setAlpha(255);
            // Color.GRAY has channels 0x88, so MULTIPLY scales each channel by about 0.53; a white
            // pixel of 255 becomes about 136.
            newDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            view.setBackground(newDrawable);
        } catch (Exception e) {
        }
    }

    /**
     * Returns false and leaves the background as it was when no wallpaper bitmap is available;
     * setFolderBlur only logs that result.
     */
    private boolean applyBlurToBackground() {
        Bitmap bitmap = launcher.getWallpaperBitmap(4);
        if (bitmap == null) return false;

        Bitmap outputBitmap = new StackBlurManager(bitmap).process(blurRadius);
        blurDrawable = new BitmapDrawable(getResources(), outputBitmap);
        blurDrawable.setAlpha(255);
        blurDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        setBackground(blurDrawable);
        return true;
    }

    /**
     * take the screenshot of current activity.
     */
    private Bitmap captureRootView(int scale) {
        // Integer division shrinks the window size, so a 1080x1920 window at scale 4 gives a
        // 270x480 thumbnail; the drawing cache is switched on only around the read.
        View vRoot = launcher.getWindow().getDecorView().getRootView();
        int height = vRoot.getHeight() / scale;
        int width = vRoot.getWidth() / scale;
        vRoot.setDrawingCacheEnabled(true);
        Bitmap bitmap = ThumbnailUtils.extractThumbnail(vRoot.getDrawingCache(), width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        vRoot.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * show this blur view with animated alpha value.
     */
    private void animateAlpha(final boolean isShow, int duration) {
        // Only the end value is given, so the animator starts from the view's current alpha and an
        // interrupted fade resumes from where it stopped.
        PropertyValuesHolder pvAlpha = PropertyValuesHolder.ofFloat("alpha", isShow ? 1.0f : 0.0f);
        if (alphaAnimator != null) {
            // Cancelling runs the old listener's onAnimationEnd, so a cancelled hide sets GONE
            // before the new show's onAnimationStart sets VISIBLE again.
            alphaAnimator.cancel();
        }
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, pvAlpha);
        alphaAnimator = animator;
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility changes at the edges of the fade: a show becomes visible before the
                // first frame, and a hide is removed only after reaching alpha 0, so the fade-out
                // can be seen.
                if (!isShow) {
                    setVisibility(GONE);
                }
                setLayerType(View.LAYER_TYPE_NONE, null);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (isShow) {
                    setVisibility(VISIBLE);
                }
                // A hardware layer is held for the fade so each alpha step does not redraw the
                // children; it is dropped again in onAnimationEnd.
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        });
        animator.start();
    }

    /**
     * draw the screenshot of current screen over the wallpaper and blur the result
     */
    public void blurBackground(int blurRadius) {
        try {
            Bitmap capture = captureRootView(4);
            Bitmap wallpaper = launcher.getWallpaperBitmap(4);
            // Without a wallpaper the background becomes plain black and the capture is not used.
            if (wallpaper == null) {
                setBackgroundColor(Color.BLACK);
                Log.d(TAG, "blurBackground: wallpaper is null");
                return;
            }

            Log.d(TAG, "blurBackground: screen shot" + capture);
            // The capture is painted into the wallpaper bitmap itself at the top-left corner and
            // the combined image is blurred; Canvas needs a mutable bitmap and throws otherwise,
            // which the catch below logs.
            Canvas canvas = new Canvas(wallpaper);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(capture, 0.0F, 0.0F, paint);

            Bitmap outputBitmap = new StackBlurManager(wallpaper).process(blurRadius);
            Drawable newDrawable = new BitmapDrawable(getResources(), outputBitmap);
            newDrawable.setAlpha(255);
            newDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            setBackground(newDrawable);
        } catch (Exception e) {
            // On any failure the background stays as it was and only a debug log is written.
            Log.d(TAG, "blurBackground: " + e.getMessage());
        }
    }

    /**
     * blur the background as {@link #blurBackground(int)} does, then fade this view in.
     */
    public void blurBackgroundAnimated(int blurRadius, long duration) {
        // The background is set synchronously before the fade begins; this animator is not stored
        // in alphaAnimator, so animateAlpha cannot cancel it, and it only ever fades in.
        blurBackground(blurRadius);
        PropertyValuesHolder pvAlpha = PropertyValuesHolder.ofFloat("alpha", 1.0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, pvAlpha);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setLayerType(View.LAYER_TYPE_NONE, null);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        });
        animator.start();
    }

    /**
     * The blur is rebuilt only when showing; a hide reuses nothing. When duration is zero or less,
     * visibility switches immediately and alpha is left at whatever the last fade set.
     */
    public void setFolderBlur(boolean needBlur, int duration){
        if(needBlur){
            boolean result = applyBlurToBackground();
            Log.d(TAG, "folder background blured:" + result);
        }

        if(duration <= 0){
            setVisibility(needBlur ? VISIBLE : GONE);
        }else {
            animateAlpha(needBlur, duration);
        }
    }

}
