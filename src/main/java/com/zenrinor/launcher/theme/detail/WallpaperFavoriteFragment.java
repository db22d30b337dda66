/*
 * Shows the user's favourite wallpapers in a two-column grid and opens the detail screen for a
 * tapped one. onResume reloads the list from the WallpaperDao singleton to choose between grid and
 * empty view, then refreshes the adapter. The adapter asks the DAO again for its count and for
 * each bound item instead of reading the stored list. Each cell loads the best image available: a
 * stored local thumbnail, else the remote thumbnail URL, else the full local file.
 */
package com.zenrinor.launcher.theme.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.theme.WallpaperDetailActivity;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.dao.WallpaperDao;

import java.io.File;
import java.util.List;

public class WallpaperFavoriteFragment extends BaseFragment {
    private List<WallpaperBean> wallpapers;
    private View emptyView;
    private FavoriteAdapter adapter;
    private WallpaperDao cache;

    public static WallpaperFavoriteFragment newInstance() {
        WallpaperFavoriteFragment fragment = new WallpaperFavoriteFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cache = WallpaperDao.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wallpaper_favorite_fragment, null);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new FavoriteAdapter();
        recyclerView.setAdapter(adapter);
        emptyView=rootView.findViewById(R.id.empty_list);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume, so favourites added or removed on the detail screen show on
        // return; a null or empty list shows the empty view.
        wallpapers = cache.getFavorites();
        if(wallpapers !=null && wallpapers.size() !=0){
            emptyView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if(menuVisible){
            AnalyticsTracker.trackPage("wallpaper_favorite_list_page");
        }
    }

    class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.FavoriteViewHolder> {

        @Override
        public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FavoriteViewHolder favoriteViewHolder=new FavoriteViewHolder(View.inflate(getContext(), R.layout.wallpaper_favorite_fragment_item, null));
            return favoriteViewHolder;
        }


        /**
         * Source choice traced: an empty thumbnailLocalPath with a thumbnailImage URL loads the
         * URL, and both empty falls back to localFilePath.
         */
        public void onBindViewHolder(FavoriteViewHolder holder, int position) {
            final WallpaperBean wallpaper=cache.getFavorites().get(position);
            DrawableTypeRequest<?> imageLoadRequest;
            if(TextUtils.isEmpty(wallpaper.thumbnailLocalPath)){
                if(TextUtils.isEmpty(wallpaper.thumbnailImage)){
                    imageLoadRequest=Glide.with(getActivity()).load(wallpaper.localFilePath);
                }else{
                    imageLoadRequest=Glide.with(getActivity()).load(wallpaper.thumbnailImage);
                }
            }else{
                imageLoadRequest=Glide.with(getActivity()).load(new File(wallpaper.thumbnailLocalPath));
            }
            imageLoadRequest.into(holder.wallpaperImage);
            // Every cell here is a favourite, so the icon is always shown.
            holder.favoriteIcon.setVisibility(View.VISIBLE);
            holder.wallpaperImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(),WallpaperDetailActivity.class);
                    // detailFrom 1: the detail screen pages through the favourites and opens
                    // the one with wallpaperId.
                    intent.putExtra("detailFrom",1);
                    intent.putExtra("wallpaperId",wallpaper.id);
                    LauncherUtils.startActivitySafely(getContext(), intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return cache.getFavorites().size();
        }

        /**
         * Holds the cell's image and the favourite icon from the item layout.
         */
        class FavoriteViewHolder extends RecyclerView.ViewHolder {
            private final ImageView wallpaperImage;
            public ImageView favoriteIcon;

            public FavoriteViewHolder(View itemView) {
                super(itemView);
                wallpaperImage = (ImageView) itemView.findViewById(R.id.wallpaper_favorite);
                favoriteIcon=(ImageView) itemView.findViewById(R.id.ic_favorite);
            }
        }
    }
}
