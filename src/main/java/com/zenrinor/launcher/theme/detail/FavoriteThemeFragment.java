/*
 * Shows the user's favorite themes in a two-column grid and opens a theme's detail screen when its
 * thumbnail is tapped. onCreate takes the ThemeDao singleton, onCreateView builds the RecyclerView
 * with an inner adapter, and onResume reloads the favorites and toggles the empty view. The
 * adapter holds no list of its own; it reads the fragment's themes field, so replacing that field
 * and then notifying is enough to refresh the grid.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.theme.ThemeDetailActivity;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.zenrinor.launcher.theme.bean.ThemeBean;
import com.zenrinor.launcher.theme.dao.ThemeDao;

import java.util.ArrayList;
import java.util.List;

public class FavoriteThemeFragment extends BaseFragment {
    /**
     * Replaced, not mutated, on each resume; the adapter reads it through the outer reference, so
     * it sees the new list after notifyDataSetChanged.
     */
    private List<ThemeBean> themes = new ArrayList<>();
    private View emptyView;
    private ThemeDao themeStore;
    private FavoriteAdapter adapter;

    public static FavoriteThemeFragment newInstance() {
        return new FavoriteThemeFragment();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeStore = ThemeDao.getInstance(getContext());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.theme_favorite_fragment, null);
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        // Two cells per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        this.adapter = new FavoriteAdapter();
        recyclerView.setAdapter(this.adapter);
        this.emptyView = root.findViewById(R.id.empty_list);
        return root;
    }

    public void onResume() {
        super.onResume();
        // Read again on every resume, so favorites added or removed on another screen show when
        // the user comes back here.
        this.themes = this.themeStore.getFavorites();
        this.adapter.notifyDataSetChanged();
        // The empty view shows for a null or empty list and is gone otherwise.
        this.emptyView.setVisibility((this.themes == null || this.themes.size() == 0) ? View.VISIBLE : View.GONE);
    }

    class FavoriteAdapter extends RecyclerView.Adapter {
        FavoriteAdapter() {
        }

        /**
         * The id is the position, so it follows the current order of the list, not a particular
         * theme.
         */
        public long getItemId(int position) {
            return position;
        }

        public int getItemCount() {
            return FavoriteThemeFragment.this.themes.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindHolder((FavoriteViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }

        public FavoriteViewHolder createHolder(ViewGroup viewGroup, int viewType) {
            return new FavoriteViewHolder(LayoutInflater.from(FavoriteThemeFragment.this.getContext()).inflate(R.layout.theme_favorite_item, viewGroup, false));
        }

        public void bindHolder(FavoriteViewHolder favoriteViewHolder, int position) {
            // The image source is chosen in order: the local thumbnail path, then the cover URL,
            // then the first entry of thumbnails; an empty string counts as absent for the first
            // two.
            final ThemeBean theme = FavoriteThemeFragment.this.themes.get(position);
            if (!TextUtils.isEmpty(theme.thumbnailLocalPath)) {
                Glide.with(FavoriteThemeFragment.this.getContext()).load(theme.thumbnailLocalPath).into(favoriteViewHolder.icon);
            } else if (!TextUtils.isEmpty(theme.themeCover)) {
                Glide.with(FavoriteThemeFragment.this.getContext()).load(theme.themeCover).into(favoriteViewHolder.icon);
            } else {
                Glide.with(FavoriteThemeFragment.this.getContext()).load(theme.thumbnails.get(0)).into(favoriteViewHolder.icon);
            }
            favoriteViewHolder.title.setText(theme.title);
            // Only the image is clickable, not the whole cell; each bind replaces the listener, so
            // a recycled holder opens the theme it now shows.
            favoriteViewHolder.icon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(FavoriteThemeFragment.this.getContext(), ThemeDetailActivity.class);
                    // The detail screen gets a detailFrom value of 2 together with the theme's
                    // package name.
                    intent.putExtra("detailFrom", 2);
                    intent.putExtra("pkgName", theme.pkgName);
                    FavoriteThemeFragment.this.getContext().startActivity(intent);
                }
            });
        }
    }

    static class FavoriteViewHolder extends ThemeViewHolder {
        public ImageView icon;
        public TextView title;

        public FavoriteViewHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.niv_one);
            this.title = (TextView) view.findViewById(R.id.title);
        }
    }

    /**
     * A page view is tracked each time menu visibility is switched on, and not when it is switched
     * off.
     */
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            AnalyticsTracker.trackPage("theme_favorite_list_page");
        }
    }
}
