/*
 * A FrameLayout that can be checked: setChecked and toggle change a flag, and the flag is added to
 * the view's drawable state, so state lists in its background or foreground can react to
 * state_checked.
 */
package com.zenrinor.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class CheckableFrameLayout extends FrameLayout implements Checkable {
    /**
     * Assigning this field directly skips refreshDrawableState, so the drawables would not update
     * until the next state refresh; go through setChecked instead.
     */
    boolean checked;
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public CheckableFrameLayout(Context context) {
        super(context);
    }

    public CheckableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    protected int[]  onCreateDrawableState(int extraSpace) {
        // One extra slot is asked for so that mergeDrawableStates has room to write state_checked;
        // without it the merge would run past the end of the array.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // Refreshing only when the value really changes avoids rebuilding the drawable state on
        // repeated calls with the same value.
        if (checked != this.checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!(this.checked));
    }

}
