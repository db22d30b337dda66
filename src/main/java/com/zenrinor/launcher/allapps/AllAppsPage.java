/*
 * Base for one page of the all-apps screen: attach stores the shared AllAppsStore and listener,
 * then calls onAttach, so subclasses can use both from onAttach onward; other hooks are left to
 * subclasses.
 */
package com.zenrinor.launcher.allapps;

import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.launcher.util.ComponentKey;

import java.util.ArrayList;

public abstract class AllAppsPage {

    protected AllAppsStore model;
    protected AllAppsListener listener;

    public abstract View createView(ViewGroup parent);
    public abstract void onResume();
    public abstract boolean hasItems();
    public abstract void onPause();
    public void onDestroy() {
    }

    public final void attach(AllAppsStore model, AllAppsListener listener) {
        this.model = model;
        this.listener = listener;
        onAttach();
    }

    protected abstract void onAttach();

    public abstract void onTransitionEnd();

    public abstract boolean isSearchFieldFocused();

    public abstract void focusSearchField();

    public abstract void reset();

    /**
     * Receives search results as component keys with their query, and whether searching is under
     * way.
     */
    public interface AllAppsListener {
        void onSearchResults(String query, ArrayList<ComponentKey> results);

        void onSearchStateChanged(boolean searching);
    }

}
