/*
 * Supplies the three fixed tabs of the local resources pager: the wallpaper list, local themes and
 * local icon packs. The count and titles come from titleResIds, whose order must match the
 * branches in getItem.
 */
package com.zenrinor.launcher.theme.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.detail.IconPackLocalListFragment;
import com.zenrinor.launcher.theme.detail.LocalThemeFragment;
import com.zenrinor.launcher.theme.detail.WallpaperListFragment;

public class ThemeTabsResAdapter extends FragmentPagerAdapter {

    private Context context;
    private int[] titleResIds = new int[]{
            R.string.theme_title_wallpaper,
            R.string.theme_title_theme,
            R.string.theme_title_icon_pack
    };

    public ThemeTabsResAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return titleResIds.length;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            // Position is always 0 in this branch, so WallpaperListFragment always receives 0.
            return WallpaperListFragment.newInstance(position);
        } else if (position == 1) {
            return LocalThemeFragment.newInstance();
        } else {
            return IconPackLocalListFragment.newInstance();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws for any position outside the three title entries.
        return context.getResources().getString(titleResIds[position]);
    }
}
