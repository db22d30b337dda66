/*
 * Lists the installed themes in a two-column grid, marking the theme in use and the favorites, and
 * opens a theme's detail screen or a reset dialog on tap. Themes load only while write access to
 * external storage is granted: onResume loads when the permission is held, and a grant arriving
 * with request code 10 marks the store for refresh and then loads. loadThemes replaces the list,
 * copies each theme's favorite flag from the store, and refreshes both the adapter and the empty
 * view. The adapter reads the fragment's themes field directly, just as the detail fragment's
 * adapter does.
 */
package com.zenrinor.launcher.theme.detail;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.theme.ThemeLocalDetailActivity;
import com.zenrinor.launcher.theme.ThemeManager;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.zenrinor.launcher.theme.bean.ThemeBean;
import com.zenrinor.launcher.theme.dao.ThemeDao;

import java.util.ArrayList;
import java.util.List;

public class LocalThemeFragment extends BaseFragment {
    private ThemeDao themeStore;
    private LocalThemeAdapter adapter;
    public Activity activity;
    private List<ThemeBean> themes = new ArrayList<>();
    private ThemeManager themeManager;
    private RecyclerView recyclerView;
    private View emptyView;

    public static LocalThemeFragment newInstance() {
        return new LocalThemeFragment();
    }

    /**
     * Needs onCreateView to have run, since it sets emptyView. The favorite flag is written into
     * each bean so bindHolder can read it without asking the store again.
     */
    public void loadThemes() {
        this.themes = this.themeStore.getInstalledThemes();
        if (this.adapter == null) {
            this.adapter = new LocalThemeAdapter();
        }
        for (ThemeBean theme : this.themes) {
            theme.isFavorite = this.themeStore.isFavorite(theme.pkgName);
        }
        this.adapter.notifyDataSetChanged();
        // The empty view shows only when no theme is installed.
        this.emptyView.setVisibility(this.themes.size() > 0 ? View.GONE : View.VISIBLE);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cached here and later used for inflating, image loading, dialogs and
        // intents.
        this.activity = getActivity();
        this.themeStore = ThemeDao.getInstance(getContext());
        this.themeManager = LauncherApp.getInstance(this.activity).getThemeManager();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = View.inflate(this.activity, R.layout.theme_local_fragment, null);
        this.recyclerView = (RecyclerView) root.findViewById(R.id.theme_pager_local);
        this.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        this.adapter = new LocalThemeAdapter();
        this.recyclerView.setAdapter(this.adapter);
        this.emptyView = root.findViewById(R.id.empty_list);
        return root;
    }

    public void onPause() {
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On request code 10 with the first result PERMISSION_GRANTED, the store is marked for
        // refresh before the list reloads.
        if (requestCode == 10 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.themeStore.setNeedsRefresh(true);
            loadThemes();
        }
    }

    public void onResume() {
        super.onResume();
        // Without the permission nothing loads and the list keeps its earlier contents.
        if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadThemes();
        }
    }

    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            AnalyticsTracker.trackPage("theme_local_list_page");
        }
    }

    /**
     * Item ids equal positions, as in the favorites adapter.
     */
    class LocalThemeAdapter extends RecyclerView.Adapter {
        LocalThemeAdapter() {
        }

        public long getItemId(int position) {
            return position;
        }

        public int getItemCount() {
            return LocalThemeFragment.this.themes.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindHolder((LocalThemeViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }

        public LocalThemeViewHolder createHolder(ViewGroup viewGroup, int viewType) {
            return new LocalThemeViewHolder(LayoutInflater.from(LocalThemeFragment.this.getContext()).inflate(R.layout.theme_local_item, viewGroup, false));
        }

        public void bindHolder(LocalThemeViewHolder localThemeViewHolder, final int position) {
            final ThemeBean theme = LocalThemeFragment.this.themes.get(position);
            // Glide first shows a copy at a quarter of full size and swaps in the full image once
            // it is loaded.
            Glide.with(LocalThemeFragment.this.activity).load(theme.thumbnailLocalPath).thumbnail(0.25f).into(localThemeViewHolder.icon);
            // The select cover marks the theme in use. INVISIBLE rather than GONE keeps the cell
            // layout.
            if (theme.pkgName.equals(LocalThemeFragment.this.themeManager.getCurrentThemeName())) {
                localThemeViewHolder.selectCover.setVisibility(View.VISIBLE);
            } else {
                localThemeViewHolder.selectCover.setVisibility(View.INVISIBLE);
            }
            localThemeViewHolder.title.setText(theme.title);
            // INVISIBLE keeps the cell layout here, as it does for the select cover.
            if (theme.isFavorite) {
                localThemeViewHolder.favoriteIcon.setVisibility(View.VISIBLE);
            } else {
                localThemeViewHolder.favoriteIcon.setVisibility(View.INVISIBLE);
            }
            localThemeViewHolder.icon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Position 0 is handled as the launcher's built-in theme. Tracing the taps:
                    // any other position opens the detail screen; position 0 opens a confirmation
                    // dialog when another theme is in use; position 0 does nothing when the
                    // launcher's own package is already the current theme.
                    if (position != 0 || !LocalThemeFragment.this.themeManager.getCurrentThemeName().equals(LocalThemeFragment.this.activity.getPackageName())) {
                        if (position != 0) {
                            Intent intent = new Intent(LocalThemeFragment.this.activity, ThemeLocalDetailActivity.class);
                            intent.putExtra("pkgName", theme.pkgName);
                            LocalThemeFragment.this.startActivity(intent);
                            return;
                        } else {
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(LocalThemeFragment.this.activity, R.style.SupportV7Dialog);
                            builder.setMessage(LocalThemeFragment.this.getResources().getString(R.string.theme__dialog_des));
                            builder.setPositiveButton(R.string.theme_dialog_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                    // Confirming restarts the launcher with its own package name
                                    // as the theme to apply and with the stored font path; a null
                                    // path is sent as an empty string.
                                    Intent launchIntentForPackage = LocalThemeFragment.this.activity.getPackageManager().getLaunchIntentForPackage(LocalThemeFragment.this.activity.getPackageName());
                                    String fontFile = LauncherPreferences.getInstance().getFontPath();
                                    if (fontFile == null) {
                                        fontFile = "";
                                    }
                                    launchIntentForPackage.putExtra("theme_apply", LocalThemeFragment.this.activity.getPackageName());
                                    launchIntentForPackage.putExtra("com.abc.launcher.extra.FONT_FILE", fontFile);
                                    LocalThemeFragment.this.startActivity(launchIntentForPackage);
                                }
                            });
                            builder.setNegativeButton(R.string.theme_dialog_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Besides the image and title, the holder has a favorite marker and an in-use overlay, both
     * toggled in bindHolder.
     */
    static class LocalThemeViewHolder extends ThemeViewHolder {
        public ImageView favoriteIcon;
        public ImageView icon;
        public FrameLayout selectCover;
        public TextView title;

        public LocalThemeViewHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.iv_icon);
            this.favoriteIcon = (ImageView) view.findViewById(R.id.ic_favorite);
            this.title = (TextView) view.findViewById(R.id.tv_title);
            this.selectCover = (FrameLayout) view.findViewById(R.id.fl_select_cover);
        }
    }
}
