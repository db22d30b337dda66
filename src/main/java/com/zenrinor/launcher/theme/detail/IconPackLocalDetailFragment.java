/*
 * Shows one locally available icon pack: a page of preview images, its title and summary, a
 * favorite toggle, and a control button that applies the pack. onCreate loads the pack model by
 * the package name in the arguments and builds every preview view up front; onCreateView hands
 * that list to the pager and registers a package-removal receiver, which onDestroy unregisters.
 * The control button's label and its click action both depend on buttonState, which onResume
 * recomputes from the theme manager. Applying, uninstalling and the removal receiver all end by
 * starting another activity, and most of them then finish the host activity.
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

import com.bumptech.glide.Glide;
import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.customview.refreshview.SwipeRefreshGlobalLayout;
import com.zenrinor.launcher.theme.ScalePageTransformer;
import com.zenrinor.launcher.theme.ThemeFileUtils;
import com.zenrinor.launcher.theme.ThemeManager;
import com.zenrinor.launcher.theme.ThemeShopLocalActivity;
import com.zenrinor.launcher.theme.IconPackThemeModel;
import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.theme.dao.IconPackDao;

import java.util.ArrayList;

/**
 * buttonState uses the codes 0 to 4 that setButtonState turns into a label; the same value later
 * decides what a click on the control button does.
 */
public class IconPackLocalDetailFragment extends BaseFragment implements View.OnClickListener {
    private TextView titleView;
    private TextView descriptionView;
    private ImageButton favoriteButton;
    private ViewPager viewPager;
    private SwipeRefreshGlobalLayout swipeRefreshLayout;
    private ArrayList<View> previewViews;
    private String iconPackPkg;
    private IconPackThemeModel iconPack;
    private MenuItem favoriteMenuItem;
    private ThemeManager themeManager;
    private TextView controlButton;
    private int buttonState = 0;

