package com.zenrinor.launcher.weather;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.zenrinor.launcher.Insettable;

public class InssetablePager extends ViewPager implements Insettable {
    protected Rect mInsets = new Rect();

    public InssetablePager(Context context) {
        super(context);
    }

    public InssetablePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Re-applies the stored insets after every measure, so pages the adapter added since the
        // last setInsets also receive them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setInsets(mInsets);
    }

    /**
     * Override this to do inset handling for any children.  The default can be used as an example.
     */
    public void setChildInsets(View child, Rect newInsets, Rect oldInsets) {
        if (child instanceof Insettable) ((Insettable)child).setInsets(newInsets);
    }

    @Override
    public void setInsets(Rect newInsets) {
        // Forward the insets to any children who want them.
        int n = getChildCount();
        // Children get the previous insets as oldInsets, because mInsets is updated only after
        // this loop.
        for (int childNum = 0; childNum < n; ++childNum) {
            View v = getChildAt(childNum);
            setChildInsets(v, newInsets, mInsets);
        }
        // Copies the values; the caller's Rect itself is not kept.
        mInsets.set(newInsets);
    }
}
