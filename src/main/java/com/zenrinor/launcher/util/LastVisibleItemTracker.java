// The missing util.LastVisibleItemTracker: the store lists ask it for the last row on screen.
package com.zenrinor.launcher.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/** Reads the adapter position of the last visible row of a list laid out by a LinearLayoutManager. */
public class LastVisibleItemTracker {
    private final RecyclerView recyclerView;

    private LastVisibleItemTracker(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public static LastVisibleItemTracker attach(RecyclerView recyclerView) {
        return new LastVisibleItemTracker(recyclerView);
    }

    /** The last row on screen, or -1 when the list shows none. */
    public int getLastVisibleItemPosition() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        return -1;
    }

    /** The first row on screen, or -1 when the list shows none (the news list's jump-to-top button). */
    public int getFirstVisibleItemPosition() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        }
        return -1;
    }
}
