/*
 * Hands over the cropped Bitmap and inherits the dismissal hook from BaseCropListener.
 */
package com.zenrinor.launcher.theme.view.cropview.callback;

import android.graphics.Bitmap;

public interface CropResultListener extends BaseCropListener {
    void onBitmapCropped(Bitmap croppedBitmap);
}