    /**
     * Only the bean's package name goes into the arguments, so onCreate reloads the full model
     * from the theme manager; position is not stored.
     */
    public static IconPackLocalDetailFragment newInstance(int position, IconPackBean bean) {

        Bundle args = new Bundle();
        IconPackLocalDetailFragment fragment = new IconPackLocalDetailFragment();
        args.putString("iconPack", bean.pkgName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Applies the pack by restarting this app through its own launch intent, with the pack's
     * package name in the "theme_apply" extra, and then finishes the host activity so the user
     * lands on the relaunched screen.
     */
    private void applyTheme() {
        AnalyticsTracker.track("theme_store", "icon_pack_local_detail_page_action", "apply");
        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
        intent.putExtra("theme_apply", iconPack.getPackageName());
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * The button's selection is flipped first, and the new state then chooses between adding and
     * removing the favorite. The menu item's title is updated in both branches, so
     * onCreateOptionsMenu must already have assigned favoriteMenuItem.
     */
    private void toggleFavorite() {
        AnalyticsTracker.track("theme_store", "icon_pack_local_detail_page_action", "favorite");
        favoriteButton.setSelected(!favoriteButton.isSelected());
        IconPackBean iconPackBean = IconPackDao.getInstance(getContext()).getIconPack(iconPack.getPackageName());
        // When the DAO has no record for this pack, a bean is built from the loaded model so it
        // can still be written or removed.
        if (iconPackBean == null) {
            iconPackBean = new IconPackBean();
            iconPackBean.pkgName = iconPack.getPackageName();
            iconPackBean.title = iconPack.getTitle();
            iconPackBean.summary = iconPack.getSummary();
            iconPackBean.thumbnailLocalPath = iconPack.getThumbnailPath();
        }
        if (favoriteButton.isSelected()) {
            iconPackBean.isFavorite = true;
            favoriteMenuItem.setTitle(getString(R.string.action_remove_favorite));
            IconPackDao.getInstance(getContext()).addFavorite(iconPackBean);
        } else {
            iconPackBean.isFavorite = false;
            favoriteMenuItem.setTitle(getString(R.string.action_favorite));
            IconPackDao.getInstance(getContext()).removeFavorite(iconPackBean, false);
        }
    }

    /**
     * Removal takes one of two paths. If the pack is stored as a theme file, it is deleted here
     * directly. Otherwise the system uninstall screen is opened for the package, and
     * packageRemovedReceiver handles what follows once the package is gone.
     */
    private void uninstallIconPack() {
        AnalyticsTracker.track("theme_store", "icon_pack_local_detail_page_action", "uninstall");
        if (ThemeFileUtils.hasTheme(getContext(), iconPack.getPackageName(), "theme_type_icon_pack")) {
            ThemeFileUtils.deleteTheme(getContext(), iconPack.getPackageName(), "theme_type_icon_pack");
            IconPackDao.getInstance(getContext()).removeInstalledIconPack(iconPack.getPackageName());
            ThemeManager manager = LauncherApp.getInstance(getContext()).getThemeManager();
            // When the deleted pack is the current theme, wallpaper updates are suspended and
            // auto-apply is turned off. The launcher is then relaunched with the app's own package
            // name as "theme_apply", so it no longer points at files that have been removed.
            if (manager.getCurrentThemeName().equals(iconPack.getPackageName())) {
                manager.suspendWallpaperUpdate();
                manager.setAutoApply(false);
                Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
                launchIntent.putExtra("theme_apply", getContext().getPackageName());
                startActivity(launchIntent);
            }
            getActivity().finish();
        } else {
            // A "package:" URI with ACTION_DELETE asks the system to uninstall that app; the
            // outcome arrives later as a package-removed broadcast.
            Uri packageUri = Uri.parse("package:" + iconPack.getPackageName());
            if (packageUri != null) {
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                startActivity(uninstallIntent);
            }

        }

    }

    /**
     * Sets state 4 ("using") if the pack is the current theme, or state 3 ("apply") if it is
     * stored as a theme file or installed as a package. In any other case it returns early and
     * buttonState keeps its previous value.
     */
    public void refreshControlState() {
        int state;
        if (themeManager.getCurrentThemeName().equals(iconPack.getPackageName()))
            state = 4;
        else if (ThemeFileUtils.hasTheme(getContext(), iconPack.getPackageName(), "theme_type_icon_pack")
                || LauncherUtils.isPackageInstalled(getContext(), iconPack.getPackageName()))
            state = 3;
        else
            return;
        setButtonState(state);
    }

    /**
     * Only states 2 and 3 change the text color and background. The other states set the label
     * alone, so any styling from an earlier call stays on the button.
     */
    public void setButtonState(int buttonState) {
        this.buttonState = buttonState;
        switch (buttonState) {
            case 0:
                controlButton.setText(R.string.theme_control_download);
                return;
            case 1:
                controlButton.setText(R.string.theme_control_downloading);
                return;
            case 2:
            case 3:
                controlButton.setText(R.string.theme_control_apply);
                controlButton.setTextColor(Color.WHITE);
                controlButton.setBackgroundResource(R.drawable.theme_detail_page_set_wallpaper_btn_selector);
                return;
            case 4:
                controlButton.setText(R.string.theme_control_using);
                return;
            default:
                return;
        }
    }

    @Override
    public void onClick(View view) {
        // The control button acts only in states 2 and 3; taps in the downloading, download or
        // using states are ignored.
        switch (view.getId()) {
            case R.id.favorite:
                toggleFavorite();
                return;
            case R.id.controlBtn:
                switch (buttonState) {
                    case 3:
                        // State 3 records the apply event and then falls into case 2's applyTheme;
                        // state 2 applies without tracking.
                        AnalyticsTracker.track("theme_store", "theme_local_detail_page_action", "apply");
                        // falls through to apply
                    case 2:
                        applyTheme();
                        return;
                    default:
                        return;
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Assumes the arguments made by newInstance; the cast on loadTheme's result expects an
        // icon pack model for this package name.
        iconPackPkg = args.getString("iconPack");
        themeManager = LauncherApp.getInstance(getContext()).getThemeManager();
        iconPack = (IconPackThemeModel) themeManager.loadTheme(iconPackPkg);

        previewViews = new ArrayList<>();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Each preview is requested as a drawable scaled with the arguments 0 and 320dp converted
        // to pixels. A null drawable is skipped, so the pager can hold fewer pages than there are
        // previews.
        if (iconPack.getThemePreviews().size() > 0) {

            for (int i = 0; i < iconPack.getThemePreviews().size(); i++) {
                ImageView imageView = new ImageView(getContext());
                Drawable drawable = iconPack.getScaledDrawable(iconPack.getThemePreviews().get(i),
                        0, LauncherUtils.dpToPx(320.0F, metrics));
                if (drawable != null) {
                    int drawableWidth = drawable.getIntrinsicWidth();
                    int drawableHeight = drawable.getIntrinsicHeight();
                    int targetWidth = LauncherUtils.dpToPx(320.0F, metrics);
                    // Every preview view gets the fixed preview width and height dimensions, and
                    // FIT_XY stretches the drawable to that box whatever its intrinsic size.
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.theme_preview_width), (int) getResources().getDimension(R.dimen.theme_preview_height));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setLayoutParams(params);
                    imageView.setImageDrawable(drawable);
                    previewViews.add(imageView);
                }
            }
        } else if (iconPack.getIconPackBean().thumbnails != null) {
            IconPackBean iconPackBean = iconPack.getIconPackBean();
            if (iconPackBean.thumbnails.size() > 0) {
                for (int i = 0, size = iconPackBean.thumbnails.size(); i < size; i++) {
                    ImageView imageView = new ImageView(getContext());
                    Glide.with(getContext()).load(iconPackBean.thumbnails.get(i)).into(imageView);
                    previewViews.add(imageView);
                }
            }
        }
        // Without this call the fragment would never receive onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.iconpack_local_detail_menu, menu);
        // The favorite entry is the second item in the submenu of the first menu item. Its title
        // is switched only for an existing favorite, so otherwise the title from the menu resource
        // stands.
        favoriteMenuItem = menu.getItem(0).getSubMenu().getItem(1);
        if (IconPackDao.getInstance(getContext()).isFavorite(iconPack.getPackageName())) {
            favoriteMenuItem.setTitle(getString(R.string.action_remove_favorite));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.icon_pack_local_detail_activity_content, null);
        favoriteButton = (ImageButton) rootView.findViewById(R.id.favorite);
        favoriteButton.setOnClickListener(this);
        // The favorite button starts from the DAO's stored state; toggleFavorite flips it from
        // there.
        favoriteButton.setSelected(IconPackDao.getInstance(getContext()).isFavorite(iconPack.getPackageName()));
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setText(iconPack.getTitle());
        descriptionView = (TextView) rootView.findViewById(R.id.theme_description);
        descriptionView.setText(iconPack.getSummary());
        controlButton = (TextView) rootView.findViewById(R.id.controlBtn);
        controlButton.setOnClickListener(this);
        // getDimension already returns pixels for the current density. For example, 8dp at
        // density 2.0 gives 16 px.
        int pagerMargin = (int) getResources().getDimension(R.dimen.theme_detail_viewpager_pager_margin);
        viewPager.setPageMargin(pagerMargin);
        // The adapter shares the list built in onCreate, so previews are added to the pager as
        // views that already exist rather than being inflated per page.
        viewPager.setAdapter(new PreviewPagerAdapter(previewViews));
        viewPager.setPageTransformer(false, new ScalePageTransformer());

        swipeRefreshLayout = (SwipeRefreshGlobalLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // The refresh gesture has no work attached: the spinner is cleared as soon as a refresh
        // starts.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshGlobalLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // Package broadcasts carry a "package:" data URI, and a filter with no data scheme would
        // not match them.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        getActivity().registerReceiver(packageRemovedReceiver, filter);
        rootView.findViewById(R.id.preview_progress).setVisibility(View.INVISIBLE);

        // With exactly three previews the pager opens on index 1, the middle one. The check counts
        // the model's previews, not the views actually added.
        if (iconPack.getThemePreviews().size() == 3) {
            viewPager.setCurrentItem(1);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView, so the receiver does not outlive this
        // fragment.
        if (packageRemovedReceiver != null) {
            getActivity().unregisterReceiver(packageRemovedReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_favorite:
                toggleFavorite();
                break;
            case R.id.action_apply_theme:
                applyTheme();
                break;
            case R.id.action_remove:
                uninstallIconPack();
                break;
            default:
                break;
        }
        // Each handled action still falls through to the superclass, which decides the returned
        // value.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume so the button reflects changes made elsewhere, for example
        // after returning from the system uninstall screen.
        refreshControlState();
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // Fragments inside a pager get setMenuVisibility(true) when their page becomes current,
        // which is used here to log a page view.
        if (visible) {
            AnalyticsTracker.trackPage("theme_local_detail_page");
        }
    }

    /**
     * When this pack's package is removed, its installed record is dropped. If the pack is the current
     * theme, the launcher is relaunched; otherwise the local shop opens on its icon-pack tab
     * ("theme" 2) and this screen closes.
     */
    private BroadcastReceiver packageRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The removed package is read from the scheme-specific part of the data URI (for
            // "package:com.x" that is "com.x") and compared with this pack's package name; other
            // packages are ignored.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)
                    && intent.getData() != null
                    && iconPack.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
                IconPackDao.getInstance(getContext()).removeInstalledIconPack(iconPack.getPackageName());
                if (iconPack.getPackageName().equals(themeManager.getCurrentThemeName())) {
                    Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
                    startActivity(launchIntent);
                } else {
                    Intent launchIntent = new Intent(getContext(), ThemeShopLocalActivity.class);
                    launchIntent.putExtra("theme", 2);
                    LauncherUtils.startActivitySafely(getContext(), launchIntent);
                    getActivity().finish();
                }
            }
        }
    };

    /**
     * Pages are the prebuilt views held in the list: each view acts as its own page key, so
     * isViewFromObject is an identity check.
     */
    class PreviewPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public PreviewPagerAdapter(ArrayList<View> viewList) {
            this.views = viewList;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            // Counts 0 when the list is null.
            return views == null ? 0 : views.size();
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes the pager's full width; neighbors show only through the page margin
            // and the scaling transformer.
            return 1.0f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(views.get(position));
            // Returns the same view that was added, which is the object later passed to
            // destroyItem and isViewFromObject.
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
