/*
 * Shows one installed theme: swipeable previews, title, summary, a favorite toggle and a control
 * button whose label follows an int state. onCreate loads the theme model by the package name in
 * the arguments and builds the preview ImageViews before any view exists; onCreateView puts them
 * in the pager and registers a receiver for package removal; onResume works out the control state.
 * Apply, favorite and uninstall come from the buttons or the options menu, and they share the
 * theme model and ThemeDao. Applying a theme, or uninstalling the theme in use, starts the
 * launcher's own launch intent with a theme_apply extra.
 */
package com.zenrinor.launcher.theme.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherConfig;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.customview.refreshview.SwipeRefreshGlobalLayout;
import com.zenrinor.launcher.font.FontManager;
import com.zenrinor.launcher.theme.ScalePageTransformer;
import com.zenrinor.launcher.theme.ThemeFileUtils;
import com.zenrinor.launcher.theme.ThemeManager;
import com.zenrinor.launcher.theme.ThemeResourceModel;
import com.zenrinor.launcher.theme.ThemeShopLocalActivity;
import com.zenrinor.launcher.theme.bean.ThemeBean;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.dao.ThemeDao;
import com.zenrinor.launcher.theme.dao.WallpaperDao;

import java.io.File;
import java.util.ArrayList;

/**
 * Local theme detail fragment.
 */

