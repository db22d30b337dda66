// Stand-in for Facebook Audience Network's AdChoicesView: a small plain view placed next to a native ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    private final int size;

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        size = Math.round(16 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }
}
