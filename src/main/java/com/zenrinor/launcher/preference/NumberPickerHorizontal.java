/*
 * Builds a row of three TextViews, a "-" label, the value and a "+" label, and keeps an int value
 * within [minValue, maxValue]. A tap on either label goes to step, which moves the value by one,
 * wraps or clamps at the ends, shows it through setValue and then tells the listener. Calling
 * setValue directly clamps and shows the number but notifies no one.
 */
package com.zenrinor.launcher.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A number picker laid out across: the value between a "-" and a "+" button. Without wrapping,
 * the value stops at the minimum and the maximum.
 */
public class NumberPickerHorizontal extends LinearLayout {

    public interface OnValueChangedListener {
        void onValueChanged(NumberPickerHorizontal picker, int oldVal, int newVal);
    }

    private final TextView valueView;
    private int minValue;
    private int maxValue;
    private int value;
    /**
     * Wrapping is on by default, so a caller that wants the value to stop at the ends must call
     * setWrapSelectorWheel(false).
     */
    private boolean wrapSelectorWheel = true;
    private OnValueChangedListener listener;

    public NumberPickerHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        TextView decrement = button("-", -1);
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        valueView.setTextSize(20);
        valueView.setMinEms(2);
        TextView increment = button("+", 1);
        addView(decrement);
        addView(valueView);
        addView(increment);
    }

    /**
     * Returns a plain TextView that acts as a button: each click calls step with the fixed step it
     * was built with.
     */
    private TextView button(String label, final int step) {
        TextView button = new TextView(getContext());
        button.setText(label);
        button.setTextSize(24);
        button.setGravity(Gravity.CENTER);
        button.setMinEms(2);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(step);
            }
        });
        return button;
    }

    /**
     * Example with min 1, max 5 and value 5, after a "+" tap: next is 6, which becomes 1 with
     * wrapping and stays 5 without it.
     */
    private void step(int step) {
        int next = value + step;
        if (next > maxValue) {
            next = wrapSelectorWheel ? minValue : maxValue;
        } else if (next < minValue) {
            next = wrapSelectorWheel ? maxValue : minValue;
        }
        // The listener fires only on a real change, so a tap at a clamped end produces no
        // callback.
        if (next != value) {
            int old = value;
            setValue(next);
            if (listener != null) {
                listener.onValueChanged(this, old, next);
            }
        }
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setValue(int value) {
        // The value is clamped against the bounds set at this moment, and both bounds start at 0,
        // so setMinValue and setMaxValue must come first; the bound setters neither re-clamp nor
        // redraw the value.
        this.value = Math.max(minValue, Math.min(maxValue, value));
        valueView.setText(String.valueOf(this.value));
    }

    public int getValue() {
        return value;
    }

    public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
        this.wrapSelectorWheel = wrapSelectorWheel;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }
}
