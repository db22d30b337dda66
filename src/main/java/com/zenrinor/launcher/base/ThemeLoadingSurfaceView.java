/*
 * Shows a spinning loading icon on a SurfaceView that is drawn from a background thread.
 * startLoading creates an AnimationThread, which sets the shared running flag when started. The
 * thread then loops, adding 5 degrees to rotationAngle and calling drawFrame about every 10 ms,
 * for as long as running is set and no stop was requested. Each frame renders the rotated icon
 * into a new square bitmap through the reused rotationCanvas, clears the surface and draws the
 * bitmap at the top-left. The loop ends when stopLoading, surfaceDestroyed or a failed draw in
 * drawFrame clears running.
 */
package com.zenrinor.launcher.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.R;

public class ThemeLoadingSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = ThemeLoadingSurfaceView.class.getSimpleName() + " xxxxtest";

    private SurfaceHolder surfaceHolder;
    private Drawable loadingIcon;
    private Canvas rotationCanvas;
    private float rotationAngle;
    private int iconHeight;
    private int iconWidth;
    private int canvasSize;
    private AnimationThread animationThread;
    /**
     * Shared between the UI thread and the animation thread: set by AnimationThread.start, cleared
     * by requestStop, surfaceDestroyed and drawFrame's catch.
     */
    private boolean running = false;
    private Paint paint;
    /**
     * Pivot for the rotation, in pixels, obtained from 25 through LauncherUtils.dpToPx.
     */
    private float pivotOffset;

    public ThemeLoadingSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Allocates a fresh canvasSize×canvasSize bitmap per frame, then rotates the shared canvas by
     * angle around (pivotOffset, pivotOffset) before drawing the icon; the angle keeps growing,
     * and 360 degrees turns the same as 0.
     */
    private Bitmap renderFrame(float angle) {
        Bitmap bitmap = Bitmap.createBitmap(canvasSize, canvasSize, Bitmap
                .Config.ARGB_4444);
        rotationCanvas.setBitmap(bitmap);
        rotationCanvas.rotate(angle, pivotOffset, pivotOffset);
        rotationCanvas.save();
        loadingIcon.draw(rotationCanvas);
        rotationCanvas.restore();
        rotationCanvas.rotate(-angle, canvasSize / 2, canvasSize / 2);
        rotationCanvas.setBitmap(null);
        return bitmap;
    }

    private void initView() {
        // place the surface above the window so the loading icon is drawn on top
        setZOrderOnTop(true);
        surfaceHolder = getHolder();
        paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // This call replaces the CLEAR mode set above, so only SRC takes effect and frame pixels,
        // transparency included, replace what is on the surface.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        loadingIcon = getResources().getDrawable(R.drawable.ic_theme_loading);
        iconHeight = loadingIcon.getIntrinsicHeight();
        iconWidth = loadingIcon.getIntrinsicWidth();
        // The square side is the larger icon dimension, so a 72×60 icon gets a 72×72 bitmap.
        canvasSize = Math.max(iconWidth, iconHeight);
        Rect drawable3x = new Rect(0, 0, iconWidth, iconHeight);
        loadingIcon.setBounds(drawable3x);
        rotationCanvas = new Canvas();
        surfaceHolder.addCallback(this);
        pivotOffset = LauncherUtils.dpToPx(25, getResources().getDisplayMetrics());
    }

    public void startLoading() {
        setVisibility(VISIBLE);
        // A new thread starts only while running is false, so repeated calls do not start a second
        // animation thread.
        if (!running) {
            animationThread = new AnimationThread(surfaceHolder);
            animationThread.start();
        }
    }

    public void drawFrame() {
        try {
            // Returns without drawing when the view is stopped or the surface is not yet, or no
            // longer, valid.
            if (!running || surfaceHolder == null || !surfaceHolder.getSurface()
                    .isValid()) return;
            // A translucent format lets the cleared areas show what lies beneath the surface.
            surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
            Canvas canvas = surfaceHolder.lockCanvas();
            if (null != canvas) {
                canvas.drawColor(0x00000000);
                Bitmap frame = renderFrame(rotationAngle);
                // Clearing before drawing removes the previous frame, since each new frame is
                // drawn over the same area.
                canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                canvas.drawBitmap(frame, 0f, 0f, paint);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        } catch (IllegalStateException e) {
            // the surface may be destroyed while a frame is being drawn
            running = false;
        }
    }

    public void stopLoading() {
        setVisibility(GONE);
        if (animationThread != null) {
            // requestStop clears both flags, and interrupt wakes the thread from its sleep; the
            // loop prints the InterruptedException and then exits on its next check.
            animationThread.requestStop();
            animationThread.interrupt();
            animationThread = null;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Ends the draw loop; a later startLoading then creates a new thread.
        running = false;
    }

    class AnimationThread extends Thread {
        private SurfaceHolder holder;
        private volatile boolean stopRequested = false;

        AnimationThread(SurfaceHolder holder) {
            this.holder = holder;
        }

        public void requestStop() {
            stopRequested = true;
            running = false;
        }

        @Override
        public synchronized void start() {
            // running is set before the thread starts, so the loop condition holds on its first
            // check.
            running = true;
            super.start();
        }

        @Override
        public void run() {
            while (running && !stopRequested) {
                try {
                    // Each frame, including its 10 ms sleep, runs while holding the holder's
                    // monitor.
                    synchronized (holder) {
                        rotationAngle += 5;
                        drawFrame();
                        try {
                            // At 5 degrees per step, one full turn takes 72 frames, at least 0.72
                            // s plus drawing time.
                            sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
