/*
 * Keeps the latest system-bar insets and passes them to each direct child that implements
 * Insettable, both when the insets change and when a child is added later. It also supplies its
 * own LayoutParams subclass for inflated, default and converted params.
 */
package com.zenrinor.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FrameLayout that hands the system-bar insets on to its Insettable children.
 */
public class InsettableFrameLayout extends FrameLayout implements Insettable {
    /**
     * Starts as all zeros, so a child added before the first setInsets gets zero insets.
     */
    protected final Rect mInsets = new Rect();

    public InsettableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InsettableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setInsets(Rect insets) {
        // Copied so that onViewAdded can give later children the same values.
        mInsets.set(insets);
        for (int i = 0; i < getChildCount(); i++) {
            setChildInsets(getChildAt(i), insets);
        }
    }

    private void setChildInsets(View child, Rect insets) {
        // Other children are skipped; only direct children are reached here.
        if (child instanceof Insettable) {
            ((Insettable) child).setInsets(insets);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        setChildInsets(child, mInsets);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // A child added without params fills the layout.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams lp) {
            super(lp);
        }
    }
}
