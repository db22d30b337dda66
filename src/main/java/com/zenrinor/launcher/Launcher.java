package com.zenrinor.launcher;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.zenrinor.launcher.allapps.AllAppsContainerView;
import com.zenrinor.launcher.base.LauncherBlurBackground;
import com.zenrinor.launcher.base.LauncherContextMenu;
import com.zenrinor.launcher.base.LauncherContextMenuContainer;
import com.zenrinor.launcher.base.LauncherLoadingMask;
import com.zenrinor.launcher.base.LauncherMenu;
import com.zenrinor.launcher.base.ThemeLoadingView;
import com.zenrinor.launcher.hideapps.EnterPasswordActivity;
import com.zenrinor.launcher.hideapps.HideAppsView;
import com.zenrinor.launcher.leftscreen.LeftScreenCallback;
import com.zenrinor.launcher.leftscreen.LeftScreenListener;
import com.zenrinor.launcher.notification.push.NotificationSettings;
import com.zenrinor.launcher.notification.push.NotificationUtils;
import com.zenrinor.launcher.notification.push.ToolsNotificationController;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.search.DragLayerWrapper;
import com.zenrinor.launcher.search.HotWordsManager;
import com.zenrinor.launcher.search.SearchPage;
import com.zenrinor.launcher.service.ControlService;
import com.zenrinor.launcher.theme.ThemeManager;
import com.zenrinor.launcher.util.DeleteScreenDialog;
import com.zenrinor.launcher.util.RemoteConfigManager;
import com.zenrinor.launcher.util.WallpaperUtils;
import com.zenrinor.launcher.widget.WidgetsContainerView;
import com.zenrinor.setdefault.DefaultLauncherRetry;

import java.util.ArrayList;

/**
 * The home screen: pages of app icons, the hotseat under them, and what a tap on an icon starts.
 */
