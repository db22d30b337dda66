/*
 * Decodes a bitmap resource at reduced size. A bounds-only pass reads its dimensions, the sample
 * size is doubled while the halved image still meets the requested size, and a second pass decodes
 * the pixels.
 */
package com.zenrinor.setdefault;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class SetDefaultBitmapUtil {

    /**
     * Decodes the image at the largest power-of-two reduction that keeps it at least
     * reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        // For a 1000x800 image with 200x200 requested, 2 gives 500x400 and 4 gives 250x200, while
        // 8 would give 125, so 4 is used.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
