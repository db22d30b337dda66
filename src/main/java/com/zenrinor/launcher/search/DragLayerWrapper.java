/*
 * Intercepts touches over the launcher workspace and passes them to a MultiFingerGestureDetector,
 * which calls back the listener methods here. Swipes, pinches, two-finger swipes, double tap and
 * long press look up the user's chosen action by gesture key in the gesture-action JSON from
 * LauncherPreferences, and runGestureAction carries it out. A swipe-down mapped to open_search
 * instead slides the search page: openSearchPage sets searchActive, onScrollBegin and onScroll
 * drag the page, and onScrollEnd opens or closes it and resets touch state. Nothing is intercepted
 * while isGestureBlocked is true or while the finger is on a widget.
 */
package com.zenrinor.launcher.search;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Toast;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.BubbleTextView;
import com.zenrinor.launcher.CellLayout;
import com.zenrinor.launcher.CreateShortcutActivity;
import com.zenrinor.launcher.InsettableFrameLayout;
import com.zenrinor.launcher.ItemInfo;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.ShortcutItemInfo;
import com.zenrinor.launcher.WidgetContainer;
import com.zenrinor.launcher.WidgetItemInfo;
import com.zenrinor.launcher.Workspace;
import com.zenrinor.launcher.gesture.MultiFingerGestureDetector;
import com.zenrinor.launcher.preference.LauncherNotificationActivity;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.preference.SettingsActivity;
import com.zenrinor.launcher.swidget.SpeedupWidget;
import com.zenrinor.launcher.theme.WallpaperOnlineActivity;
import com.zenrinor.launcher.util.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class DragLayerWrapper extends InsettableFrameLayout implements MultiFingerGestureDetector.MultiFingerGestureListener {

    private MultiFingerGestureDetector gestureTracker;
    private Launcher mLauncher;
    private SearchPage mSearchPage;
    /**
     * Default translation of the search page, read in onFinishInflate. In onScrollEnd, half of
     * this value is the distance that decides whether the page opens.
     */
    private float searchPageTransY = 0;
    /**
     * True only while a swipe-down is sliding the search page. openSearchPage sets it;
     * resetTouchState and every intercepted event clear it. dragSearchPage and onScrollEnd act
     * only when it is set.
     */
    private boolean searchActive = false;
    private VelocityTracker mVelocityTracker;
    private boolean touchEnabled;
    /**
     * Reset to true on each ACTION_DOWN and set false when the down lands on an icon, so a double
     * tap on an icon does not run the gesture action.
     */
    private boolean doubleTapEnabled = true;

    public DragLayerWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = LauncherApp.getInstance().getLauncher();
        gestureTracker = new MultiFingerGestureDetector(context, this);
    }

    /**
     * Finds the view on the current workspace page under the touch point.
     *
     * @param x the X offset of the touch event
     * @param y the Y offset of the touch event
     * @return the view at the point of the touch event, or null
     */
    private View findViewAt(float x, float y) {
        // Only the current page is searched. If the workspace has no child at that index, the
        // result is null.
        int page = mLauncher.getWorkspace().getCurrentPage();
        CellLayout currPage = (CellLayout) mLauncher.getWorkspace().getChildAt(page);
        if (currPage != null) {
            return currPage.getViewAtPosition((int) x, (int) y);
        }
        return null;
    }

    /**
     * Moves the search page by the total vertical offset, but only after openSearchPage has made
     * the slide active.
     */
    private void dragSearchPage(float offsetY) {
        if (searchActive) {
            mSearchPage.updateScroll((int) offsetY);
        }
    }

    /**
     * Any single true condition blocks the gesture: dragging, long click, open folder, state
     * switch, All Apps, widgets view, overview mode, visible search page, loading, menu or hidden
     * apps. A blocked gesture makes onInterceptTouchEvent return false, leaving the events to the
     * children. mSearchPage must already be set by onFinishInflate.
     */
    private boolean isGestureBlocked() {
        return (mLauncher == null || mLauncher.getDragController().isDragging() ||
                mLauncher.isOnLongClick() || mLauncher.getWorkspace().getOpenFolder() != null ||
                mLauncher.getWorkspace().isSwitchingState() || mLauncher.isAllAppsVisible() ||
                mLauncher.isWidgetsViewVisible() || mLauncher.getWorkspace().isInOverviewMode() || mSearchPage.isShown()
                || LauncherApp.getInstance().isLoading() || mLauncher.getLauncherMenu().isShown() || mLauncher.isHideAppsVisible());
    }

    /**
     * Ends a touch sequence by clearing the slide flag and the launcher's long-click flag, so the
     * next gesture starts from a clean state.
     */
    private void resetTouchState() {
        searchActive = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        if (mLauncher.isOnLongClick()) {
            mLauncher.setIsOnLongClick(false);
        }
    }

    /**
     * 下拉打开搜索
     */
    private void openSearchPage() {
        // Slides the search page in at most once per gesture, and only if it is not already shown.
        if (!searchActive && !mSearchPage.isShown()) {
            mSearchPage.showBySlide();
            searchActive = true;
        }
    }

    @Override
    public boolean onSwipeUp() {
        return runGestureAction("pref_swipe_up");
    }

    @Override
    public boolean onFling(MotionEvent firstEvent, MotionEvent endEvent, float velocityX, float velocityY) {
        return false;
    }


    /**
     * Reads the JSON map of gesture keys to action names, converts the action name for gestureCode
     * to an int code, then performs that action. For example, if the map holds
     * "pref_pinch_in":"all_apps", the code is 5 and All Apps opens. The map must contain
     * gestureCode, because switching on a null String throws NullPointerException. A name not
     * listed leaves -1, and the method returns false. Every matched action returns true, including
     * no_gesture.
     */
    public boolean runGestureAction(String gestureCode) {

        String gestureMapValue = (String)((HashMap) JsonUtils.fromJson(LauncherPreferences.getInstance().getGestureActions(), new TypeToken<HashMap<String, String>>() {
        }.getType())).get(gestureCode);

        int settingValue = -1;
        switch (gestureMapValue){
           case "no_gesture":
               settingValue = 2;
               break;
           case "open_menu":
               settingValue = 3;
               break;
           case "open_search":
               settingValue = 4;
               break;
           case "all_apps":
               settingValue = 5;
               break;
           case "eidt_screens":
               settingValue = 6;
               break;
           case "home_screen":
               settingValue = 7;
               break;
           case "open_notification_bar":
               settingValue = 8;
               break;
           case "launcher_settings":
               settingValue = 9;
               break;
           case "lock_desktop_group":
               settingValue = 10;
               break;
           case "boost":
               settingValue = 11;
               break;
           case "show_hided_apps":
               settingValue = 12;
               break;
           case "change_wallpaper":
               settingValue = 13;
               break;
           case "app":
               settingValue = 0;
               break;
           case "launcher_shortcut":
               settingValue = 1;
               break;
        }
        switch (settingValue){
            case 2:
                return true;
            case 3:
                mLauncher.getLauncherMenu().setMenuShown(true, true);
                AnalyticsTracker.sendEvent("response_gesture", gestureCode, "response_open_menu");
                return true;
            case 4:
                AnalyticsTracker.sendEvent("response_gesture", gestureCode, "response_open_search");
                mSearchPage.showByClick();
                return true;
            case 5:
                mLauncher.onClickAllAppsButton(null);
                AnalyticsTracker.sendEvent("response_gesture", gestureCode, "response_all_apps");
                return true;
            case 6:
                AnalyticsTracker.sendEvent("response_gesture", gestureCode, "response_edit_screens");
                mLauncher.showOverviewMode(true);
                return true;
            case 7:
                AnalyticsTracker.sendEvent("response_gesture", gestureCode, "response_home_screen");
                mLauncher.getWorkspace().moveToDefaultScreen(true);
                return true;
            case 8:
                Intent intent = new Intent(getContext(), LauncherNotificationActivity.class);
                mLauncher.startActivity(intent);
                AnalyticsTracker.sendEvent("response_gesture", gestureCode, "response_open_notification_bar");
                return true;
            case 9:
                getContext().startActivity(new Intent(getContext(), SettingsActivity.class));
                AnalyticsTracker.sendEvent("response_gesture", gestureCode, "response_launcher_settings");
                return true;
            case 10:
                // If the layout is already locked, only a toast is shown and no analytics event is
                // sent; otherwise the lock is set.
                if (LauncherPreferences.getInstance().isLayoutLocked()) {
                    Toast.makeText(getContext(), R.string.pre_tools_lock_layout_toast, Toast.LENGTH_SHORT).show();
                } else {
                    LauncherPreferences.getInstance().setLayoutLocked(true);
                    AnalyticsTracker.sendEvent("response_gesture", gestureCode, "response_lock_desktop_group");
                }
                return true;
            case 11:
                // tap the first boost widget on the workspace
                ComponentName cn = new ComponentName(getContext(), SpeedupWidget.class);
                Workspace workspace = mLauncher.getWorkspace();
                List<WidgetContainer> widgets = workspace.getWidgetsForProvider(cn);
                if (widgets != null && !widgets.isEmpty()) {
                    if (workspace != null) {
                        WidgetContainer view = widgets.get(0);
                        WidgetItemInfo info = (WidgetItemInfo) view.getTag();
                        long screenId = info.screenId;
                        int pageIndex = workspace.getPageIndexForScreenId(screenId);
                        workspace.moveToScreen(pageIndex);
                        view.getChildAt(0).callOnClick();
                        AnalyticsTracker.sendEvent("response_gesture", gestureCode, "response_boost");
                    }
                }
                return true;
            case 12:
                mLauncher.showHideApps();
                AnalyticsTracker.sendEvent("response_gesture", gestureCode, "response_show_hided_apps");
                return true;
            case 13:
                Intent intent2 = new Intent(getContext(), WallpaperOnlineActivity.class);
                getContext().startActivity(intent2);
                AnalyticsTracker.sendEvent("response_gesture", gestureCode, "response_change_wallpaper");
                return true;
            case 0:
                // launch app
                String appTargetsJson = LauncherPreferences.getInstance().getGestureActionTargets();
                if (appTargetsJson != null) {
                    HashMap<String, String> gesturePkgMap = (HashMap<String, String>)JsonUtils.fromJson(appTargetsJson, new TypeToken<HashMap<String, String>>() {}.getType());
                    String pkgName = gesturePkgMap.get(gestureCode);
                    if (pkgName != null) {
                        ComponentName cname = ComponentName.unflattenFromString(pkgName);
                        AppInfo appInfo = LauncherApp.getInstance().getModel().findAppInfo(cname);
                        if (appInfo == null) {
                            Toast.makeText(getContext(), R.string.activity_not_found, Toast.LENGTH_SHORT).show();
                        } else {
                            appInfo.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // A throwaway view carries the AppInfo as its tag, because the
                            // launcher's start method takes a view rather than an item.
                            View tmpView = new View(getContext());
                            tmpView.setTag(appInfo);
                            mLauncher.startAppShortcutOrInfoActivity(tmpView);
                            AnalyticsTracker.sendEvent("response_gesture", gestureCode, "response_app");
                        }
                    }
                }
                return true;
            case 1: {
                // launch shortcut
                String shortcutTargetsJson = LauncherPreferences.getInstance().getGestureActionTargets();
                if (shortcutTargetsJson != null) {
                    HashMap<String, String> gesturePkgMap = (HashMap<String, String>)JsonUtils.fromJson(shortcutTargetsJson,
                            new TypeToken<HashMap<String, String>>() {}.getType());
                    String pkg = gesturePkgMap.get(gestureCode);
                    if (pkg != null) {
                        ComponentName comp = ComponentName.unflattenFromString(pkg);
                        // The shortcut is rebuilt from the full class name, as the shortcut picker stores it.
                        ShortcutItemInfo info = CreateShortcutActivity.getInstallShortcut(comp.getClassName(), getContext());
                        View view = new View(getContext());
                        view.setTag(info);
                        mLauncher.onClickAppShortcut(view);
                        AnalyticsTracker.sendEvent("response_gesture", gestureCode, "response_shortcut");
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onScroll(MotionEvent firstEvent, MotionEvent lastEvent, float moveX, float moveY) {
        // Total displacement from the first event of the gesture, not the per-step moveY. It is
        // positive when moving down.
        float offsetY = lastEvent.getY() - firstEvent.getY();
        dragSearchPage(offsetY);
    }

    @Override
    public boolean onSwipeDown() {
        HashMap<String, String> hashMap = (HashMap<String, String>) JsonUtils.fromJson(LauncherPreferences.getInstance().getGestureActions(), new TypeToken<HashMap<String, String>>() {
         }.getType());
        // When swipe-down is mapped to open_search, openSearchPage slides the page under the
        // finger so the scroll callbacks can drag it. The same action on other gestures goes
        // through runGestureAction and uses showByClick. The map must hold pref_swipe_down, or
        // equals throws NullPointerException.
        if (hashMap.get("pref_swipe_down").equals("open_search")){
            openSearchPage();
            return true;
        }else {
            return runGestureAction("pref_swipe_down");
        }
    }

    @Override
    public void onScrollBegin(MotionEvent firstEvent, MotionEvent lastEvent, float moveX, float moveY) {
        // Uses the same total offset as onScroll, so the page follows the finger from the
        // gesture's first event.
        float offsetY = lastEvent.getY() - firstEvent.getY();
        dragSearchPage(offsetY);
    }

    @Override
    public boolean onPinchIn() {
        return runGestureAction("pref_pinch_in");
    }

    @Override
    public void onScrollEnd(MotionEvent firstEvent, MotionEvent lastEvent, float moveX, float moveY) {
        // Settles a slide. If the default translation is 400, an offset of 250 exceeds 200 and
        // opens the page, 120 calls animateTransY(120, 0), and an upward or zero offset closes it.
        float offsetY = lastEvent.getY() - firstEvent.getY();

        if (searchActive) {
            if (offsetY > searchPageTransY / 2) {
                mSearchPage.open((int) offsetY);
            } else if (offsetY > 0) {
                mSearchPage.animateTransY(offsetY, 0);
            } else {
                mSearchPage.close();
            }
            resetTouchState();
        }
    }

    @Override
    public boolean onPinchOut() {
        return runGestureAction("pref_pinch_out");
    }

    @Override
    public boolean onTwoFingerSwipeUp() {
        return runGestureAction("pref_two_swipe_up");
    }

    @Override
    public boolean onTwoFingerSwipeDown() {
        return runGestureAction("pref_two_swipe_down");
    }

    @Override
    public boolean onDoubleTap() {
        if (!doubleTapEnabled){
            return false;
        }
        return runGestureAction("pref_double_tap");
    }

    @Override
    public boolean onTouchEnd() {
        resetTouchState();
        return false;
    }

    public void onLongPress() {
        // After the action runs, the launcher's long-click flag is cleared.
        runGestureAction("pref_long_press");
        mLauncher.setIsOnLongClick(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // search_page must be a child in the inflated layout. Its default translation is read once
        // here and cached.
        mSearchPage = (SearchPage) findViewById(R.id.search_page);
        searchPageTransY = mSearchPage.getSearchPageDefaultTransY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each intercepted event clears the slide flag. Once this method returns true, Android
        // sends the rest of the gesture to onTouchEvent instead of calling this method again.
        searchActive = false;
        if (isGestureBlocked()) {
            return false;
        }
        // The view under the finger decides routing: on down or move, touches on widgets backed by
        // WidgetItemInfo are left to the widget by returning false.
        View v = findViewAt(ev.getX(), ev.getY());

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            doubleTapEnabled = true;
            if (v != null && v instanceof WidgetContainer) {
                ItemInfo info = (ItemInfo) v.getTag();
                if (info instanceof WidgetItemInfo) {
                    return false;
                }
            } else if (v != null && v instanceof BubbleTextView) {
                doubleTapEnabled = false;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (v != null && v instanceof WidgetContainer) {
                ItemInfo info = (ItemInfo) v.getTag();
                if (info instanceof WidgetItemInfo) {
                    return false;
                }
            }
        }

        // Otherwise the detector decides whether to take the gesture, and its return value becomes
        // the intercept result.
        return  gestureTracker.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events after interception go to the detector's scroll handling. Returning true keeps the
        // remaining events of the sequence coming here.
        gestureTracker.onScrollTouchEvent(ev);
        return true;
    }

    public void setTouchEnable(boolean enable){

        this.touchEnabled = enable;
    };

}