public class LocalThemeDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Button states as labelled in setControlState: 0 download, 1 downloading, 2 and 3 apply, 4 in
     * use. Only 2 and 3 make a tap on the button apply the theme.
     */
    private int controlState = 0;
    private ArrayList<View> previewViews;
    private TextView descriptionView;
    private ImageButton favoriteButton;
    private MenuItem favoriteMenuItem;
    private String imageUrl;
    private SwipeRefreshGlobalLayout refreshLayout;
    private TextView controlButton;
    private TextView titleView;
    private String themePkgName;
    private ThemeResourceModel theme;
    private ViewPager previewPager;
    private ThemeManager themeManager;
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the removal of this theme's package; for a package: URI the
            // scheme-specific part is the package name.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) && intent.getData() != null && LocalThemeDetailFragment.this.theme.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
                ThemeDao.getInstance(LocalThemeDetailFragment.this.getContext()).removeInstalledTheme(LocalThemeDetailFragment.this.theme.getPackageName());
                LocalThemeDetailFragment.this.deleteThemeFiles();
                // If the removed theme was in use, the launcher's launch intent is started and
                // this activity is left open; otherwise the local theme shop opens and this
                // activity finishes.
                if (LocalThemeDetailFragment.this.theme.getPackageName().equals(LocalThemeDetailFragment.this.themeManager.getCurrentThemeName())) {
                    LocalThemeDetailFragment.this.startActivity(LocalThemeDetailFragment.this.getActivity().getPackageManager().getLaunchIntentForPackage(LocalThemeDetailFragment.this.getActivity().getPackageName()));
                    return;
                }
                Intent themeShopIntent = new Intent(LocalThemeDetailFragment.this.getContext(), ThemeShopLocalActivity.class);
                themeShopIntent.putExtra("theme", 1);
                LauncherUtils.startActivitySafely(LocalThemeDetailFragment.this.getContext(), themeShopIntent);
                LocalThemeDetailFragment.this.getActivity().finish();
            }
        }
    };

    /**
     * The package name goes under themeModel. For imageUrl the cover wins whenever it is non-null,
     * even when empty; without a cover, the local thumbnail path is used when thumbnails is null
     * or empty, and otherwise its first entry.
     */
    public static LocalThemeDetailFragment newInstance(int position, ThemeBean themeBean) {
        LocalThemeDetailFragment localThemeDetailFragment = new LocalThemeDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("themeModel", themeBean.pkgName);
        bundle.putString("imageUrl", themeBean.themeCover != null ? themeBean.themeCover : (themeBean.thumbnails == null || themeBean.thumbnails.size() == 0) ? themeBean.thumbnailLocalPath : themeBean.thumbnails.get(0));
        localThemeDetailFragment.setArguments(bundle);
        return localThemeDetailFragment;
    }

    private void applyTheme() {
        AnalyticsTracker.trackEvent("theme_store", "theme_local_detail_page_action", "apply");
        // The launcher restarts through its own launch intent, and the theme to apply travels in
        // the theme_apply extra.
        Intent launchIntentForPackage = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
        launchIntentForPackage.putExtra("theme_apply", this.theme.getPackageName());
        startActivity(launchIntentForPackage);
        getActivity().finish();
    }

    /**
     * The button is flipped first and its new selection decides between add and remove. When the
     * store has no record for the package, a bean is built from the theme model. favoriteMenuItem
     * must already be set by onCreateOptionsMenu, or the title update fails.
     */
    private void toggleFavorite() {
        AnalyticsTracker.trackEvent("theme_store", "theme_local_detail_page_action", "favorite");
        this.favoriteButton.setSelected(!this.favoriteButton.isSelected());
        ThemeBean themeBean = ThemeDao.getInstance(getContext()).getTheme(this.theme.getPackageName());
        if (themeBean == null) {
            themeBean = new ThemeBean();
            themeBean.pkgName = this.theme.getPackageName();
            themeBean.title = this.theme.getTitle();
            themeBean.summary = this.theme.getSummary();
            themeBean.thumbnailLocalPath = this.theme.getThumbnailPath();
        }
        if (this.favoriteButton.isSelected()) {
            themeBean.isFavorite = true;
            this.favoriteMenuItem.setTitle(getString(R.string.action_remove_favorite));
            ThemeDao.getInstance(getContext()).addFavorite(themeBean);
            return;
        }
        themeBean.isFavorite = false;
        this.favoriteMenuItem.setTitle(getString(R.string.action_favorite));
        ThemeDao.getInstance(getContext()).removeFavorite(themeBean, false);
    }

    private void uninstallTheme() {
        AnalyticsTracker.trackEvent("theme_store", "theme_local_detail_page_action", "uninstall");
        // Common themes are stored as files and removed here directly; any other theme is an app
        // package, so the system uninstall screen is opened and the removal comes back through
        // packageReceiver.
        if (this.theme.isCommonTheme()) {
            ThemeFileUtils.deleteTheme(getContext(), this.theme.getPackageName(), "theme_type_common");
            deleteThemeFiles();
            ThemeDao.getInstance(getContext()).removeInstalledTheme(this.theme.getPackageName());
            ThemeManager manager = LauncherApp.getInstance(getContext()).getThemeManager();
            // Uninstalling the theme in use stops wallpaper updates, turns off auto-apply and
            // restarts the launcher with its own package name as the theme to apply. The activity
            // finishes in both cases.
            if (manager.getCurrentThemeName().equals(this.theme.getPackageName())) {
                manager.suspendWallpaperUpdate();
                manager.setAutoApply(false);
                Intent launchIntentForPackage = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
                launchIntentForPackage.putExtra("theme_apply", getContext().getPackageName());
                startActivity(launchIntentForPackage);
            }
            getActivity().finish();
            return;
        }
        Uri packageUri = Uri.parse("package:" + this.theme.getPackageName());
        if (packageUri != null) {
            startActivity(new Intent(Intent.ACTION_DELETE, packageUri));
        }
    }

    /**
     * Wallpaper and font data are keyed by the theme's package name: the local wallpaper and
     * wallpaper favorite with that id are removed, and fontDir + package + ".ttf" is deleted if
     * present. The font reload flag is set even when no font file existed.
     */
    private void deleteThemeFiles() {
        WallpaperDao wallpaperDao = WallpaperDao.getInstance(getActivity());
        WallpaperBean wallpaperBean = new WallpaperBean();
        wallpaperBean.id = this.theme.getPackageName();
        wallpaperDao.removeLocalWallpaper(wallpaperBean);
        wallpaperDao.removeFavorite(wallpaperBean);
        File file = new File(LauncherConfig.ThemeDirs.fontDir + wallpaperBean.id + ".ttf");
        if (file.exists()) {
            file.delete();
        }
        FontManager.getInstance(getActivity()).setNeedsReload(true);
    }

    /**
     * The theme in use gets state 4; a theme present as common-theme files or as an installed
     * package gets 3 (apply). If neither holds, the method returns and the state stays as it was,
     * at first 0.
     */
    public void updateState() {
        int state;
        if (this.themeManager.getCurrentThemeName().equals(this.theme.getPackageName())) {
            state = 4;
        } else if (ThemeFileUtils.hasTheme(getContext(), this.theme.getPackageName(), "theme_type_common") || LauncherUtils.isPackageInstalled(getContext(), this.theme.getPackageName())) {
            state = 3;
        } else {
            return;
        }
        setControlState(state);
    }

    /**
     * Only states 2 and 3 change the text color and background; every other state changes only the
     * text.
     */
    public void setControlState(int state) {
        this.controlState = state;
        switch (this.controlState) {
            case 0:
                this.controlButton.setText(R.string.theme_control_download);
                return;
            case 1:
                this.controlButton.setText(R.string.theme_control_downloading);
                return;
            case 2:
            case 3:
                this.controlButton.setText(R.string.theme_control_apply);
                // States 0, 1 and 4 set only the text, so the color and background from an
                // earlier apply state stay.
                this.controlButton.setTextColor(Color.WHITE);
                this.controlButton.setBackgroundResource(R.drawable.theme_detail_page_set_wallpaper_btn_selector);
                return;
            case 4:
                this.controlButton.setText(R.string.theme_control_using);
                return;
            default:
                return;
        }
    }

    /**
     * A favorite tap always toggles. A control button tap applies only in states 2 and 3, so
     * tapping while the theme is in use (state 4) does nothing.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.favorite) {
            if (id == R.id.controlBtn) {
                switch (this.controlState) {
                    case 2:
                        break;
                    case 3:
                        break;
                    default:
                        return;
                }
                applyTheme();
            }
        } else {
            toggleFavorite();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        this.themePkgName = arguments.getString("themeModel");
        this.imageUrl = arguments.getString("imageUrl");
        this.themeManager = LauncherApp.getInstance(getContext()).getThemeManager();
        // The model is cast to ThemeResourceModel; the preview, title, summary and package calls
        // used below rely on that type.
        this.theme = (ThemeResourceModel) this.themeManager.loadTheme(this.themePkgName);
        this.previewViews = new ArrayList<>();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int i = 0;
        // A preview whose drawable is null is skipped, so the pager can have fewer pages than
        // there are preview ids.
        while (i < this.theme.getPreviewIds().size()) {
            ImageView imageView = new ImageView(getContext());
            Drawable scaledDrawable = this.theme.getScaledDrawable(this.theme.getPreviewIds().get(i), 0, LauncherUtils.dpToPx(320.0f, displayMetrics));
            if (scaledDrawable != null) {
                scaledDrawable.getIntrinsicWidth();
                scaledDrawable.getIntrinsicHeight();
                LauncherUtils.dpToPx(320.0f, displayMetrics);
                // Each preview gets the fixed preview width and height, and FIT_XY stretches the
                // drawable to that size.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.theme_preview_width), (int) getResources().getDimension(R.dimen.theme_preview_height));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(layoutParams);
                imageView.setImageDrawable(scaledDrawable);
                this.previewViews.add(imageView);
            }
            i++;
        }
        // Without this call onCreateOptionsMenu is not invoked, so favoriteMenuItem stays unset.
        setHasOptionsMenu(true);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The launcher's own package, its built-in theme, gets a separate menu. Both menus must
        // have the favorite entry at index 1 of the first item's sub-menu.
        inflater.inflate(this.themePkgName.equals(getActivity().getPackageName()) ? R.menu.theme_local_default_detail_menu : R.menu.theme_local_detail_menu, menu);
        this.favoriteMenuItem = menu.getItem(0).getSubMenu().getItem(1);
        if (ThemeDao.getInstance(getContext()).isFavorite(this.theme.getPackageName())) {
            this.favoriteMenuItem.setTitle(getString(R.string.action_remove_favorite));
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.theme_local_detail_activity_content, null);
        this.favoriteButton = (ImageButton) root.findViewById(R.id.favorite);
        this.favoriteButton.setOnClickListener(this);
        // The button starts from the stored favorite flag; toggleFavorite keeps the two in step
        // afterwards.
        this.favoriteButton.setSelected(ThemeDao.getInstance(getContext()).isFavorite(this.theme.getPackageName()));
        this.previewPager = (ViewPager) root.findViewById(R.id.viewpager);
        this.titleView = (TextView) root.findViewById(R.id.title);
        this.titleView.setText(this.theme.getTitle());
        this.descriptionView = (TextView) root.findViewById(R.id.theme_description);
        this.descriptionView.setText(this.theme.getSummary());
        this.controlButton = (TextView) root.findViewById(R.id.controlBtn);
        this.controlButton.setOnClickListener(this);
        this.previewPager.setPageMargin((int) getResources().getDimension(R.dimen.theme_detail_viewpager_pager_margin));
        this.previewPager.setAdapter(new PreviewPagerAdapter(this.previewViews));
        this.previewPager.setPageTransformer(false, new ScalePageTransformer());
        this.refreshLayout = (SwipeRefreshGlobalLayout) root.findViewById(R.id.swipe_refresh_layout);
        // The refresh indicator is cleared as soon as it starts, so a swipe reloads nothing.
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshGlobalLayout.OnRefreshListener() {
            public void onRefresh() {
                LocalThemeDetailFragment.this.refreshLayout.setRefreshing(false);
            }
        });
        // Previews are already built, so no progress is shown.
        root.findViewById(R.id.preview_progress).setVisibility(View.INVISIBLE);
        // With three preview ids the pager opens on the middle page, so a preview shows on each
        // side.
        if (this.theme.getPreviewIds().size() == 3) {
            this.previewPager.setCurrentItem(1);
        }
        // Package-removal broadcasts carry a package: data URI, and the filter matches them only
        // with this data scheme. The receiver is registered on the activity, which onDestroy
        // unregisters it from.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        getActivity().registerReceiver(this.packageReceiver, intentFilter);
        return root;
    }

    public void onDestroy() {
        if (this.packageReceiver != null) {
            getActivity().unregisterReceiver(this.packageReceiver);
        }
        super.onDestroy();
    }

    /**
     * Apply, favorite and remove route to the same methods as the buttons; super is always called
     * and its result returned.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != R.id.action_apply_theme) {
            if (itemId != R.id.action_favorite) {
                if (itemId == R.id.action_remove) {
                    uninstallTheme();
                }
            } else {
                toggleFavorite();
            }
        } else {
            applyTheme();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Recomputed on each resume, for example after returning from the system uninstall screen.
     */
    public void onResume() {
        super.onResume();
        updateState();
    }

    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            AnalyticsTracker.trackPage("theme_local_detail_page");
        }
    }

    /**
     * Pages are the views built in onCreate. instantiateItem adds a view and returns that same
     * view as the page key, so isViewFromObject can compare by identity; each page takes the full
     * pager width.
     */
    static class PreviewPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public float getPageWidth(int position) {
            return 1.0f;
        }

        public PreviewPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        public int getCount() {
            return this.views == null ? 0 : this.views.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(this.views.get(position));
            return this.views.get(position);
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(this.views.get(position));
        }
    }
}
