package com.zenrinor.launcher.tools.cpucooler.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cooler's result: under the title bar, the message for how the cooling went and, after a
 * clean, the seconds left until the CPU has cooled down.
 */
public class CoolResultLayout extends LinearLayout {
    /** animAction values: a clean ran (0), nothing to cool (97), cooled a moment ago (98, 99). */
    private static final int ACTION_COOLED = 0;
    private static final int ACTION_NO_PROCESS = 97;

    private TextView resultText;
    private TextView secondText;
    private final List<Runnable> pending = new ArrayList<>();

    public CoolResultLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        resultText = (TextView) findViewById(R.id.cool_result_text);
        secondText = (TextView) findViewById(R.id.cool_result_second);
    }

    public void showResult(int animAction) {
        if (animAction == ACTION_COOLED) {
            resultText.setText(R.string.cool_result_cooling_msg);
            secondText.setVisibility(VISIBLE);
        } else if (animAction == ACTION_NO_PROCESS) {
            resultText.setText(R.string.no_process_optimized_result_msg);
            secondText.setVisibility(GONE);
        } else {
            resultText.setText(R.string.cool_result_already_cool_msg);
            secondText.setVisibility(GONE);
        }
    }

    public void setSecond(String second) {
        secondText.setText(second);
    }

    public void endCountdown() {
        secondText.setVisibility(GONE);
    }

    public void showCountdownResult() {
        resultText.setText(R.string.cool_result_cooled_msg);
    }

    @Override
    public boolean postDelayed(Runnable action, long delayMillis) {
        pending.add(action);
        return super.postDelayed(action, delayMillis);
    }

    /** Drops the countdown steps still pending on this view. */
    public void release() {
        for (Runnable action : pending) {
            removeCallbacks(action);
        }
        pending.clear();
    }
}
