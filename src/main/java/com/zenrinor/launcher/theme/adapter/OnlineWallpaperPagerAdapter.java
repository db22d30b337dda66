/*
 * Drives a three-tab pager of online wallpapers. Positions 0 and 1 show WallpaperOnlineFragment,
 * picked by WallpaperDao.tabNames, and position 2 shows WallpaperCategoriesFragment. A SparseArray
 * tracks the live fragment at each position, so that getFragment can reach it. Entries are
 * recorded in getItem and instantiateItem and dropped in destroyItem.
 */
package com.zenrinor.launcher.theme.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.theme.dao.WallpaperDao;
import com.zenrinor.launcher.theme.detail.WallpaperCategoriesFragment;
import com.zenrinor.launcher.theme.detail.WallpaperOnlineFragment;

public class OnlineWallpaperPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private int[] titleResIds = new int[]{R.string.theme_title_latest, R.string.theme_title_hottest, R.string.theme_title_categories};
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public OnlineWallpaperPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    /**
     * Returns null for a position that has not been instantiated yet or has been destroyed.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        fragments.put(position, (Fragment) item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Dropped so getFragment does not hand out a fragment the pager has let go of.
        fragments.remove(position);
    }

    @Override
    public int getCount() {
        return titleResIds.length;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment;
        // Positions 0 and 1 index WallpaperDao.tabNames, and any higher position gets the
        // categories fragment.
        if (position < 2) {
            fragment = WallpaperOnlineFragment.newInstance(WallpaperDao.tabNames[position]);
        } else {
            fragment = WallpaperCategoriesFragment.newInstance(position);
        }
        // A fragment the FragmentManager already holds is reused without calling getItem;
        // instantiateItem records it in that case.
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The order of titleResIds sets both the tab titles and getCount, so a position outside 0
        // to 2 throws.
        return context.getResources().getString(titleResIds[position]);
    }
}
