/*
 * Loads the local wallpapers from WallpaperDao and shows them in a grid, reloading them on every
 * resume. onCreateView builds the adapter, which reads the wallpapers field at each call rather
 * than holding its own copy, so onResume can swap in a fresh list and call notifyDataSetChanged.
 * Each cell loads the wallpaper's local file with Glide and shows a favourite mark. onResume
 * relies on onCreateView having already set adapter and emptyView.
 */
package com.zenrinor.launcher.theme.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.zenrinor.launcher.theme.WallpaperDetailActivity;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.dao.WallpaperDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The local wallpapers tab (saved wallpapers and those of the installed themes) in two columns;
 * a tap opens the local wallpaper detail (WallpaperDetailActivity, detailFrom 2).
 */
public class WallpaperListFragment extends BaseFragment {
    private List<WallpaperBean> wallpapers = new ArrayList<>();
    private RecyclerView.Adapter adapter;
    private View emptyView;

    public static WallpaperListFragment newInstance(int position) {
        return new WallpaperListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.theme_local_fragment, container, false);
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.theme_pager_local);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        emptyView = root.findViewById(R.id.empty_list);
        // The adapter reads the wallpapers field on every call, so a list assigned later in
        // onResume is picked up after notifyDataSetChanged.
        adapter = new RecyclerView.Adapter<ThemeViewHolder>() {
            @Override
            public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ThemeViewHolder(LayoutInflater.from(getContext())
                        .inflate(R.layout.theme_local_item, parent, false));
            }

            @Override
            public void onBindViewHolder(ThemeViewHolder holder, int position) {
                final WallpaperBean wallpaper = wallpapers.get(position);
                ImageView icon = (ImageView) holder.itemView.findViewById(R.id.iv_icon);
                Glide.with(WallpaperListFragment.this).load(wallpaper.localFilePath).into(icon);
                // Hidden on every bind, so a recycled cell never keeps a cover from its earlier
                // item.
                holder.itemView.findViewById(R.id.fl_select_cover).setVisibility(View.INVISIBLE);
                // The favourite flag is asked of the DAO at bind time, so changes made elsewhere
                // show after the next refresh.
                holder.itemView.findViewById(R.id.ic_favorite).setVisibility(
                        WallpaperDao.getInstance(getContext()).isFavorite(wallpaper.id) ? View.VISIBLE : View.INVISIBLE);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), WallpaperDetailActivity.class);
                        intent.putExtra("detailFrom", 2);
                        // Only the id is passed; the detail activity must find the wallpaper from
                        // it.
                        intent.putExtra("wallpaperId", wallpaper.id);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return wallpapers.size();
            }
        };
        recyclerView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume, so wallpapers added or removed while the user was away appear
        // on return. An empty result shows the empty view instead of a blank grid.
        wallpapers = WallpaperDao.getInstance(getContext()).getLocalWallpapers();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(wallpapers.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
