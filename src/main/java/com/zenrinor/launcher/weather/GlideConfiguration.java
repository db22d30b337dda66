package com.zenrinor.launcher.weather;

import android.content.Context;
import android.util.Log;

import com.a.a.d.b.b.i;
import com.a.a.e_2;
import com.a.a.f.a_2;
import com.a.a.f_2;

public class GlideConfiguration implements a_2 {
    private static final String TAG = "GlideConfiguration";
    @Override
    public void applyOptions(Context context, f_2 builder) {
        i calculatorBuilder = new i(context);
        // Both sizes are only logged; neither is passed to the builder.
        int mDefaultMemoryCacheSize = calculatorBuilder.a();
        int mDefaultBitmapPoolSize = calculatorBuilder.b();
        Log.d(TAG, "defaultMemoryCacheSize:" + mDefaultMemoryCacheSize);
        Log.d(TAG, "defaultBitmapPoolSize:" + mDefaultBitmapPoolSize);
        builder.a(com.a.a.d.a_2.PREFER_ARGB_8888);
    }

    /**
     * Registers nothing.
     */
    @Override
    public void registerComponents(Context context, e_2 glide) {

    }
}
