package com.zenrinor.launcher.tools.cpucooler.ui;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

/**
 * Animates the process list; when the rows removed by a clean have all gone, the listener is told
 * to show the result.
 */
public class ScanItemAnimator extends DefaultItemAnimator {
    private final CoolingListener listener;

    public ScanItemAnimator(CoolingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRemoveFinished(RecyclerView.ViewHolder item) {
        super.onRemoveFinished(item);
        isRunning(new ItemAnimatorFinishedListener() {
            @Override
            public void onAnimationsFinished() {
                listener.showResult();
            }
        });
    }

    public interface CoolingListener {
        void showResult();
    }
}
