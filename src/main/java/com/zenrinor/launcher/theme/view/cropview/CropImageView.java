/*
 * Lets the user pick a part of an image with a crop frame of fixed aspect ratio. load decodes the
 * image on a worker thread, downsampled so no side exceeds 2048 px, and posts it back to the main
 * thread, where setCropMode centres the largest frame of the current ratio. The frame is kept in
 * bitmap pixels. onDraw maps it to view pixels with the FIT_CENTER scale and offsets and shades
 * the image outside it. onTouchEvent turns drags back into bitmap pixels and clamps them to the
 * image, and requestCrop cuts the bitmap under the frame.
 */
package com.zenrinor.launcher.theme.view.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zenrinor.launcher.theme.view.cropview.callback.BaseCropListener;
import com.zenrinor.launcher.theme.view.cropview.callback.CropProgressListener;
import com.zenrinor.launcher.theme.view.cropview.callback.CropResultListener;

import java.io.InputStream;

/**
 * Shows an image with a crop frame of the chosen aspect ratio (9:16 for a fixed wallpaper, 9:8
 * for a scrolling one), as large as the image allows; a drag moves the frame over the image, and
 * requestCrop hands the part of the image under the frame to the listener.
 */
public class CropImageView extends ImageView {

    /**
     * value is what setCropMode reports through the progress listener (1 for 9:16, 0 for 9:8);
     * width and height are the frame's width:height terms.
     */
    public enum AspectRatio {
        RATIO_9_16(1, 9, 16),
        RATIO_9_8(0, 9, 8);

        private final int value;
        final int width;
        final int height;

        AspectRatio(int value, int width, int height) {
            this.value = value;
            this.width = width;
            this.height = height;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Longest side a decoded image may have; decode doubles the sample size until the image fits.
     */
    private static final int MAX_SIDE = 2048;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private Bitmap bitmap;
    private AspectRatio ratio = AspectRatio.RATIO_9_16;
    /**
     * Told the ratio's value each time setCropMode runs, even before an image has loaded.
     */
    private CropProgressListener modeCallBack;
    /** The frame in the bitmap's pixels. */
    private final RectF frame = new RectF();
    /**
     * Last touch point in view pixels, so each move shifts the frame by the step since the
     * previous event.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x99000000);
    }

    /** Decodes the image off the main thread (scaled to at most 2048 px a side) and shows it; onDismiss when it can't be read. */
    public void load(final Uri uri, final BaseCropListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Decoding runs here, off the main thread; the result, or null, goes back through
                // post because the view must be updated on the main thread.
                final Bitmap decoded = decode(uri);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (decoded == null) {
                            if (listener != null) listener.onDismiss();
                            return;
                        }
                        bitmap = decoded;
                        setImageBitmap(decoded);
                        // Recomputes the frame for the new image with the ratio already chosen,
                        // and reports that ratio again.
                        setCropMode(ratio);
                    }
                });
            }
        }).start();
    }

    private Bitmap decode(Uri uri) {
        try {
            // The first pass reads only the size (inJustDecodeBounds), so no pixels are allocated;
            // the stream is then reopened for the real decode, since the first one has been
            // consumed.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // For a 5000 x 3000 image: 5000/1 and 5000/2 exceed 2048, but 5000/4 = 1250 does not,
            // so inSampleSize is 4 and the decode is about 1250 x 750.
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            in = getContext().getContentResolver().openInputStream(uri);
            Bitmap result = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return result;
        } catch (Exception e) {
            Log.e("CropImageView", "can't read " + uri, e);
            return null;
        }
    }

    public void setCropModeCallBack(CropProgressListener callBack) {
        modeCallBack = callBack;
    }

    /** Centres the largest frame of this ratio on the image and reports the ratio. */
    public void setCropMode(AspectRatio aspectRatio) {
        ratio = aspectRatio;
        if (bitmap != null) {
            // Starts from the full width and derives the height, and fits the height instead when
            // that is too tall: for 1080 x 1440 at 9:16, h = 1920 > 1440, so h = 1440, w = 810,
            // left = 135, top = 0.
            float w = bitmap.getWidth();
            float h = w * ratio.height / ratio.width;
            if (h > bitmap.getHeight()) {
                h = bitmap.getHeight();
                w = h * ratio.width / ratio.height;
            }
            float left = (bitmap.getWidth() - w) / 2;
            float top = (bitmap.getHeight() - h) / 2;
            frame.set(left, top, left + w, top + h);
            invalidate();
        }
        if (modeCallBack != null) modeCallBack.onProgress(ratio.getValue());
    }

    /** The image's part under the frame, to the listener; nothing while no image is shown. */
    public void requestCrop(CropResultListener listener) {
        // Width and height are clamped so that rounding the frame's edges cannot reach past the
        // bitmap, which createBitmap would reject.
        if (bitmap == null || listener == null) return;
        int left = Math.round(frame.left);
        int top = Math.round(frame.top);
        int width = Math.min(Math.round(frame.width()), bitmap.getWidth() - left);
        int height = Math.min(Math.round(frame.height()), bitmap.getHeight() - top);
        listener.onBitmapCropped(Bitmap.createBitmap(bitmap, left, top, width, height));
    }

    /** Bitmap pixels per view pixel (FIT_CENTER). */
    private float scale() {
        // The smaller of the two fits keeps the whole image inside the padded area; a bitmap
        // coordinate times this value gives view pixels.
        return Math.min((float) (getWidth() - getPaddingLeft() - getPaddingRight()) / bitmap.getWidth(),
                (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0) return;
        float s = scale();
        float dx = (getWidth() - bitmap.getWidth() * s) / 2;
        float dy = (getHeight() - bitmap.getHeight() * s) / 2;
        RectF shown = new RectF(dx + frame.left * s, dy + frame.top * s, dx + frame.right * s, dy + frame.bottom * s);
        // Four shade rectangles: above and below the frame across the image's width, then left and
        // right of it between the frame's top and bottom, so the image outside the frame is
        // darkened without overlap.
        canvas.drawRect(dx, dy, getWidth() - dx, shown.top, shadePaint);
        canvas.drawRect(dx, shown.bottom, getWidth() - dx, getHeight() - dy, shadePaint);
        canvas.drawRect(dx, shown.top, shown.left, shown.bottom, shadePaint);
        canvas.drawRect(shown.right, shown.top, getWidth() - dx, shown.bottom, shadePaint);
        canvas.drawRect(shown, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no image loaded, touches get ImageView's default handling.
        if (bitmap == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            // Returning true on down is what lets the view receive the move events that follow.
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float s = scale();
                // Dividing by the scale turns the finger's step into bitmap pixels; the clamps
                // keep the frame inside the image, e.g. left 10, right 900, width 1000, dx -50
                // gives max(-10, min(-50, 100)) = -10.
                float dx = (event.getX() - lastX) / s;
                float dy = (event.getY() - lastY) / s;
                dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
                dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
                frame.offset(dx, dy);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
