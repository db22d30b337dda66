/*
 * A Glide BitmapTransformation that copies the image into an ARGB_8888 bitmap of the same size and
 * strokes a rectangle of the given colour around its edge. The target bitmap comes from Glide's
 * pool when one is free. The border width is turned from dp to pixels once, in the constructor.
 * getId builds Glide's cache key from width and colour, so differently framed copies are cached
 * apart.
 */
package com.zenrinor.launcher.theme.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * A Glide transformation that frames the image with a border of the given width (dp) and colour.
 */
public class BorderTransformation extends BitmapTransformation {
    private final float borderWidth;
    private final int borderColor;

    public BorderTransformation(Context context, int borderWidthDp, int borderColor) {
        super(context);
        // For example, 2 dp on a density 3 screen gives 6 px.
        this.borderWidth = borderWidthDp * context.getResources().getDisplayMetrics().density;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int w = toTransform.getWidth();
        int h = toTransform.getHeight();
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(toTransform, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(borderColor);
        // A stroke is centred on its path, so insetting the rectangle by half the width keeps the
        // whole border inside the bitmap: with 6 px the rect runs from 3 to w - 3, and the stroke
        // covers 0..6 and w - 6..w.
        float half = borderWidth / 2;
        canvas.drawRect(half, half, w - half, h - half, paint);
        return result;
    }

    @Override
    public String getId() {
        return "BorderTransformation(" + borderWidth + "," + borderColor + ")";
    }
}
