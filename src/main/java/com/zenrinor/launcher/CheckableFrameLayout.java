package com.zenrinor.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * Frame layout that exposes its checked flag as the android state_checked drawable state, so
 * selector drawables can show it.
 */
public class CheckableFrameLayout extends FrameLayout implements Checkable {
    boolean checked;
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public CheckableFrameLayout(Context paramContext) {
        super(paramContext);
    }

    public CheckableFrameLayout(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public CheckableFrameLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    protected int[]  onCreateDrawableState(int paramInt) {
        // One extra slot is requested so mergeDrawableStates has room to add state_checked without
        // overrunning the array.
        int[] arrayOfInt = super.onCreateDrawableState(paramInt + 1);
        if (isChecked()) {
            mergeDrawableStates(arrayOfInt, CHECKED_STATE_SET);
        }
        return arrayOfInt;
    }

    @Override
    public void setChecked(boolean paramBoolean) {
        // Repeated calls with the same value skip the refresh.
        if (paramBoolean != this.checked) {
            this.checked = paramBoolean;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!(this.checked));
    }

}