public class Launcher extends Activity implements View.OnClickListener, LauncherModel.Callbacks,
        InterstitialAdListener {
    private static final int FOLDER_DURATION = 200;

    private DeviceProfile mDeviceProfile;
    private LauncherModel mModel;
    private IconCache mIconCache;
    private DragLayer mDragLayer;
    private Workspace mWorkspace;
    private Hotseat mHotseat;
    private AllAppsContainerView mAppsView;
    private View mAllAppsButton;
    private DragController2 mDragController;
    private LauncherContextMenuContainer mLcmContainer;
    private LauncherLoadingMask mLoadingMask;
    private ThemeLoadingView mThemeLoadingView;
    private View mOverviewPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherApp app = LauncherApp.getInstance();
        app.setLauncher(this);
        mDeviceProfile = new DeviceProfile(this);
        mModel = app.getModel();
        mIconCache = app.getIconCache();
        app.getThemeManager().setLauncher(this);

        setContentView(R.layout.launcher);
        mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
        mWorkspace = (Workspace) findViewById(R.id.workspace);
        mHotseat = (Hotseat) findViewById(R.id.hotseat);
        mHotseat.getLayout().setGridSize(mDeviceProfile.numHotseatIcons, 1);
        mAppsView = (AllAppsContainerView) findViewById(R.id.apps_view);
        mAppsView.setSearchBarController(mAppsView.createSearchBarController());
        mAllAppsButton = createAllAppsButton();
        setupContextMenuAndOverlays();
        mHideAppsView = (HideAppsView) findViewById(R.id.hide_apps_view);
        mWidgetsView = (WidgetsContainerView) findViewById(R.id.widgets_view);
        mSearchPage = (SearchPage) findViewById(R.id.search_page);
        setupLauncherMenu();
        setupSearchBar();
        WallpaperUtils.applyWallpaperBlur(this);

        mModel.startLoader(this);
        applyThemeFromIntent(getIntent());
        ControlService.start(this);
        startToolsNotification();
        handleNotificationClick(getIntent());
        handleShortcutIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applyThemeFromIntent(intent);
        applyFontFromIntent(intent);
        handleNotificationClick(intent);
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && mWorkspace.getChildCount() > 0) {
            showWorkspace(false);
            mWorkspace.snapToPage(0);
        }
        handleShortcutIntent(intent);
    }

    /** Back closes what is open over the desktop; the home screen itself has nothing behind it. */
    @Override
    public void onBackPressed() {
        closeFolder();
        mSearchPage.close();
        if (isAllAppsVisible()) {
            showWorkspace(true);
        }
        if (isHideAppsVisible()) {
            closeHideApps();
        }
        if (isWidgetsViewVisible()) {
            mWidgetsView.setVisibility(View.GONE);
        }
        hideLeftScreen();
    }

    /** The hotseat's middle cell opens the drawer. */
    private View createAllAppsButton() {
        BubbleTextView button = (BubbleTextView) getLayoutInflater()
                .inflate(R.layout.app_icon, mHotseat.getLayout(), false);
        button.setIcon(getResources().getDrawable(R.drawable.all_apps_button_icon),
                mDeviceProfile.iconSizePx);
        button.setText(R.string.all_apps_button_label);
        button.setContentDescription(getString(R.string.all_apps_button_label));
        button.setOnClickListener(this);
        applyIconLayout(button, ItemInfo.CONTAINER_HOTSEAT);
        return button;
    }

    /** Shows the desktop's items on their pages and in the hotseat, and the apps in the drawer. */
    @Override
    public void bindAllApplications(ArrayList<AppInfo> apps, ArrayList<ItemInfo> items) {
        closeFolder();
        CellLayout hotseatLayout = mHotseat.getLayout();
        hotseatLayout.removeAllViews();
        mWorkspace.removeAllViews();
        for (ItemInfo item : items) {
            while (item.container == ItemInfo.CONTAINER_DESKTOP
                    && mWorkspace.getChildCount() <= item.screenId) {
                mWorkspace.addPage(mDeviceProfile.numColumns, mDeviceProfile.numRows);
            }
            getCellLayout(item.container, item.screenId).addViewToCellLayout(createItemView(item), item);
        }
        if (mWorkspace.getChildCount() == 0) {
            mWorkspace.addPage(mDeviceProfile.numColumns, mDeviceProfile.numRows);
        }
        if (mWorkspace.getCurrentPage() >= mWorkspace.getChildCount()) {
            mWorkspace.snapToPage(mWorkspace.getChildCount() - 1);
        }
        ItemInfo buttonInfo = new ItemInfo();
        buttonInfo.cellX = hotseatLayout.getCountX() / 2;
        buttonInfo.cellY = 0;
        hotseatLayout.addViewToCellLayout(mAllAppsButton, buttonInfo);
        mAppsView.setApps(apps);
        mLoadingMask.hide();
    }

    View createItemView(ItemInfo item) {
        if (item instanceof WidgetItemInfo) {
            return createWidgetView((WidgetItemInfo) item);
        }
        return item instanceof FolderInfo ? createFolderIcon((FolderInfo) item)
                : createShortcut((ShortcutItemInfo) item);
    }

    View createShortcut(ShortcutItemInfo info) {
        BubbleTextView icon = (BubbleTextView) getLayoutInflater()
                .inflate(R.layout.app_icon, mWorkspace, false);
        icon.applyFromShortcutInfo(info, mIconCache, mDeviceProfile.iconSizePx);
        applyIconLayout(icon, info.container);
        icon.setOnClickListener(this);
        icon.setOnLongClickListener(mWorkspace);
        return icon;
    }

    View createFolderIcon(FolderInfo info) {
        FolderIcon icon = (FolderIcon) getLayoutInflater().inflate(R.layout.folder_icon, mWorkspace, false);
        icon.bind(info);
        setFolderIconOpen(icon, false);
        applyIconLayout(icon, info.container);
        icon.setOnClickListener(this);
        icon.setOnLongClickListener(mWorkspace);
        return icon;
    }

    /** Shows the folder's apps over the blurred desktop; a tap beside it closes it. */
    void openFolder(FolderIcon icon) {
        ((LauncherBlurBackground) findViewById(R.id.blur_background)).setFolderBlur(true, FOLDER_DURATION);
        setFolderIconOpen(icon, true);
        mDragLayer.addView(icon.getFolder(), mDragLayer.indexOfChild(mLcmContainer),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    void closeFolder() {
        Folder folder = mWorkspace.getOpenFolder();
        if (folder != null) {
            folder.close(FOLDER_DURATION);
        }
    }

    /** Starts the app of the tapped icon; the all-apps button opens the drawer, a folder opens. */
    @Override
    public void onClick(View v) {
        if (v == mAllAppsButton) {
            onClickAllAppsButton(v);
            return;
        }
        if (v instanceof FolderIcon) {
            openFolder((FolderIcon) v);
            return;
        }
        startAppShortcutOrInfoActivity(v);
    }

    public DeviceProfile getDeviceProfile() {
        return mDeviceProfile;
    }

    public DragLayer getDragLayer() {
        return mDragLayer;
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    public Hotseat getHotseat() {
        return mHotseat;
    }

    /** Opens the drawer with the visible apps, and its ad. */
    public void onClickAllAppsButton(View v) {
        if (isAllAppsVisible()) {
            return;
        }
        mAppsView.setApps(mModel.getApps(0, false));
        mAppsView.refreshView();
        mAppsView.setVisibility(View.VISIBLE);
        mAppsView.loadNativeAd();
    }

    /** Closes the drawer. */
    public void showWorkspace(boolean animated) {
        mAppsView.setVisibility(View.INVISIBLE);
    }

    public boolean isAllAppsVisible() {
        return mAppsView.getVisibility() == View.VISIBLE;
    }

    /** Apps can be dragged once the model has loaded. */
    public boolean isDraggingEnabled() {
        return !LauncherApp.getInstance().isLoading();
    }

    public int getCurrentWorkspaceScreen() {
        return mWorkspace.getCurrentPage();
    }

    /** While an app is dragged from the drawer, the desktop shows. */
    public void enterSpringLoadedDragMode() {
        showWorkspace(true);
    }

    public void exitSpringLoadedDragModeDelayed(boolean successfulDrop, int delay, Runnable onCompleteRunnable) {
        if (onCompleteRunnable != null) {
            mWorkspace.postDelayed(onCompleteRunnable, delay);
        }
    }

    /** The launcher never locks the screen orientation for a drag, so nothing is to unlock. */
    public void unlockScreenOrientation(boolean immediate) {
    }

    public void showOutOfSpaceMessage(boolean isHotseatFull) {
        Toast.makeText(this, isHotseatFull ? R.string.hotseat_out_of_space : R.string.out_of_space,
                Toast.LENGTH_SHORT).show();
    }

    /** The interstitial RemoteConfigManager.loadAd loads reports here; the manager keeps its times. */
    @Override
    public void onAdLoaded(Ad ad) {
        RemoteConfigManager.getInstance(this).onAdLoaded((InterstitialAd) ad);
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        RemoteConfigManager.getInstance(this).onAdShown((InterstitialAd) ad);
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    // Icon context menu

    /**
     * Finds the context menu's container, the loading views and the overview panel, and makes the
     * context menu, which puts itself into its container; it follows the drags.
     */
    private void setupContextMenuAndOverlays() {
        mDragController = new DragController2(this);
        mLcmContainer = (LauncherContextMenuContainer) findViewById(R.id.lcm_container);
        mLoadingMask = (LauncherLoadingMask) findViewById(R.id.loading_mask);
        mThemeLoadingView = (ThemeLoadingView) findViewById(R.id.theme_loading_view);
        mOverviewPanel = findViewById(R.id.overview_panel);
        findViewById(R.id.overview_delete_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteScreenDialog.showDeleteScreenDialog(Launcher.this);
            }
        });
        findViewById(R.id.overview_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitOverviewMode();
            }
        });
        mDragController.addDragListener((LauncherContextMenu) getLayoutInflater()
                .inflate(R.layout.launcher_context_menu, null));
        findViewById(R.id.blur_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFolder();
            }
        });
    }

    public DragController2 getDragController() {
        return mDragController;
    }

    public LauncherContextMenuContainer getLcmContainer() {
        return mLcmContainer;
    }

    public void hideLauncherContextMenu() {
        mLcmContainer.setVisibility(View.INVISIBLE);
    }

    public boolean isLauncherContextMenuShow() {
        return mLcmContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * The grid that holds items of the container: a desktop page, the hotseat, or the open
     * folder's; else null.
     */
    public CellLayout getCellLayout(long container, long screenId) {
        if (container == ItemInfo.CONTAINER_HOTSEAT) {
            return mHotseat.getLayout();
        } else if (container == ItemInfo.CONTAINER_DESKTOP) {
            return (CellLayout) mWorkspace.getChildAt((int) screenId);
        }
        Folder folder = mWorkspace.getOpenFolder();
        return folder != null && folder.getInfo().id == container ? folder.getContent() : null;
    }

    /** Edit screens: the pages shrink, and a panel offers to delete the current one. */
    public void showOverviewMode(boolean animated) {
        mWorkspace.setOverviewMode(true, animated);
        mHotseat.setVisibility(View.INVISIBLE);
        mOverviewPanel.setVisibility(View.VISIBLE);
    }

    private void exitOverviewMode() {
        mWorkspace.setOverviewMode(false, true);
        mHotseat.setVisibility(View.VISIBLE);
        mOverviewPanel.setVisibility(View.GONE);
    }

    public ThemeLoadingView getThemeLoadingView() {
        return mThemeLoadingView;
    }

    /**
     * A new, mutable copy of the wallpaper at 1/divider of the screen's size (cropped to the
     * screen's shape, centred), or null when there is no wallpaper.
     */
    public Bitmap getWallpaperBitmap(int divider) {
        Drawable wallpaper = WallpaperManager.getInstance(this).getDrawable();
        if (wallpaper == null) {
            return null;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels / divider;
        int height = dm.heightPixels / divider;
        int dw = wallpaper.getIntrinsicWidth() > 0 ? wallpaper.getIntrinsicWidth() : width;
        int dh = wallpaper.getIntrinsicHeight() > 0 ? wallpaper.getIntrinsicHeight() : height;
        float scale = Math.max((float) width / dw, (float) height / dh);
        dw = Math.round(dw * scale);
        dh = Math.round(dh * scale);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        wallpaper.setBounds((width - dw) / 2, (height - dh) / 2, (width + dw) / 2, (height + dh) / 2);
        wallpaper.draw(new Canvas(bitmap));
        return bitmap;
    }

    // Hidden apps

    public HideAppsView mHideAppsView;

    /** Opens the hidden-apps panel; when its PIN is set and switched on, the PIN screen first. */
    public void showHideApps() {
        LauncherPreferences prefs = LauncherPreferences.getInstance();
        if (prefs.isHideAppsPasswordEnabled() && !TextUtils.isEmpty(prefs.getHideAppsPassword())) {
            startActivity(new Intent(this, EnterPasswordActivity.class));
        } else {
            openHideApps();
        }
    }

    /** Shows the hidden-apps panel over the desktop. */
    public void openHideApps() {
        closeFolder();
        showWorkspace(false);
        mHideAppsView.setVisibility(View.VISIBLE);
    }

    public void closeHideApps() {
        mHideAppsView.setVisibility(View.GONE);
    }

    public boolean isHideAppsVisible() {
        return mHideAppsView.getVisibility() == View.VISIBLE;
    }

    // Themes

    /**
     * A theme_apply extra (a theme's detail screen relaunches the launcher with it) applies that
     * theme; while it applies, the theme loading view shows (ThemeManager hides it).
     */
    private void applyThemeFromIntent(Intent intent) {
        String theme = intent == null ? null : intent.getStringExtra("theme_apply");
        if (theme == null) {
            return;
        }
        if (!theme.equals(LauncherApp.getInstance().getThemeManager().getCurrentThemeName())) {
            mThemeLoadingView.show();
        }
        ThemeManager.applyThemeFromIntent(intent, true);
        intent.removeExtra("theme_apply");
    }

    /** The theme's folder icon, or its open folder icon (when it has one) while the folder shows. */
    void setFolderIconOpen(FolderIcon icon, boolean open) {
        ThemeManager themeManager = LauncherApp.getInstance().getThemeManager();
        Drawable drawable = open ? themeManager.getOpenFolderIcon() : null;
        icon.setIcon(drawable != null ? drawable : themeManager.getFolderIcon(), mDeviceProfile.iconSizePx);
    }
    // Fonts
    /** The font picker and the theme screens bring the launcher forward with the font they chose. */
    private void applyFontFromIntent(Intent intent) {
        String fontPath = intent.getStringExtra("com.abc.launcher.extra.FONT_FILE");
        if (fontPath != null) {
            com.zenrinor.launcher.util.FontManager.applyFont(this, fontPath);
            com.zenrinor.launcher.font.FontManager.getInstance(this).setFont(fontPath);
            com.zenrinor.launcher.util.FontManager.applyFont(this, mDragLayer);
        }
    }

    // Widgets

    private WidgetsContainerView mWidgetsView;

    /** The widgets picker (the launcher menu's Widgets item opens it). */
    public WidgetsContainerView getWidgetsView() {
        return mWidgetsView;
    }

    /** Shows the widgets picker over the desktop; resetPageToZero shows it from its first widget. */
    public void pubshowWidgetsView(boolean animated, boolean resetPageToZero) {
        closeFolder();
        showWorkspace(animated);
        mWidgetsView.show(resetPageToZero);
    }

    public boolean isWidgetsViewVisible() {
        return mWidgetsView.getVisibility() == View.VISIBLE;
    }

    /** The desktop view of a widget: its provider's layout in a WidgetContainer. */
    public View createWidgetView(WidgetItemInfo info) {
        return new WidgetContainer(this, info, WidgetsContainerView.createProvider(info.providerName));
    }

    // Settings
    /**
     * The desktop grid changed: the sizes are made anew for it and the hotseat takes its new
     * number of cells; the pages take the new grid when the model binds them again.
     */
    public void resetDeviceProfile() {
        mDeviceProfile = new DeviceProfile(this);
        mHotseat.getLayout().setGridSize(mDeviceProfile.numHotseatIcons, 1);
        mAllAppsButton = createAllAppsButton();
    }

    // Icon layout
    /**
     * Gives a desktop, folder or hotseat icon the icon layout's label: its typeface (the first
     * entry, or none chosen, keeps the launcher's font), colour and shadow, shown unless labels are
     * off or it is in the hotseat and the hotseat's labels are hidden.
     */
    void applyIconLayout(BubbleTextView icon, long container) {
        LauncherPreferences.IconLayoutState layout = LauncherPreferences.getInstance().getIconLayoutState();
        switch (layout.typeface) {
            case 1:
                icon.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                break;
            case 2:
                icon.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
                break;
            case 3:
                icon.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                break;
        }
        icon.setTextColor(layout.textColor);
        if (!layout.textShadow) {
            icon.setShadowLayer(0f, 0f, 0f, 0);
        }
        icon.setTextVisibility(layout.labelVisible
                && !(layout.hideHotseatText && container == ItemInfo.CONTAINER_HOTSEAT));
    }

    // Left screen

    /** What a launcher panel (the left screen) hears of its showing, hiding and scrolling. */
    public interface LauncherListener {
        boolean isEnabled();

        void onShow(boolean animate);

        void onHide();

        void onScroll(float progress);
    }

    private LeftScreenCallback mLeftScreenCallback;
    private View mLeftScreen;

    public LeftScreenCallback getLeftScreenCallback() {
        if (mLeftScreenCallback == null) {
            mLeftScreenCallback = new LeftScreenCallback();
        }
        return mLeftScreenCallback;
    }

    /**
     * A swipe right on the first page: the left screen (made on its first showing) covers the
     * desktop, and its callback hears the showing.
     */
    public void showLeftScreen() {
        if (!getLeftScreenCallback().isEnabled()) {
            return;
        }
        if (mLeftScreen == null) {
            mLeftScreen = getLayoutInflater().inflate(R.layout.left_screen, mDragLayer, false);
            mDragLayer.addView(mLeftScreen, mDragLayer.indexOfChild(mAppsView));
            mLeftScreenCallback.setView((LeftScreenListener) mLeftScreen);
        }
        mLeftScreen.setVisibility(View.VISIBLE);
        mLeftScreenCallback.onShow(true);
    }

    public void hideLeftScreen() {
        if (isLeftScreenVisible()) {
            mLeftScreen.setVisibility(View.GONE);
            mLeftScreenCallback.onHide();
        }
    }

    public boolean isLeftScreenVisible() {
        return mLeftScreen != null && mLeftScreen.getVisibility() == View.VISIBLE;
    }

    // Search page

    /** The search page (R.id.search_page); the news overlay and the notification taps read it. */
    public SearchPage mSearchPage;

    public SearchPage getSearchPage() {
        return mSearchPage;
    }

    // Notifications

    /**
     * A notification's tap (through NotificationReceiveActivity, or a Firebase message's own
     * notification) brings the launcher forward with its click_action; NotificationUtils routes it.
     * The action is taken off the intent so that a recreated launcher doesn't act on it again.
     */
    private void handleNotificationClick(Intent intent) {
        NotificationUtils.handleNotificationClick(this, intent);
        intent.removeExtra("click_action");
    }

    /** The ongoing tools notification, unless switched off in the notification settings. */
    private void startToolsNotification() {
        if (NotificationSettings.getInstance(this).isToolsEnabled()) {
            new ToolsNotificationController(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ToolsNotificationController.unregisterReceivers(this);
    }

    // Launcher menu, launcher shortcuts

    private LauncherMenu mLauncherMenu;
    private boolean mSetDefaultPending;

    private void setupLauncherMenu() {
        mLauncherMenu = (LauncherMenu) findViewById(R.id.launcher_menu);
        mLauncherMenu.setLauncher(this);
    }

    public LauncherMenu getLauncherMenu() {
        return mLauncherMenu;
    }

    /** The menu key opens the launcher menu, or closes it. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            mLauncherMenu.toggleMenu(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** The menu's "set as default" opened the system's home chooser. */
    public void onSetDefaultStarted() {
        mSetDefaultPending = true;
    }

    /**
     * Back from the home chooser that the menu opened: while another home app is still the
     * default, DefaultLauncherRetry offers to try again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mSetDefaultPending) {
            mSetDefaultPending = false;
            DefaultLauncherRetry.start(this);
        }
        mSearchBar.showHotWord();
    }

    /**
     * The launcher's own shortcuts (CreateShortcutActivity): all apps and edit screens. The action
     * is taken off the intent so that a recreated launcher doesn't act on it again.
     */
    private void handleShortcutIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.zenrinor.showallapps".equals(action)) {
            onClickAllAppsButton(null);
        } else if ("com.zenrinor.screen.edit".equals(action)) {
            showOverviewMode(true);
        } else if ("com.zenrinor.search".equals(action)) {
            mSearchPage.showByClick();
        } else {
            return;
        }
        intent.setAction(null);
    }

    // Search bar, desktop gestures

    private DragLayerWrapper mDragLayerWrapper;
    private SearchBar mSearchBar;
    private boolean mIsOnLongClick;

    /** The root that runs the desktop's gestures, and the search bar with the hot words. */
    private void setupSearchBar() {
        mDragLayerWrapper = (DragLayerWrapper) findViewById(R.id.drag_layer_wrapper);
        mSearchBar = (SearchBar) findViewById(R.id.search_bar);
        mSearchBar.updateStyle(false);
        HotWordsManager.getInstance().loadHotWords();
    }

    public DragLayerWrapper getDragLayerWrapper() {
        return mDragLayerWrapper;
    }

    public SearchBar getSearchBar() {
        return mSearchBar;
    }

    /** A desktop icon is long-pressed: the desktop's gestures wait until the touch ends. */
    public boolean isOnLongClick() {
        return mIsOnLongClick;
    }

    public void setIsOnLongClick(boolean onLongClick) {
        mIsOnLongClick = onLongClick;
    }

    /** Starts the app or shortcut that the view's tag holds. */
    public void startAppShortcutOrInfoActivity(View v) {
        Object tag = v.getTag();
        Intent intent = null;
        if (tag instanceof ShortcutItemInfo) {
            intent = ((ShortcutItemInfo) tag).getIntent();
        } else if (tag instanceof AppInfo) {
            intent = ((AppInfo) tag).getIntent();
        }
        if (intent != null) {
            LauncherUtils.startActivitySafely(this, intent);
        }
    }

    public void onClickAppShortcut(View v) {
        startAppShortcutOrInfoActivity(v);
    }

    // Settings reset

    /** Whether desktop gestures are recorded; the reset turns it back on (nothing else reads it). */
    private boolean mRecordGesture = true;

    public void setRecordGesture(boolean record) {
        mRecordGesture = record;
    }
}
