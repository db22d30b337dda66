// The missing theme.adapter.ThemeDetailPagerAdapter: the pages of ThemeDetailActivity.
package com.zenrinor.launcher.theme.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zenrinor.launcher.theme.bean.ThemeBean;
import com.zenrinor.launcher.theme.detail.ThemeDetailFragment;

import java.util.List;

/** One online theme detail a page. */
public class ThemeDetailPagerAdapter extends FragmentStatePagerAdapter {
    private final List<ThemeBean> themes;

    /**
     * The list is kept by reference, not copied, so getCount and getItem always read its current
     * contents; changing it needs notifyDataSetChanged on this adapter.
     */
    public ThemeDetailPagerAdapter(FragmentManager fm, List<ThemeBean> themes) {
        super(fm);
        this.themes = themes;
    }

    @Override
    public Fragment getItem(int position) {
        // Each page gets a new fragment built from its position and the theme at that position,
        // whenever the state adapter has no live fragment for that page.
        return ThemeDetailFragment.newInstance(position, themes.get(position));
    }

    @Override
    public int getCount() {
        return themes.size();
    }
}
