package com.zenrinor.launcher.util;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets one click through and drops the ones that follow it within
 * {@link #MIN_CLICK_INTERVAL} ms (a double tap acts once).
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 500;
    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }

    protected abstract void onSingleClick(View v);
}
