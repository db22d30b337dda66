/*
 * Shows the locally installed icon packs in a two-column grid and marks the pack whose package
 * name matches the current theme, plus any pack flagged as a favorite. The fragment asks for
 * write-external-storage permission in onCreate. It loads packs from the store when that request
 * is granted and on every resume while the permission is held. reloadIconPacks swaps in the shared
 * list that the adapter reads directly, refreshes each pack's favorite flag, then notifies the
 * adapter and toggles the empty view. Tapping a tile opens the local detail screen for that
 * package.
 */
package com.zenrinor.launcher.theme.detail;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.theme.ThemeManager;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.zenrinor.launcher.theme.ad.IconPackUtil;
import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.theme.dao.IconPackDao;
import com.zenrinor.launcher.theme.iconpack.IconPackLocalDetailActivity;
import com.zenrinor.launcher.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class IconPackLocalListFragment extends BaseFragment {
    public Activity activity;
    private RecyclerView recyclerView;
    private IconPackAdapter adapter;
    /**
     * Starts empty so the adapter reports zero items before the first reload; it is later replaced
     * as a whole by whatever the store returns, which may be null.
     */
    private List<IconPackBean> iconPacks = new ArrayList<IconPackBean>();
    private IconPackDao iconPackStore;
    private ThemeManager themeManager;
    private DisplayMetrics displayMetrics;
    private View emptyView;

    public IconPackLocalListFragment() {
    }

    public static IconPackLocalListFragment newInstance() {
        IconPackLocalListFragment fragment = new IconPackLocalListFragment();
        return fragment;
    }

    /**
     * Needs onCreate to have set the store and onCreateView to have set emptyView, which holds
     * when it is called from onResume or the permission callback.
     */
    public void reloadIconPacks() {
        iconPacks = iconPackStore.getIconPacks();
        if (adapter == null)
            adapter = new IconPackAdapter();

        if (iconPacks != null && iconPacks.size() > 0) {
            for (IconPackBean iconPackBean : iconPacks) {
                // Favorite flags are filled in before the adapter is notified, so the rebind sees
                // current values.
                iconPackBean.isFavorite = iconPackStore.isFavorite(iconPackBean.pkgName);
            }
        }
        adapter.notifyDataSetChanged();
        // A null list and an empty list both count as empty and show the placeholder.
        if (iconPacks == null || iconPacks.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        iconPackStore = IconPackDao.getInstance(getContext());
        themeManager = LauncherApp.getInstance(activity).getThemeManager();
        displayMetrics = getResources().getDisplayMetrics();
        // Request code 10 must match the case in onRequestPermissionsResult, or a grant would not
        // trigger a reload.
        PermissionUtils.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 10);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(activity, R.layout.icon_pack_local_fragment, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.theme_pager_local);
        // Two columns; the generated fallback bitmap in onBindViewHolder uses half the screen
        // width to match one column.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new IconPackAdapter();
        recyclerView.setAdapter(adapter);
        emptyView = rootView.findViewById(R.id.empty_list);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10: {
                // Only one permission is requested, so only the first result is checked; a denial
                // or an empty result leaves the list unloaded.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    reloadIconPacks();
                }
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up packs or favorites that changed while the fragment was
        // in the background.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            reloadIconPacks();
        }
    }

    static class IconPackViewHolder extends ThemeViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public ImageView favoriteIcon;
        public FrameLayout selectCover;

        public IconPackViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.ic_favorite);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            selectCover = (FrameLayout) itemView.findViewById(R.id.fl_select_cover);
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            // Records a page view each time the fragment becomes the visible page, not only on
            // creation.
            AnalyticsTracker.trackPage("icon_pack_local_list_page");
        }
    }

    class IconPackAdapter extends RecyclerView.Adapter<IconPackViewHolder> {

        @Override
        public IconPackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final IconPackViewHolder viewHolder = new IconPackViewHolder(
                    LayoutInflater.from(getContext()).inflate(R.layout.theme_local_item, parent, false));
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(IconPackViewHolder holder, int position) {
            // The image source is chosen in order: the first remote thumbnail, then the local
            // thumbnail path, then a bitmap generated from the app icon.
            final IconPackBean bean = iconPacks.get(position);
            if (bean.thumbnails != null && bean.thumbnails.size() > 0) {
                Glide.with(activity).load(bean.thumbnails.get(0))
                        .thumbnail(0.25F).into(holder.iconView);
            } else {
                if (TextUtils.isEmpty(bean.thumbnailLocalPath)) {
                    // Passes 72 dp and 320 dp converted to pixels, plus half the screen width; on
                    // a 1080-pixel-wide screen the middle argument is 540.
                    Bitmap bitmap = IconPackUtil.createAppIconBitmap(getContext(), bean.pkgName,
                            LauncherUtils.dpToPx(72.0F, displayMetrics),
                            displayMetrics.widthPixels / 2,
                            LauncherUtils.dpToPx(320.0F, displayMetrics));
                    holder.iconView.setImageBitmap(bitmap);
                } else {
                    Glide.with(activity).load(bean.thumbnailLocalPath)
                            .thumbnail(0.25F).into(holder.iconView);
                }
            }
            // Center-crop is applied after the image source is set, so every source is shown at
            // the same cropped scale.
            holder.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // INVISIBLE rather than GONE keeps the tile layout the same whether or not it is
            // selected.
            if (bean.pkgName.equals(themeManager.getCurrentThemeName())) {
                holder.selectCover.setVisibility(View.VISIBLE);
            } else {
                holder.selectCover.setVisibility(View.INVISIBLE);
            }
            holder.titleView.setText(bean.title);
            if (bean.isFavorite)
                holder.favoriteIcon.setVisibility(View.VISIBLE);
            else
                holder.favoriteIcon.setVisibility(View.INVISIBLE);
            // The listener is set again on every bind, so a recycled holder opens the pack now
            // bound to it and not the one it showed before.
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, IconPackLocalDetailActivity.class);
                    // The detail screen receives the package under the "pkgName" extra key.
                    intent.putExtra("pkgName", bean.pkgName);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Guards against the store having returned null during a reload.
            return iconPacks == null ? 0 : iconPacks.size();
        }

        @Override
        public long getItemId(int position) {
            // Item ids are simply the positions, so they change whenever the list order changes.
            return position;
        }
    }
}
