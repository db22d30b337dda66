/*
 * Shows online wallpapers in a RecyclerView grid with two NetworkImageView thumbnails per row,
 * loaded through Volley's shared image loader. A favorite marker is shown when WallpaperDao lists
 * the wallpaper as a favorite. Tapping a thumbnail opens WallpaperDetailActivity for a result. The
 * class also implements NativeAdAdapterFactory, building and binding ad rows from
 * FacebookNativeAdBean. onCreateViewHolder always builds wallpaper holders, so ad rows come only
 * through createAdViewHolder and bindAdViewHolder.
 */
package com.zenrinor.launcher.theme.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.theme.WallpaperDetailActivity;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.zenrinor.launcher.theme.ad.NativeAdAdapterFactory;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.dao.WallpaperDao;
import com.zenrinor.launcher.util.VolleyHelper;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class WallpaperRecyclerAdapter extends RecyclerView.Adapter implements NativeAdAdapterFactory {
    private final Context context;
    /**
     * Must match the two thumbnails and two favorite icons each WallpaperViewHolder collects.
     */
    private int columns = 2;
    private List<WallpaperBean> wallpapers;
    private Fragment fragment;
    /**
     * Forwarded to the detail activity as the "tag" extra.
     */
    private String tag;
    /**
     * Checked on every bind to decide whether each favorite marker shows.
     */
    private WallpaperDao cache;

    public WallpaperRecyclerAdapter(Fragment fragment, String tag, List<WallpaperBean> wallpapers) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.wallpapers = wallpapers;
        this.tag = tag;
        cache = WallpaperDao.getInstance(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWallpaperViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder that reaches this method must be a WallpaperViewHolder. An AdViewHolder
        // passed here would throw ClassCastException.
        bindWallpaperViewHolder((WallpaperViewHolder) holder, position);
    }

    // Each row holds "columns" wallpapers side by side.
    @Override
    public int getItemCount() {
        if (wallpapers != null) {
            // Rounded up: 6 wallpapers give 3 rows, and 5 give 3 (the last row half full).
            return (wallpapers.size() + columns - 1) / columns;
        }
        return 0;
    }

    @Override
    public void bindAdViewHolder(RecyclerView.ViewHolder holder, FacebookNativeAdBean facebookNativeAdBean) {
        AdViewHolder adViewHolder = (AdViewHolder) holder;
        ImageView imageView = adViewHolder.coverImage;
        adViewHolder.title.setText(facebookNativeAdBean.title);
        adViewHolder.callToAction.setText(facebookNativeAdBean.actionBtnText);
        // Registers the cover image's parent view with the native ad, so the ad SDK tracks clicks
        // and impressions on that container rather than on the image alone.
        facebookNativeAdBean.nativeAd.registerViewForInteraction((View) imageView.getParent());
        Glide.with(context).load(facebookNativeAdBean.coverImgUrl).into(imageView);
    }

    @Override
    public RecyclerView.ViewHolder createAdViewHolder(ViewGroup parent) {
        return new AdViewHolder(
                LayoutInflater.from(context).inflate(R.layout.wallpaper_online_recycler_ad_item, parent, false));
    }

    public WallpaperViewHolder createWallpaperViewHolder(ViewGroup parent, int viewType) {
        return new WallpaperViewHolder(
                LayoutInflater.from(context).inflate(R.layout.wallpaper_online_recycler_item, parent, false));
    }

    /**
     * Worked example with columns 2 and 3 wallpapers: row 1 covers indexes 2 and 3. Index 2 is
     * bound, and index 3 is past the end, so the right cell is cleared. The list is non-null here,
     * because getItemCount returns 0 when it is null.
     */
    public void bindWallpaperViewHolder(WallpaperViewHolder holder, int position) {
        for (int i = 0; i < columns; i++) {
            final int pos = position * columns + i;
            if (pos >= wallpapers.size()) {
                // Setting a null URL clears the recycled thumbnail. Removing the listener and
                // hiding the marker stop a blank cell from showing or opening an earlier
                // wallpaper.
                holder.thumbnails.get(i).setImageUrl(null, VolleyHelper.getImageLoader());
                holder.thumbnails.get(i).setOnClickListener(null);
                holder.favoriteIcons.get(i).setVisibility(View.INVISIBLE);
                continue;
            }
            final WallpaperBean wallpaper = wallpapers.get(pos);

            NetworkImageView imageView = holder.thumbnails.get(i);
            imageView.setImageUrl(wallpaper.thumbnailImage, VolleyHelper.getImageLoader());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WallpaperDetailActivity.class);
                    intent.putExtra("detailFrom", 0);
                    intent.putExtra("tag", tag);
                    intent.putExtra("wallpaperId", wallpaper.id);
                    // The request is started from the host activity with request code 4, so the
                    // result is delivered to that activity's onActivityResult.
                    fragment.getActivity().startActivityForResult(intent, 4);
                }
            });

            ImageView favoriteIcon = holder.favoriteIcons.get(i);
            // Favorite state is read at bind time only, so a change shows after the row is
            // rebound.
            if (cache.isFavorite(wallpaper.id)) {
                favoriteIcon.setVisibility(View.VISIBLE);
            } else {
                favoriteIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    class WallpaperViewHolder extends ThemeViewHolder {
        public ArrayList<NetworkImageView> thumbnails = new ArrayList<>();
        public ArrayList<ImageView> favoriteIcons = new ArrayList<>();

        public WallpaperViewHolder(View itemView) {
            super(itemView);
            // The order of adds matters: list index i is the cell that column i fills in
            // bindWallpaperViewHolder.
            thumbnails.add((NetworkImageView) itemView.findViewById(R.id.niv_one));
            thumbnails.add((NetworkImageView) itemView.findViewById(R.id.niv_two));
            favoriteIcons.add((ImageView) itemView.findViewById(R.id.ic_favorite_one));
            favoriteIcons.add((ImageView) itemView.findViewById(R.id.ic_favorite_two));
        }
    }

    class AdViewHolder extends ThemeViewHolder {
        public ImageView coverImage;
        public TextView title;
        public TextView callToAction;

        public AdViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.cover_image);
            title = (TextView) itemView.findViewById(R.id.title_for_ad);
            callToAction = (TextView) itemView.findViewById(R.id.native_ad_call_to_action);
        }
    }
}
