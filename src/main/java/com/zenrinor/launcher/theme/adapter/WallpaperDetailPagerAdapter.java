/*
 * Pages through a list of wallpapers, with one WallpaperDetailFragment built per bean. As a
 * FragmentStatePagerAdapter, it saves the state of off-screen pages and destroys their fragments
 * instead of keeping all of them, which suits long lists.
 */
package com.zenrinor.launcher.theme.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.detail.WallpaperDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class WallpaperDetailPagerAdapter extends FragmentStatePagerAdapter {

    private List<WallpaperBean> wallpapers;

    public WallpaperDetailPagerAdapter(FragmentManager fm, List<WallpaperBean> wallpapers) {
        super(fm);
        // A null list becomes an empty one, so getCount returns 0 instead of throwing. A non-null
        // list is kept by reference, not copied.
        if (wallpapers == null) {
            this.wallpapers = new ArrayList<>();
        } else {
            this.wallpapers = wallpapers;
        }
    }

    /**
     * The page count follows the list size, so a change to the list needs notifyDataSetChanged on
     * this adapter.
     */
    @Override
    public int getCount() {
        return wallpapers.size();
    }

    @Override
    public Fragment getItem(int position) {
        WallpaperBean wallpaper = wallpapers.get(position);
        return WallpaperDetailFragment.newInstance(wallpaper);
    }

}
