/*
 * Runs a full-screen search panel over the launcher: with an empty query it shows a grid of recent
 * apps or fixed suggestions plus a web search history list, and otherwise passes the trimmed query
 * to SearchInfoLoader, which fills the result list through the adapter registered in
 * onFinishInflate. Opening goes through prepareShow, which blurs a screenshot over the wallpaper
 * and parks the page transparent and scrolled by searchPageTransY. open and animateTransY then
 * drive updateScroll, which turns an animated value into alpha and scroll. close and animateClose
 * run the same mapping back to zero and hide the parent. The isOpening, isClosing and isShown
 * flags and the shared bitmaps tie these steps together, and onFinishInflate must have bound the
 * views before any of them run.
 */
package com.zenrinor.launcher.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.InsettableFrameLayout;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.model.AppInfoModel;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.preference.SettingsActivity;
import com.zenrinor.launcher.theme.ThemeShopPortalActivity;
import com.zenrinor.launcher.util.FontManager;
import com.zenrinor.launcher.util.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as click listener for the clear, delete and cancel buttons, dispatched by view id in
 * onClick.
 */
public class SearchPage extends InsettableFrameLayout implements View.OnClickListener {

    private Launcher launcher;
    private int columnCount;
    /**
     * Written only by keyboardListener, using the same third-of-screen test as isKeyboardShown.
     */
    private boolean keyboardVisible;

    private FrameLayout contentLayout;
    private NestedScrollView defaultContainer;
    private RelativeLayout resultDefault;
    private LinearLayout resultLayout;
    private RecyclerView historyList;
    private RelativeLayout webHistoryLayout;
    private RecyclerView resultList;
    private GridView recordGrid;
    private EditText searchInput;
    private ImageView deleteButton;
    private TextView cancelButton;
    private InputMethodManager inputMethodManager;

    /**
     * Suggestion labels; each position lines up with suggestIcons and with the cases 0 to 3 in the
     * grid click handler.
     */
    private String[] suggestions;

    private RecentAppsAdapter gridAdapter;
    private SearchPageAdapter listAdapter;

    private TextView clearRecordButton;
    private TextView suggestTitle;
    private TextView historyClearButton;
    private WebHistoryAdapter historyAdapter;
    private ArrayList<String> webSearchHistory = new ArrayList<>();
    private ArrayList<AppInfoModel> recentApps;

    /**
     * blurBackground creates these bitmaps; screenBitmap is recycled and nulled when a close
     * animation ends.
     */
    private Bitmap blurredBitmap = null;
    private Bitmap screenBitmap = null;
    private Bitmap wallpaperBitmap = null;
    private BitmapDrawable blurDrawable = null;
    private int touchSlop;
    /**
     * Pixel offset of the fully open state: top of the visible window frame plus the search title
     * and search view heights. Animation durations and alpha are scaled against it.
     */
    private float searchPageTransY = 0.0f;
    /**
     * getView indexes this array and suggestions by the same position, so the string array needs
     * no more entries than this one.
     */
    private int[] suggestIcons = new int[]{
            R.drawable.settings,
            R.drawable.wallpaper,
            R.drawable.theme,
            R.drawable.ic_search_suggest_desk_setting
    };
    /**
     * isOpening selects the open or close branch in animateTransY; isClosing blocks a second close
     * until animateClose finishes.
     */
    private boolean isOpening = false;
    private boolean isClosing = false;
    /**
     * True when a non-empty recent-apps JSON string is stored; switches the grid between recent
     * apps and suggestions.
     */
    boolean recordMode = false;
    private static final String[] searchTypes = {
            "phone",
            "contacts",
            "message",
            "browser"
    };

    /**
     * Touch position recorded on ACTION_DOWN, used as the origin of the swipe-up test.
     */
    private float downX, downY;
    /**
     * Set on a down event only when the default container cannot scroll any further downward;
     * cleared on up or cancel.
     */
    private boolean isAtTop;
    /**
     * Cleared together with the query text by resetIfExpired.
     */
    private HashMap<String, List<Object>> keywordCache = new HashMap<>();

    private boolean isShown = false;//mark search page shown or not

