/*
 * Supplies the three fixed tabs of the favorites pager: favorite wallpapers, favorite themes and
 * icon packs. getCount and getPageTitle both come from titleResIds, so the array order must match
 * the branches in getItem.
 */
package com.zenrinor.launcher.theme.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.detail.FavoriteThemeFragment;
import com.zenrinor.launcher.theme.detail.IconPackTabFragment;
import com.zenrinor.launcher.theme.detail.WallpaperFavoriteFragment;

public class ThemeTabsAdapter extends FragmentPagerAdapter {

    private Context context;
    private int[] titleResIds = new int[]{
            R.string.theme_title_wallpaper,
            R.string.theme_title_theme,
            R.string.theme_title_icon_pack
    };

    public ThemeTabsAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return titleResIds.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Every position other than 0 and 1 gets the icon pack tab. getCount keeps positions
        // within 0 to 2.
        if (position == 0) {
            return WallpaperFavoriteFragment.newInstance();
        } else if (position == 1) {
            return FavoriteThemeFragment.newInstance();
        } else {
            return IconPackTabFragment.newInstance();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws for any position outside the three title entries.
        return context.getString(titleResIds[position]);
    }
}
