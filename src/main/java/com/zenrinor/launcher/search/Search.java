/*
 * A plain InsettableFrameLayout subclass whose two constructors pass their arguments straight to
 * the superclass, adding no behaviour.
 */
package com.zenrinor.launcher.search;

import android.content.Context;
import android.util.AttributeSet;

import com.zenrinor.launcher.InsettableFrameLayout;

public class Search extends InsettableFrameLayout {
    public Search(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Search(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