    /**
     * Time of the last prepareShow in milliseconds; 0 means the page has not been shown yet.
     */
    private long lastTouchTime = 0L;

    /**
     * The launcher must be fetched before init, because init reads its device profile.
     */
    public SearchPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.launcher = LauncherApp.getInstance().getLauncher();
        init(context);
    }

    /**
     * Inflates the search_page layout as a full-size child. Its views are looked up later, in
     * onFinishInflate.
     */
    private void init(Context context) {
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        columnCount = launcher.getDeviceProfile().numColumns;
        contentLayout = (FrameLayout) View.inflate(getContext(), R.layout.search_page, null);
        FrameLayout.LayoutParams sourceLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(contentLayout, sourceLP);
        suggestions = LauncherApp.getInstance().getContext().getResources().getStringArray(R.array.search_suggests);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Closes only on a mostly vertical upward drag past touch slop. Example: slop 8, deltaX 5,
     * deltaY -20 gives a ratio of 4, so this returns true when isAtTop is set and the default
     * container is showing. With deltaX 0 the ratio is infinite and still passes.
     */
    private boolean isSwipeUpToClose(float deltaX, float deltaY) {
        return deltaY < -touchSlop && Math.abs(deltaY / deltaX) > 1 && isAtTop && defaultContainer.isShown();
    }

    /**
     * Returns a 1/scale thumbnail of the whole window, for example 270x480 from 1080x1920 with
     * scale 4. The drawing cache is turned on only around the read, and OPTIONS_RECYCLE_INPUT lets
     * ThumbnailUtils recycle the cache bitmap.
     */
    private Bitmap captureScreen(int scale) {
        View rootView = launcher.getWindow().getDecorView().getRootView();
        int height = rootView.getHeight() / scale;
        int width = rootView.getWidth() / scale;
        rootView.setDrawingCacheEnabled(true);
        Bitmap shrinkBitmap = ThumbnailUtils.extractThumbnail(rootView.getDrawingCache(), width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        rootView.setDrawingCacheEnabled(false);
        return shrinkBitmap;
    }

    //check whether the keyboard is showing or not
    private boolean isKeyboardShown() {
        //r will be populated with the coordinates of the area of the view that is still visible.
        Rect r = new Rect();
        contentLayout.getWindowVisibleDisplayFrame(r);
        // Height hidden from the window, mostly by the soft keyboard. Example: root 1920 with a
        // visible frame of 1000 gives 920, more than 640 (a third), so the keyboard counts as
        // shown.
        int heightDiff = contentLayout.getRootView().getHeight() - (r.bottom - r.top);
        return heightDiff > contentLayout.getRootView().getHeight() / 3;
    }

    private boolean isScrolledToEnd() {
        // A positive direction asks about downward scrolling, so this is true when the container
        // cannot scroll further down or its content fits.
        return !ViewCompat.canScrollVertically(defaultContainer, 2);
    }

    /**
     * Reloads recent apps and sizes the grid, then sizes the history list to 70dp per entry with a
     * 28dp top margin. For example, 3 entries give 210dp. An empty history hides that section and
     * returns early.
     */
    private void showDefaultContent() {
        flushRecordAppInfo();
        defaultContainer.setVisibility(View.VISIBLE);
        int rowHeight = LauncherUtils.dpToPx(launcher, 70.0f);
        int marginHeight = LauncherUtils.dpToPx(launcher, 28.0f);
        showRecordGrid();
        //init and show web search history
        ArrayList<String> historyData = HistoryStore.getInstance(getContext()).getHistory();
        if (historyData.size() == 0) {
            webHistoryLayout.setVisibility(View.GONE);
            return;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, historyData.size() * rowHeight);
        layoutParams.setMargins(0, marginHeight, 0, 0);
        historyList.setLayoutParams(layoutParams);
        webHistoryLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the recent or suggestion block and the web history so search results have the screen.
     */
    private void hideDefaultContent() {
        defaultContainer.setVisibility(GONE);
        resultDefault.setVisibility(GONE);
        webHistoryLayout.setVisibility(GONE);
    }

    private void initSearchPageTransY() {
        Rect rect = new Rect();
        launcher.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Computed once in onFinishInflate, so later window inset changes are not reflected.
        searchPageTransY = rect.top + launcher.getResources().getDimensionPixelSize(R.dimen.search_title) + launcher.getResources().getDimensionPixelSize(R.dimen.search_view);
    }

    private void prepareShow() {
        // Runs first so that a query older than eight minutes is wiped before deciding what to
        // show.
        resetIfExpired();
        if (searchInput != null) {
            String searchKeyWord = String.valueOf(searchInput.getText()).trim();
            if (!TextUtils.isEmpty(searchKeyWord)) {
                // A surviving query re-runs the search so the result list matches the text when
                // the page reappears.
                SearchInfoLoader.getInstance().search(searchKeyWord);
            } else {
                defaultContainer.setVisibility(VISIBLE);
                flushRecordAppInfo();
                showRecordGrid();
                initWebSearchHistoryData();
            }
        }
        try {
            // A failure while capturing or blurring is ignored, so the page still shows without
            // the blurred background.
            blurBackground(20);
        } catch (Exception e) {
            // the page is still shown without the blurred background
        }
        LauncherUtils.hideSoftInput(inputMethodManager, searchInput);
        ((FrameLayout) getParent()).setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        // The page starts transparent and scrolled by searchPageTransY; updateScroll or open bring
        // it to full alpha and zero scroll.
        setAlpha(0.0f);
        scrollTo(0, (int) searchPageTransY);
        isShown = true;
    }

    /**
     * Empty or null history hides the section. Sizing and showing only happen once historyAdapter
     * exists, which onFinishInflate ensures.
     */
    private void initWebSearchHistoryData() {
        webSearchHistory.clear();
        ArrayList<String> historyData = HistoryStore.getInstance(getContext()).getHistory();
        Log.d("SearchPage", "initWebSearchHistoryData: " + historyData);
        if (historyData == null || historyData.size() == 0) {
            webHistoryLayout.setVisibility(GONE);
            return;
        }

        if (historyAdapter != null) {
            historyAdapter.notifyDataSetChanged();
            int rowHeight = LauncherUtils.dpToPx(launcher, 70.0f);
            int marginHeight = LauncherUtils.dpToPx(launcher, 28.0f);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, historyData.size() * rowHeight);
            layoutParams.setMargins(0, marginHeight, 0, 0);
            historyList.setLayoutParams(layoutParams);
            webHistoryLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Reads the recent-apps JSON from preferences. A non-empty string enables record mode, sets
     * the recent header and icon, and parses the list. A null or empty string gives an empty list
     * and the suggestion header. The grid is refreshed after either branch.
     */
    private void flushRecordAppInfo() {
        String json = LauncherPreferences.getInstance().getRecentApps();
        if (json != null && !json.equals("")) {
            recordMode = true;
            clearRecordButton.setVisibility(View.VISIBLE);
            Log.d("SearchPage", "flushRecordAppInfo: recent--->");
            Drawable drawable = getResources().getDrawable(R.drawable.search_ic_recent);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            suggestTitle.setCompoundDrawables(drawable, null, null, null);
            suggestTitle.setText(R.string.record_apps);
            recentApps = (ArrayList<AppInfoModel>) JsonUtils.fromJson(json, new TypeToken<List<AppInfoModel>>() {
            }.getType());
        } else {
            recentApps = new ArrayList<>();
            recordMode = false;
            clearRecordButton.setVisibility(View.GONE);
            suggestTitle.setCompoundDrawables(null, null, null, null);
            suggestTitle.setText(R.string.search_suggest);
        }
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The grid height is one 80dp row, or two rows (160dp) when more than four recent apps exist,
     * with a 30dp top margin.
     */
    private void showRecordGrid() {
        final int rowHeight = LauncherUtils.dpToPx(launcher, 80.0f);
        final int marginHeight = LauncherUtils.dpToPx(launcher, 30.0f);
        int rowCount = 1;
        if (recentApps != null && recentApps.size() > 4) {
            rowCount = 2;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowCount * rowHeight);
        layoutParams.setMargins(0, marginHeight, 0, 0);
        recordGrid.setLayoutParams(layoutParams);
        resultDefault.setVisibility(VISIBLE);
    }

    /**
     * Runs when the open animation ends: shows the grid for an empty query, otherwise hides the
     * default block so results stay visible.
     */
    private void showAfterOpen() {
        if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
            showRecordGrid();
        } else {
            resultDefault.setVisibility(View.GONE);
        }
        ((FrameLayout) getParent()).setVisibility(VISIBLE);
        isShown = true;
    }

    public void showBySlide() {
        // Tests View visibility, not the isShown field. The slide path only prepares the page; the
        // caller then drives updateScroll or open.
        if (this.isShown()) {
            return;
        }
        AnalyticsTracker.sendEvent("search_category", "search_show", "slide");
        prepareShow();
    }

    /**
     * Duration is proportional to the distance left. Opening from 150 with searchPageTransY 300
     * gives (300-150)/300*400 = 200ms. Closing from 150 also gives 150/300*400 = 200ms. Negative
     * results are clamped to 0.
     */
    public void animateTransY(final float fromY, final float toY) {
        float result;
        if (isOpening) {
            result = (searchPageTransY - fromY) * 1.0f / searchPageTransY * 400.0f;
        } else {
            result = fromY * 1.0f / searchPageTransY * 400.0f;
        }
        ValueAnimator transYAnimator = ObjectAnimator.ofFloat(fromY, toY);
        transYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                updateScroll((int) currentValue);
            }
        });

        transYAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // An open ends in showAfterOpen; any other run hides the parent and frees the
                // screenshot.
                if (isOpening) {
                    showAfterOpen();
                } else {
                    ((FrameLayout) getParent()).setVisibility(INVISIBLE);
                    if (screenBitmap != null) {
                        screenBitmap.recycle();
                        screenBitmap = null;
                    }
                }
            }
        });
        transYAnimator.setDuration((long) (result < 0.0f ? 0.0f : result));
        transYAnimator.start();
    }

    /**
     * Focuses the input with select-all so any earlier query is replaced by typing. The animation
     * runs only when transY is below the open offset. If the content is already shown, blur and
     * alpha jump straight to full.
     */
    public void open(int transY) {
        isOpening = true;
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        searchInput.setSelectAllOnFocus(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LauncherUtils.showSoftInput(inputMethodManager, searchInput);
            }
        }, 2 * (int) ((searchPageTransY - transY) / searchPageTransY * 400 * 0.5));
        if (transY < searchPageTransY) {
            animateTransY(transY, searchPageTransY);
        }
        if (contentLayout.isShown()) {
            if (blurDrawable != null) {
                blurDrawable.setAlpha(255);
            }
            setAlpha(1.0f);
        }
    }

    //add search keyword to the search history
    public void addSearchHistory(String searchKeyword) {
        // historyAdapter is created in onFinishInflate, so this relies on inflation having
        // finished.
        HistoryStore.getInstance(getContext()).addHistory(searchKeyword);
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the parent with no animation, as when the grid launches an activity. It resets the
     * scroll of the default container but leaves the isShown field as it is.
     */
    public void hideImmediately() {
        isOpening = false;
        LauncherUtils.hideSoftInput(inputMethodManager, searchInput);
        ((FrameLayout) getParent()).setVisibility(GONE);
        defaultContainer.scrollTo(0, 0);
    }

    /**
     * Draws the quarter-size screenshot over the quarter-size wallpaper in place, stack-blurs the
     * result and installs it as the parent background. The drawable starts at alpha 0 with a gray
     * multiply filter that darkens it; updateScroll raises the alpha. With no wallpaper the parent
     * gets a plain black background and nothing is blurred.
     */
    public void blurBackground(int radius) {
        screenBitmap = captureScreen(4);
        wallpaperBitmap = launcher.getWallpaperBitmap(4);
        if (wallpaperBitmap == null) {
            ((FrameLayout) getParent()).setBackgroundColor(Color.BLACK);
            return;
        }
        Canvas canvas = new Canvas(wallpaperBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(wallpaperBitmap, 0.0f, 0.0f, paint);
        canvas.drawBitmap(screenBitmap, 0.0f, 0.0f, paint);
        blurredBitmap = new com.enrique.stackblur.StackBlurManager(wallpaperBitmap).process(radius);
        blurDrawable = new BitmapDrawable(getResources(), blurredBitmap);
        blurDrawable.setAlpha(0);
        blurDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        ((FrameLayout) this.getParent()).setBackground(blurDrawable);
    }

    /**
     * open(0) runs the full 400ms animation and the full keyboard delay.
     */
    public void showByClick() {
        AnalyticsTracker.sendEvent("search_category", "search_show", "click");
        prepareShow();
        open(0);
    }

    /**
     * Maps an animated value v in [0, searchPageTransY] to alpha v/T and scroll T-v. Example: T
     * 300 and v 75 give alpha 0.25, blur alpha 63 and scroll 225. Values above T clamp to fully
     * shown at scroll 0; negative values give alpha 0 and scroll -T.
     */
    public void updateScroll(int scrollY) {
        float scale;
        if (scrollY > searchPageTransY) {
            scale = 1.0f;
            scrollY = 0;
        } else {
            if (scrollY < 0) {
                scale = 0.0f;
                scrollY = (int) (-searchPageTransY);
            } else {
                scale = scrollY * 1.0f / searchPageTransY;
                scrollY = (int) (searchPageTransY - scrollY);
            }
        }
        //alpha
        if (blurDrawable != null) {
            blurDrawable.setAlpha((int) (255.0f * scale));
        }
        setAlpha(scale);
        //scroll
        if (scrollY < searchPageTransY) {
            scrollTo(0, scrollY);
        }
    }

    /**
     * Guards against a second close while one animates. View.isShown() requires the page to be
     * visible on screen; the field is cleared before animating.
     */
    public void close() {
        if (!isClosing && isShown()) {
            LauncherUtils.hideSoftInput(inputMethodManager, searchInput);
            isClosing = true;
            isShown = false;
            animateClose();
        }
    }

    public void hideKeyboard() {
        LauncherUtils.hideSoftInput(inputMethodManager, searchInput);
    }

    /**
     * Clears the query and keyword cache only when more than 8*60*1000 = 480000ms have passed
     * since the previous show, and not on the first show. Setting the text to null fires the text
     * watcher, which restores the default content.
     */
    public void resetIfExpired() {
        long currentTime = System.currentTimeMillis();
        long interval = currentTime - lastTouchTime;
        if (interval > 8 * 60 * 1000 && lastTouchTime != 0 && searchInput != null) {
            searchInput.setText(null);
            keywordCache.clear();
        }
        lastTouchTime = currentTime;
    }

    /**
     * Always runs a fixed 400ms animation from searchPageTransY down to 0 through updateScroll. At
     * the end it frees the screenshot, hides the parent, resets both flags so the page can open
     * again, and scrolls the default container to its top.
     */
    public void animateClose() {
        ValueAnimator scrollYAnimator = ValueAnimator.ofFloat(this.searchPageTransY, 0f);
        scrollYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                updateScroll((int) currentValue);
            }
        });
        scrollYAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (screenBitmap != null) {
                    screenBitmap.recycle();
                    screenBitmap = null;
                }
                ((FrameLayout) getParent()).setVisibility(GONE);
                isOpening = false;
                isClosing = false;
                defaultContainer.scrollTo(0, 0);
            }
        });
        scrollYAnimator.setDuration(400);
        scrollYAnimator.start();
    }

    public String getKeyWords() {
        return searchInput.getText().toString().trim();
    }

    public float getSearchPageDefaultTransY() {
        return searchPageTransY;
    }

    public boolean isPageShown() {
        return isShown;
    }

    /**
     * Caches the icon and title views of one grid cell in the convertView tag, so recycled cells
     * skip findViewById.
     */
    static class ViewHolder {
        public ImageView icon;
        public TextView title;

        public ViewHolder(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.app_ioc);
            title = (TextView) convertView.findViewById(R.id.app_name);
        }
    }

    /**
     * In record mode the count is the number of recent apps, falling back to the suggestion count
     * for an empty list; otherwise it is the suggestion count. Items and ids are just positions.
     */
    class RecentAppsAdapter extends BaseAdapter {
        public RecentAppsAdapter() {
        }

        @Override
        public int getCount() {
            if (recordMode) {
                if (recentApps.size() == 0)
                    return suggestions.length;
                return recentApps.size();
            }
            return suggestions.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.search_record_item, null);
                FontManager.applyFont(getContext(), (ViewGroup) convertView);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (recordMode) {
                // Recent entries are matched by component name against the all-apps list; a cell
                // is only filled when the app is found.
                AppInfo appInfo = LauncherApp.getInstance().getModel().getAllAppsList().findApp(recentApps.get(position).componentName);
                if (appInfo != null) {
                    holder.icon.setImageBitmap(appInfo.iconBitmap);
                    holder.title.setText(appInfo.title.toString());
                }

            } else {
                Drawable suggestIcon = getResources().getDrawable(suggestIcons[position]);
                holder.icon.setImageDrawable(suggestIcon);
                holder.title.setText(suggestions[position]);
            }
            Typeface typeface = FontManager.getInstance(getContext()).getTypeface();
            if (typeface != null) {
                holder.title.setTypeface(typeface);
            }
            return convertView;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //init default contents layout
        defaultContainer = (NestedScrollView) findViewById(R.id.search_default_container);
        resultLayout = (LinearLayout) findViewById(R.id.search_result_layout);
        resultDefault = (RelativeLayout) findViewById(R.id.search_result_default);
        clearRecordButton = (TextView) findViewById(R.id.search_clear);
        suggestTitle = (TextView) findViewById(R.id.search_suggest);
        clearRecordButton.setOnClickListener(this);
        recordGrid = (GridView) findViewById(R.id.search_result_gridview);
        //search history
        webHistoryLayout = (RelativeLayout) findViewById(R.id.web_search_history);
        historyList = (RecyclerView) findViewById(R.id.web_search_history_list);
        historyList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        historyAdapter = new WebHistoryAdapter(getContext());
        historyList.setAdapter(historyAdapter);
        historyClearButton = (TextView) findViewById(R.id.web_search_history_clear);
        historyClearButton.setOnClickListener(this);
        resultList = (RecyclerView) findViewById(R.id.search_result_listview);
        //search title bar
        searchInput = (EditText) findViewById(R.id.search_input);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled, and only for a non-empty trimmed query:
                // it is saved to history, sent to the browser search and the keyboard is hidden.
                // Returning true consumes every editor action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchKeyWord = searchInput.getText().toString().trim();
                    AnalyticsTracker.sendEvent("search_category", "search_click", "soft_keyboard");
                    if (!TextUtils.isEmpty(searchKeyWord)) {
                        addSearchHistory(searchKeyWord);
                        SearchPageAdapter.searchByBrowser(searchKeyWord);
                        LauncherUtils.hideSoftInput(inputMethodManager, searchInput);
                    }
                }
                return true;
            }
        });

        cancelButton = (TextView) findViewById(R.id.search_cancel);
        cancelButton.setOnClickListener(this);
        deleteButton = (ImageView) findViewById(R.id.search_iv_delete);
        deleteButton.setOnClickListener(this);

        initSearchPageTransY();
        //list/grid view
        gridAdapter = new RecentAppsAdapter();
        listAdapter = new SearchPageAdapter(this);
        resultList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recordGrid.setAdapter(gridAdapter);
        resultList.setAdapter(listAdapter);
        resultList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any change in scroll state of the results hides the keyboard, so dragging the
                // list uncovers it.
                LauncherUtils.hideSoftInput(inputMethodManager, searchInput);
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // Links the loader to this list adapter, so search calls from this class deliver results
        // into resultList.
        SearchInfoLoader.getInstance().setAdapter(listAdapter);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The result layout is made visible before every edit; afterTextChanged hides it
                // again if the text ends up empty.
                resultLayout.setVisibility(VISIBLE);

            }

            @Override
            public void onTextChanged(CharSequence keywords, int start, int before, int count) {
                hideDefaultContent();
                String str = String.valueOf(searchInput.getText());//trim keywords
                str = str.trim();
                if (!TextUtils.isEmpty(str)) {
                    // Each edit with non-blank trimmed text starts a new search, so typing three
                    // letters searches three times.
                    SearchInfoLoader.getInstance().search(str);
                    HashMap eventMap = new HashMap();
                    eventMap.put("search_words_and_time", str);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = String.valueOf(searchInput.getText()).trim();
                // Blank text returns the page to its default view; anything else keeps the
                // defaults hidden.
                if (TextUtils.isEmpty(str)) {
                    resultLayout.setVisibility(GONE);
                    showDefaultContent();
                } else {
                    hideDefaultContent();
                }
            }
        });

        recordGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The panel is hidden without animation before any activity is launched.
                hideImmediately();
                HashMap<String, String> recordMap = new HashMap<>();
                String action = null;
                if (recordMode) {
                    AppInfo appInfo = LauncherApp.getInstance().getModel().getAllAppsList().findApp(recentApps.get(position).componentName);
                    if (appInfo != null) {
                        // NEW_TASK is added because the launch goes through the application
                        // context.
                        appInfo.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        LauncherUtils.startActivitySafely(LauncherApp.getInstance().getContext(), appInfo.intent);
                        AnalyticsTracker.sendEvent("search_category", "search_record");
                    }
                } else {
                    // Positions follow the order of suggestIcons: system settings, wallpaper and
                    // theme pages of the theme shop portal, then launcher settings.
                    switch (position) {
                        case 0:
                            action = "setting";
                            getContext().startActivity(new Intent(Settings.ACTION_SETTINGS));
                            break;
                        case 1:
                            action = "wallpaper";
                            Intent intent = new Intent(getContext(), ThemeShopPortalActivity.class);
                            intent.putExtra("start_key", "wallPaper");
                            LauncherUtils.startActivitySafely(getContext(), intent);
                            break;
                        case 2:
                            action = "theme";
                            Intent intent1 = new Intent(getContext(), ThemeShopPortalActivity.class);
                            intent1.putExtra("start_key", "theme");
                            LauncherUtils.startActivitySafely(getContext(), intent1);
                            break;
                        case 3:
                            action = "deskSetting";
                            getContext().startActivity(new Intent(getContext(), SettingsActivity.class));
                            break;
                    }
                    AnalyticsTracker.sendEvent("search_category", "search_click", action);
                }
            }
        });
        FontManager.applyFont(getContext(), this);
    }

    /**
     * Clearing web history hides its section and leaves the recent or suggestion block visible.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_search_history_clear:
                webHistoryLayout.setVisibility(GONE);
                HistoryStore.getInstance(getContext()).clearHistory();
                resultDefault.setVisibility(VISIBLE);
                break;
            case R.id.search_clear:
                // An empty preference string means flushRecordAppInfo, called from
                // showDefaultContent, switches the grid to suggestions.
                LauncherPreferences.getInstance().setRecentApps("");
                recordMode = false;
                showDefaultContent();
                clearRecordButton.setVisibility(GONE);
                suggestTitle.setCompoundDrawables(null, null, null, null);
                suggestTitle.setText(R.string.search_suggest);
                break;
            case R.id.search_iv_delete:
                AnalyticsTracker.sendEvent("search_category", "search_delete", null);
                // Empty text fires the text watcher, which hides results and restores the default
                // content.
                searchInput.setText("");
                break;
            case R.id.search_cancel:
                AnalyticsTracker.sendEvent("search_category", "search_hide", "cancel");
                close();
                break;
        }
    }

    /**
     * Never intercepts except when an upward swipe closes the page. A down event while the
     * keyboard is open only hides the keyboard. It skips recording the origin and leaves isAtTop
     * false, so that gesture cannot close the page.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isAtTop = false;
                if (isKeyboardShown()) {
                    LauncherUtils.hideSoftInput(inputMethodManager, searchInput);
                    break;
                }
                if (isScrolledToEnd()) {
                    isAtTop = true;
                }
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isSwipeUpToClose(ev.getX() - downX, ev.getY() - downY)) {
                    close();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isAtTop = false;
                break;
        }

        return false;
    }

    //search keyboard visibility/status listener
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            final Rect r = new Rect();
            contentLayout.getWindowVisibleDisplayFrame(r);
            final int heightDiff = contentLayout.getRootView().getHeight() - (r.bottom - r.top);
            keyboardVisible = heightDiff > contentLayout.getRootView().getHeight() / 3;
            Log.d("SearchPage", "onGlobalLayout: keyboard status --->" + keyboardVisible);
        }
    };
}
