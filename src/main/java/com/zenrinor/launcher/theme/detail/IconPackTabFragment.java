/*
 * Lists the icon packs marked as favorites in a two-column grid and opens a pack's detail screen
 * when its image is tapped. onCreate caches the display metrics and the DAO; onCreateView sets up
 * the grid with its adapter; onResume re-reads the favorites from the DAO, refreshes the adapter
 * and shows or hides the empty-state view. The adapter reads the fragment's favorites list
 * directly, so replacing that field and notifying is how the grid updates.
 */
package com.zenrinor.launcher.theme.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.theme.ad.IconPackUtil;
import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.theme.dao.IconPackDao;
import com.zenrinor.launcher.theme.iconpack.IconPackDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class IconPackTabFragment extends BaseFragment{
    private View emptyView;

    /**
     * Starts empty so the adapter reports zero items until the first onResume loads data.
     */
    private List<IconPackBean> favorites = new ArrayList<>();
    private IconPackAdapter adapter;
    private DisplayMetrics displayMetrics;
    private IconPackDao iconPackDao;


    public static IconPackTabFragment newInstance(){
        IconPackTabFragment fragment = new IconPackTabFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = this.getResources().getDisplayMetrics();
        iconPackDao = IconPackDao.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.icon_pack_favorite_fragment, null);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        adapter = new IconPackAdapter();
        recyclerView.setAdapter(adapter);

        emptyView = v.findViewById(R.id.empty_list);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume, so packs favorited or unfavorited on the detail screen appear
        // here after returning.
        favorites = iconPackDao.getFavorites();
        adapter.notifyDataSetChanged();
        // The empty view is shown when the DAO returns null or an empty list.
        if (favorites == null || favorites.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    class IconPackAdapter extends RecyclerView.Adapter<IconPackViewHolder> {
        @Override
        public IconPackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(getContext());
            View itemView = inflater.inflate(R.layout.theme_favorite_item, parent, false);

            return new IconPackViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final IconPackViewHolder holder, int position) {
            // Thumbnail sources are tried in order: a local path, then the first remote thumbnail,
            // then a bitmap built from the package itself.
            final IconPackBean iconPack = favorites.get(position);

            if (!TextUtils.isEmpty(iconPack.thumbnailLocalPath)) {
                Glide.with(getContext())
                        .load(iconPack.thumbnailLocalPath)
                        .into(holder.iconView);
            } else if (iconPack.thumbnails != null && iconPack.thumbnails.size() > 0) {
                Glide.with(getContext())
                        .load(iconPack.thumbnails.get(0))
                        .into(holder.iconView);
            } else {
                // The fallback bitmap is built from 72dp, half the screen width and 320dp, all
                // converted to pixels, so on a 1080px-wide screen the middle argument is 540.
                Bitmap bmp = IconPackUtil.createAppIconBitmap(getContext(), iconPack.pkgName,
                        LauncherUtils.dpToPx(72f, displayMetrics),
                        displayMetrics.widthPixels / 2,
                        LauncherUtils.dpToPx(320f, displayMetrics));
                holder.iconView.setImageBitmap(bmp);
            }

            holder.titleView.setText(iconPack.title);
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "detailFrom" 1 and the package name tell the detail activity which pack to
                    // show.
                    Intent intent = new Intent(getContext(), IconPackDetailActivity.class);
                    intent.putExtra("detailFrom", 1);
                    intent.putExtra("pkgName", iconPack.pkgName);
                    getContext().startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return favorites.size();
        }

        /**
         * Returns the position as the id, so an id follows a slot in the list rather than a
         * particular pack.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    static class IconPackViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;

        public IconPackViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.niv_one);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }
    }

    /**
     * Called with true when this tab becomes the visible page; that moment is logged as a page
     * view.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            AnalyticsTracker.trackEvent("theme_favorite_list_page");
        }
    }
}
