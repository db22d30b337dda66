/*
 * Builds the search bar view and listens to its text. Each edit becomes an ordered list of
 * component keys handed to the page's listener, and an emptied box is reported as the end of the
 * search. The EditText exists only after createView, so createView must run before reset,
 * onTransitionEnd or either focus method, all of which use it. reset and onTransitionEnd are the
 * other entry points: one empties the box, the other moves focus into it.
 */
package com.zenrinor.launcher.allapps;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.util.ComponentKey;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The drawer's search box: as the text changes, the apps whose title holds it become the results,
 * those whose title starts with it first; an empty box ends the search.
 */
public class DefaultSearchBarController extends AllAppsPage implements TextWatcher {
    private final Context mContext;
    private final AllAppsRecyclerView mAppsRecyclerView;
    private EditText mSearchInput;

    public DefaultSearchBarController(Context context, AllAppsContainerView container,
                                      AllAppsRecyclerView appsRecyclerView,
                                      LinearLayout loopAppsView, View allAppsContainer) {
        mContext = context;
        mAppsRecyclerView = appsRecyclerView;
    }

    @Override
    public View createView(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.all_apps_search_bar, parent, false);
        mSearchInput = (EditText) view.findViewById(R.id.search_box_input);
        mSearchInput.addTextChangedListener(this);
        return view;
    }

    @Override
    protected void onAttach() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public boolean hasItems() {
        return !model.getApps().isEmpty();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming the text and lowering it with the default locale make " Cal" and "cal" the same
        // query, and titles are lowered the same way, so matching ignores case.
        String query = s.toString().trim().toLowerCase(Locale.getDefault());
        // A blank box sends no results, only the search-ended state.
        if (query.isEmpty()) {
            listener.onSearchStateChanged(false);
            return;
        }
        // Two lists keep prefix matches ahead of the rest. For "ca", "Calendar" goes into starts
        // and "Pocket Casts" into contains, and each list keeps the order getApps returns.
        ArrayList<ComponentKey> starts = new ArrayList<>();
        ArrayList<ComponentKey> contains = new ArrayList<>();
        for (AppInfo app : model.getApps()) {
            // A null title becomes empty, which no non-empty query can match.
            String title = app.title == null ? "" : app.title.toLowerCase(Locale.getDefault());
            if (title.startsWith(query)) {
                starts.add(new ComponentKey(app.componentName, app.user));
            } else if (title.contains(query)) {
                contains.add(new ComponentKey(app.componentName, app.user));
            }
        }
        starts.addAll(contains);
        // The listener gets the trimmed text with its original case, not the lowered query.
        listener.onSearchResults(s.toString().trim(), starts);
    }

    @Override
    public void onTransitionEnd() {
        focusSearchField();
    }

    @Override
    public boolean isSearchFieldFocused() {
        return mSearchInput.isFocused();
    }

    @Override
    public void focusSearchField() {
        mSearchInput.requestFocus();
    }

    /** Empties the box, which ends the search, and puts the list back at its top. */
    @Override
    public void reset() {
        // Setting empty text fires afterTextChanged, which reports the end of the search.
        mSearchInput.setText("");
        mSearchInput.clearFocus();
        InputMethodManager imm =
                (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchInput.getWindowToken(), 0);
        mAppsRecyclerView.scrollToTop();
    }
}
