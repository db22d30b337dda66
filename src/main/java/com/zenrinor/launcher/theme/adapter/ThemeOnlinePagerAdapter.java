/*
 * Supplies the three tabs of the online theme store and keeps a map from tab position to the
 * fragment currently attached, so callers can reach a live tab through getFragment. The map is
 * filled in instantiateItem and cleared in destroyItem, so getFragment returns null for a tab that
 * is not attached.
 */
package com.zenrinor.launcher.theme.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.detail.ThemeCategoryFragment;
import com.zenrinor.launcher.theme.detail.ThemeOnlineFragment;

/**
 * The online theme store's tabs: latest (0) and hot (1) are ThemeOnlineFragment told apart by
 * position, categories (2) is ThemeCategoryFragment. getFragment gives a live tab's fragment.
 */
public class ThemeOnlinePagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final int[] titleResIds = new int[]{R.string.theme_title_latest, R.string.theme_title_hottest, R.string.theme_title_categories};
    /**
     * Filled in instantiateItem rather than getItem, so it also holds fragments that
     * FragmentPagerAdapter reattaches from the FragmentManager instead of creating anew.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public ThemeOnlinePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }

    @Override
    public int getCount() {
        return titleResIds.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 and 1 both become ThemeOnlineFragment, which receives the position; any
        // higher position becomes ThemeCategoryFragment, and with getCount at 3 that is only
        // position 2.
        if (position < 2) {
            return ThemeOnlineFragment.newInstance(position);
        }
        return ThemeCategoryFragment.newInstance(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getString(titleResIds[position]);
    }
}
