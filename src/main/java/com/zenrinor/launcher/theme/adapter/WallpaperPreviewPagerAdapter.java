/*
 * Pages through local wallpapers, with one WallpaperLocalDetailFragment per bean, each given its
 * index. As a FragmentPagerAdapter, it keeps every fragment it creates, detaching instead of
 * destroying the ones off screen.
 */
package com.zenrinor.launcher.theme.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.detail.WallpaperLocalDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class WallpaperPreviewPagerAdapter extends FragmentPagerAdapter {

    private List<WallpaperBean> wallpapers;

    public WallpaperPreviewPagerAdapter(FragmentManager fm, List<WallpaperBean> wallpapers) {
        super(fm);
        // A null list becomes an empty one, so getCount returns 0 instead of throwing. A non-null
        // list is kept by reference.
        if (wallpapers == null) {
            this.wallpapers = new ArrayList<>();
        } else {
            this.wallpapers = wallpapers;
        }
    }

    @Override
    public int getCount() {
        return wallpapers.size();
    }

    @Override
    public Fragment getItem(int position) {
        WallpaperBean wallpaper = wallpapers.get(position);
        // The page index is passed along with the bean, so each fragment knows its own position in
        // the list.
        return WallpaperLocalDetailFragment.newInstance(position, wallpaper);
    }
}
