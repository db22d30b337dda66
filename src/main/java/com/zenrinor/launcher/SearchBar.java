package com.zenrinor.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.search.HotWordsManager;
import com.zenrinor.launcher.search.item.SearchItemData;
import com.zenrinor.launcher.swidget.SearchLayout;

/**
 * The desktop's search bar above the pages (Launcher.getSearchBar): it holds the search widget's
 * SearchLayout (layout swidget_search, inflated with the launcher as context, which SearchLayout
 * casts), shown while LauncherPreferences.isSearchBarEnabled. Its text is one of the hot words
 * when HotWordsManager has some, else the default hint.
 */
public class SearchBar extends FrameLayout {
    private SearchLayout mSearchLayout;

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSearchLayout = (SearchLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.swidget_search, this, false);
        addView(mSearchLayout);
    }

    public void show(boolean animated) {
        animate().cancel();
        setVisibility(VISIBLE);
        if (animated) {
            setAlpha(0f);
            animate().alpha(1f);
        } else {
            setAlpha(1f);
        }
    }

    public void hide(boolean animated) {
        if (animated) {
            animate().alpha(0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(GONE);
                    setAlpha(1f);
                }
            });
        } else {
            setVisibility(GONE);
        }
    }

    /** The current theme's search-bar background (when it has one) and the stored shown state. */
    public void updateStyle(boolean animated) {
        Drawable background = LauncherApp.getInstance().getThemeManager().getSearchBarBackground();
        if (background != null) {
            mSearchLayout.setBackground(background);
        }
        if (LauncherPreferences.getInstance().isSearchBarEnabled()) {
            show(animated);
        } else {
            hide(animated);
        }
    }

    /** Shows another hot word, with the bar's ripple, when the hot words have loaded. */
    public void showHotWord() {
        SearchItemData word = HotWordsManager.getInstance().getRandomWord();
        if (word != null) {
            ((TextView) mSearchLayout.findViewById(R.id.search_content)).setText(word.title);
            mSearchLayout.startUpdateAnim();
        }
    }
}
