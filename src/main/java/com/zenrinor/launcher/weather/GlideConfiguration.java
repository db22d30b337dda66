/*
 * Configures Glide when it starts: it logs the default memory cache and bitmap pool sizes
 * calculated for this device and asks for full ARGB_8888 decoding, registering no extra
 * components.
 */
package com.zenrinor.launcher.weather;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    private static final String TAG = "GlideConfiguration";
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The calculator's sizes are only logged and never passed to the builder, so Glide keeps
        // its own defaults.
        MemorySizeCalculator calculatorBuilder = new MemorySizeCalculator(context);
        int mDefaultMemoryCacheSize = calculatorBuilder.getMemoryCacheSize();
        int mDefaultBitmapPoolSize = calculatorBuilder.getBitmapPoolSize();
        Log.d(TAG, "defaultMemoryCacheSize:" + mDefaultMemoryCacheSize);
        Log.d(TAG, "defaultBitmapPoolSize:" + mDefaultBitmapPoolSize);
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
