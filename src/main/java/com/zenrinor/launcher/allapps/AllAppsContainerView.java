/*
 * Runs the launcher's all-apps panel. It keeps one app store that feeds a full grid list, a
 * search-result list and a paged workspace view, and the vertical-all-apps preference decides
 * which of these is shown. The constructor builds the store and adapters, onFinishInflate binds
 * them to the inflated views, and setSearchBarController must come after that because it uses the
 * search box container. Search results, typed keys and taps outside the content all change which
 * view is visible. A native ad banner slides in and out as the app list stops and starts
 * scrolling.
 */
package com.zenrinor.launcher.allapps;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.InsetDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenrinor.launcher.AllAppsWorkspace;
import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.BaseContainerView;
import com.zenrinor.launcher.CellLayout;
import com.zenrinor.launcher.DeleteDropTarget;
import com.zenrinor.launcher.DeviceProfile;
import com.zenrinor.launcher.DragController;
import com.zenrinor.launcher.DragSource;
import com.zenrinor.launcher.DragSource2;
import com.zenrinor.launcher.Folder;
import com.zenrinor.launcher.ItemInfo;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.Workspace;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.theme.ad.AdUtil;
import com.zenrinor.launcher.theme.ad.FacebookNativeAdClickListener;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.util.AnimationHelper;
import com.zenrinor.launcher.util.ComponentKey;
import com.facebook.FacebookSdk;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as listener for its own children: clicks on the ad images, long-clicks that start icon
 * drags, and raw touches that record the drag anchor. It also receives search callbacks from the
 * search bar controller and drop callbacks as a drag source.
 */
public class AllAppsContainerView extends BaseContainerView implements
        View.OnClickListener,
        View.OnLongClickListener,
        View.OnTouchListener,
        AllAppsPage.AllAppsListener,
        DragSource,
        DragSource2 {
    public static boolean sIsShowing;
    /**
     * A value of (-1, -1) means no tap is pending. ACTION_DOWN outside the content sets it, and
     * ACTION_UP checks it to decide whether the tap closes the panel.
     */
    private final Point mTouchDownPoint = new Point(-1, -1);
    /**
     * Updated by onTouch on every down and move, and passed to beginDragShared as the point the
     * drag starts from.
     */
    private final Point mLastTouchPoint = new Point();
    AllAppsStore mApps;
    AllAppsRecyclerView mAppsRecyclerView;
    AllAppsPage mSearchBarController;
    View mRevealView;
    View mContentView;
    View mAllAppsContainer;
    Launcher mLauncher;
    private LinearLayout mLoopAppsView;
    private View mSearchBarView;
    private ViewGroup mSearchBoxContainer;
    private AllAppsAdapter mAppsAdapter;
    private AllAppsWorkspace mAllAppsWorkspace;
    private RecyclerView mSearchRecyclerView;
    private PredictionAdapter mSearchAdapter;
    private GridLayoutManager mSearchLayoutManager;
    private RecyclerView.LayoutManager mAppsLayoutManager;
    private RecyclerView.ItemDecoration mItemDecoration;
    /**
     * Collects characters typed while the search field is unfocused, so the first key press can
     * carry over into the search field.
     */
    private SpannableStringBuilder mSearchText = null;
    private int mTopBottomPadding;
    private int mFastScrollMinWidth;
    /**
     * Together with the next field, holds the column counts last pushed to the adapter and store.
     * onMeasure compares them with the device profile and rebuilds only when one differs.
     */
    private int mNumAppsPerRow;
    private int mNumPredictedAppsPerRow;
    private ValueAnimator mShowAnimator;
    private ValueAnimator mHideAnimator;
    /**
     * Becomes true once the slide-out has started and blocks a second slide-out. animateAdIn
     * clears it.
     */
    private boolean mHidingAd;
    private AnimAdView mAnimAdView;
    private ImageView mAdBottomImage;
    private ImageView mAdTopImage;
    private ImageView mAdDeleteButton;
    private LinearLayout mAdLayout;
    private ImageView mAdCenterImage;
    private ImageView mAdIcon;
    private ImageView mAdCover;
    private TextView mAdTitle;
    private TextView mAdSubTitle;
    private ImageView mAdChoiceImage;
    private TextView mActionText;
    private NativeAd mNativeAd;
    private LinearLayout mAdContentLayout;
    /**
     * Set true when an ad loads, and false on an ad click, a load error or hideAdView.
     */
    private boolean mAdLoaded = false;

    public AllAppsContainerView(Context context) {
        this(context, null);
    }

    public AllAppsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context must be a Launcher, because it is cast at once. Both adapters share the same
     * store, so filtering or updating the store changes both lists.
     */
    public AllAppsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources r = context.getResources();
        mLauncher = (Launcher) context;
        mFastScrollMinWidth = computeFastScrollMinWidth(mLauncher);

        mApps = new AllAppsStore(context);
        mAppsAdapter = new AllAppsAdapter(context, mApps, this, mLauncher, this);
        mSearchAdapter = new PredictionAdapter(context, mApps, this, mLauncher, this);
        // Shown by the grid adapter until the store receives apps. onSearchResults later replaces
        // it with a no-results message.
        mAppsAdapter.setEmptyText(r.getString(R.string.all_apps_loading_message));
        mApps.setAdapter(mAppsAdapter);

        mSearchLayoutManager = mSearchAdapter.getLayoutManager();
        mAppsLayoutManager = mAppsAdapter.getGridLayoutManager();
        mItemDecoration = mAppsAdapter.getItemDecoration();
        mTopBottomPadding = r.getDimensionPixelSize(R.dimen.all_apps_list_top_bottom_padding);
        mSearchText = new SpannableStringBuilder();
        // Gives the key listener used in dispatchKeyEvent a cursor at position 0 to insert typed
        // characters.
        Selection.setSelection(mSearchText, 0);
    }

    /**
     * Only the horizontal position is tested, so a touch above or below the content still counts
     * as inside. A down event outside the allowed band is claimed and its point stored. A later up
     * event within touch slop of that point returns to the workspace.
     */
    private boolean handleTouchEvent(MotionEvent ev) {
        DeviceProfile grid = mLauncher.getDeviceProfile();
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Once content bounds are known, the band is the content rectangle widened by half
                // an all-apps icon on each side. Example: bounds 100 to 980 with 96px icons gives
                // 52 to 1028, so a touch at x=40 is claimed.
                if (!mContentBounds.isEmpty()) {
                    Rect hitRect = new Rect(mContentBounds);
                    hitRect.inset(-grid.allAppsIconSizePx / 2, 0);
                    if (ev.getX() < hitRect.left || ev.getX() > hitRect.right) {
                        mTouchDownPoint.set(x, y);
                        return true;
                    }
                } else {
                    // Before content bounds exist, the view's own left and right padding mark the
                    // edges instead.
                    if (ev.getX() < getPaddingLeft() ||
                            ev.getX() > getWidth() - getPaddingRight()) {
                        mTouchDownPoint.set(x, y);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouchDownPoint.set(-1, -1);
                break;
            case MotionEvent.ACTION_UP:
                // A stored x above -1 means the matching down event was claimed here. Movement
                // past the touch slop turns the tap into a drag-off, and the panel stays open.
                if (mTouchDownPoint.x > -1) {
                    ViewConfiguration config = ViewConfiguration.get(getContext());
                    float dist = (float) Math.hypot(ev.getX() - mTouchDownPoint.x,
                            ev.getY() - mTouchDownPoint.y);
                    if (dist < config.getScaledTouchSlop()) {
                        mTouchDownPoint.set(-1, -1);
                        Launcher launcher = (Launcher) getContext();
                        launcher.showWorkspace(true);
                        return true;
                    }
                }
                // Clears the stored point on every up event that did not close the panel, so a
                // stale point cannot act on the next gesture.
                mTouchDownPoint.set(-1, -1);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Must run after inflation, since it looks up the ad views by id. The delete button is routed
     * to onClick, which calls hideAdView.
     */
    private void initAdViews() {
        mAdContentLayout = (LinearLayout) findViewById(R.id.ad_content_layout);
        mAdLayout = (LinearLayout) findViewById(R.id.all_apps_ad_layout);
        mAdIcon = (ImageView) findViewById(R.id.ad_icon);
        mAdCover = (ImageView) findViewById(R.id.ad_cover);
        mAdTitle = (TextView) findViewById(R.id.ad_title);
        mAdSubTitle = (TextView) findViewById(R.id.ad_sub_title);
        mActionText = (TextView) findViewById(R.id.action_tv);
        mAdDeleteButton = (ImageView) findViewById(R.id.ic_all_app_ad_delete);
        mAdChoiceImage = (ImageView) findViewById(R.id.ad_choice);
        mAdDeleteButton.setOnClickListener(this);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the search box and content keep their layout space while
     * the ad layout covers them.
     */
    private void showAdLayout() {
        mSearchBoxContainer.setVisibility(View.INVISIBLE);
        mContentView.setVisibility(View.INVISIBLE);
        mAdLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the ad view from just past the left edge back to 0, with an overshoot over 200 ms.
     * Example: a bottom image whose right edge is at 200 and a 16px margin start it at -216. It is
     * not guarded, so each idle scroll state restarts the slide from off-screen. It clears
     * mHidingAd so the next drag can hide the ad again.
     */
    private void animateAdIn() {
        mHidingAd = false;
        float fromX = -mAdBottomImage.getRight() - getResources().getDimension(R.dimen.activity_vertical_margin);
        mShowAnimator = ValueAnimator.ofFloat(fromX, 0);
        mShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mAnimAdView.setTranslationX(value);
            }
        });
        mShowAnimator.setInterpolator(new OvershootInterpolator());
        mShowAnimator.setDuration(200);
        mShowAnimator.start();
    }

    /**
     * Slides the ad view left by the bottom image's right edge. The flag stops repeated drag
     * events from restarting the slide-out while the ad is already hidden.
     */
    private void animateAdOut() {
        if (mHidingAd) {
            return;
        }
        mHideAnimator = ValueAnimator.ofFloat(0, -mAdBottomImage.getRight());
        mHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mAnimAdView.setTranslationX(value);
            }
        });
        mHideAnimator.setDuration(200);
        mHideAnimator.start();
        mHidingAd = true;
    }

    /**
     * Returns a quarter of the display width minus the fast-scroll thumb minimum width. Example:
     * 1080 / 4 = 270, and 270 - 48 = 222. The result is negative when the dimension exceeds a
     * quarter of the screen.
     */
    public int computeFastScrollMinWidth(Launcher launcher) {
        int screenWidth = launcher.getWindowManager().getDefaultDisplay().getWidth();
        return (int) (screenWidth / 4 - getResources().getDimension(R.dimen.container_all_apps_fastscroll_thumb_min_width));
    }

    /**
     * The inset drawable is built only to read its padding, which the recycler and adapter then
     * receive. The start side of the list gets the wider fast-scroll gap, and the end side gets
     * the scrollbar width.
     */
    @Override
    protected void applyInsets(Rect searchBarBounds, Rect padding) {
        boolean isRtl = LauncherUtils.isRtl(getResources());
        InsetDrawable background = new InsetDrawable(getResources().getDrawable(
                R.drawable.quantum_panel_shape), padding.left, 0, padding.right, 0);
        Rect bgPadding = new Rect();
        background.getPadding(bgPadding);
        mAppsRecyclerView.updateBackgroundPadding(bgPadding);
        mAppsAdapter.setPadding(bgPadding);

        mContentView.setPadding(0, padding.top, 0, padding.bottom);
        mAllAppsContainer.setPadding(0, 0, 0, 0);

        int fastscrollExtraWidth = Math.max(mFastScrollMinWidth, mAppsRecyclerView.getMaxScrollbarWidth());
        // In left-to-right layouts, left padding = inset + max(fast-scroll min width, scrollbar
        // width), and right padding = inset + scrollbar width. Example: inset 0, min width 222 and
        // scrollbar 30 give 222 left and 30 right. RTL swaps the two sides.
        int leftPadding = (isRtl ? (padding.left + mAppsRecyclerView.getMaxScrollbarWidth()) : (padding.left + fastscrollExtraWidth));
        int rightPadding = (isRtl ? (padding.right + fastscrollExtraWidth) : (padding.right + mAppsRecyclerView.getMaxScrollbarWidth()));
        mAppsRecyclerView.setPadding(leftPadding, mTopBottomPadding, rightPadding, mTopBottomPadding);

        // Skipped until setSearchBarController has supplied the search view. The margins place the
        // search box at the given bounds, less its background's own padding.
        if (mSearchBarView != null) {
            Rect searchBarPadding = new Rect();
            if (mSearchBarView.getBackground() != null) {
                mSearchBarView.getBackground().getPadding(searchBarPadding);
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSearchBoxContainer
                    .getLayoutParams();
            lp.leftMargin = searchBarBounds.left - searchBarPadding.left;
            lp.topMargin = searchBarBounds.top - searchBarPadding.top;
            lp.rightMargin = getMeasuredWidth() - searchBarBounds.right - searchBarPadding.right;
            mSearchBoxContainer.requestLayout();
        }
    }

    @Override
    public void onDropCompleted(View target, DragController.DragObject d, boolean isFlingToDelete, boolean success) {
        // Spring-loaded mode is left after a 300 ms delay unless the drop succeeded on the
        // workspace, a delete target or a folder. The orientation is unlocked in every case.
        if (isFlingToDelete || !success || ((target != mLauncher.getWorkspace()) && !(target instanceof DeleteDropTarget) &&
                !(target instanceof Folder))) {
            mLauncher.exitSpringLoadedDragModeDelayed(true, 300, null);
        }
        mLauncher.unlockScreenOrientation(false);
        boolean showOutOfSpaceMessage = false;
        // For a failed drop on the workspace, the item's span is recomputed on the current screen.
        // If no free cell fits that span, the out-of-space message is shown. The deferral flag is
        // cleared on every failed drop.
        if (!success) {
            if (target instanceof Workspace) {
                int currentScreen = mLauncher.getCurrentWorkspaceScreen();
                Workspace workspace = (Workspace) target;
                CellLayout layout = (CellLayout) workspace.getChildAt(currentScreen);
                ItemInfo itemInfo = (ItemInfo) d.dragInfo;
                // The layout is null when the current screen index has no child, and then no
                // message is shown.
                if (layout != null) {
                    layout.calculateSpans(itemInfo);
                    showOutOfSpaceMessage = !layout.findCellForSpan(null, itemInfo.spanX, itemInfo.spanY);
                }
            }
            d.deferDragViewCleanupPostAnimation = false;
        }
        if (showOutOfSpaceMessage) {
            mLauncher.showOutOfSpaceMessage(false);
        }

    }

    @Override
    public void onTransitionProgress(Launcher launcher, float progress) {

    }

    @Override
    public void onTransitionPrepare(Launcher launcher, boolean showingApps, boolean showingSearch) {

    }

    @Override
    public void onSearchResults(String query, ArrayList<ComponentKey> apps) {
        if (apps != null) {
            if (apps.isEmpty()) {
                String message = getResources().getString(R.string.all_apps_no_search_results);
                mAppsAdapter.setEmptyText(String.format(message, query));
                mLoopAppsView.setVisibility(View.GONE);
                mAllAppsContainer.setVisibility(View.VISIBLE);
                mSearchRecyclerView.setVisibility(View.GONE);
                mAppsRecyclerView.setVisibility(View.VISIBLE);
            } else {
                // The grid is scrolled to the top before it is hidden, so it reopens at the top
                // after the search ends.
                mAppsRecyclerView.scrollToTop();
                mAppsRecyclerView.setVisibility(View.GONE);
                mSearchRecyclerView.setVisibility(View.VISIBLE);
                if (LauncherPreferences.getInstance().isVerticalAllApps()) {
                    mAllAppsContainer.setVisibility(View.VISIBLE);
                } else {
                    mAllAppsContainer.setVisibility(View.GONE);
                    mLoopAppsView.setVisibility(View.VISIBLE);
                }
            }
            mApps.setOrderedFilter(apps);
            mSearchAdapter.refreshItems();
            mAllAppsWorkspace.bindApps(mApps, this, true);
        }
    }

    public void addApps(List<AppInfo> apps) {
        mApps.addApps(apps);
    }

    @Override
    public void onSearchStateChanged(boolean isShown) {
        mApps.setOrderedFilter(null);
        mSearchText.clear();
        mSearchText.clearSpans();
        Selection.setSelection(mSearchText, 0);
        if (LauncherPreferences.getInstance().isVerticalAllApps()) {
            mAllAppsContainer.setVisibility(View.VISIBLE);
            mLoopAppsView.setVisibility(View.GONE);
            mAppsRecyclerView.setVisibility(View.VISIBLE);
            mSearchRecyclerView.setVisibility(View.GONE);
        } else {
            mAllAppsContainer.setVisibility(View.GONE);
            mLoopAppsView.setVisibility(View.VISIBLE);
            if (!isShown) {
                mAllAppsWorkspace.bindApps(mApps, this, false);
            }
        }
    }

    @Override
    public void onStateChangeStarted(Launcher launcher, boolean showingApps, boolean showingSearch) {

    }

    public void removeApps(List<AppInfo> apps) {
        mApps.removeApps(apps);
    }

    public void scrollToTop() {
        mAppsRecyclerView.scrollToTop();
    }

    @Override
    public void onStateTransitionEnd(Launcher launcher, boolean showingApps, boolean showingSearch) {
        if (showingSearch) {
            mSearchBarController.onTransitionEnd();
        }
    }

    public void updateApps(List<AppInfo> apps) {
        mApps.updateApps(apps);
    }

    /**
     * Needs the views found in onFinishInflate. Called earlier, it would pass null views to the
     * controller.
     */
    public AllAppsPage createSearchBarController() {
        return new DefaultSearchBarController(getContext(), this, mAppsRecyclerView, mLoopAppsView, mAllAppsContainer);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        boolean handled = false;

        // Needs setSearchBarController to have run, since the controller is dereferenced without a
        // null check.
        if (!mSearchBarController.isSearchFieldFocused() && ev.getAction() == KeyEvent.ACTION_DOWN) {
            if (ev.getUnicodeChar() > 0 &&
                    !Character.isWhitespace(ev.getUnicodeChar()) &&
                    !Character.isSpaceChar(ev.getUnicodeChar())) {
                handled = true;
            }
            if (handled) {
                if (TextKeyListener.getInstance().onKeyDown(this, mSearchText, ev.getKeyCode(), ev)
                        && mSearchText.length() > 0) {
                    mSearchBarController.focusSearchField();
                }
            }
        }
        return super.dispatchKeyEvent(ev);
    }

    public void resetSearch() {
        if (mSearchBarController != null) {
            mSearchBarController.focusSearchField();
        }
    }

    @Override
    public boolean isOverlayEnabled() {
        return false;
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isHapticEnabled() {
        return true;
    }

    public View getContentView() {
        return mAllAppsContainer;
    }

    @Override
    public float getIntrinsicIconScaleFactor() {
        DeviceProfile grid = mLauncher.getDeviceProfile();
        return (float) grid.allAppsIconSizePx / grid.iconSizePx;
    }

    public View getRevealView() {
        return mRevealView;
    }

    public View getSearchBarView() {
        return mSearchBarView;
    }

    @Override
    public void onDragFinished() {
        mLauncher.exitSpringLoadedDragModeDelayed(true, 300, null);
        mLauncher.unlockScreenOrientation(false);
    }

    public void loadNativeAd() {
        // On load, the previous ad's view is unregistered before the new ad replaces it. Text and
        // images are then filled, the content layout is registered for clicks, and the ad
        // animation starts. Any exception in that block is caught and dropped, so a failure part
        // way leaves the views filled so far, with mAdLoaded already true.
        AdUtil.loadFacebookNativeAdBean(getContext(), AdUtil.adPlacementIdM, new FacebookNativeAdClickListener() {
            @Override
            public void onNativeAdClick(com.facebook.ads.Ad ad) {
                mAdLoaded = false;
            }

            @Override
            public void onNativeAdLoadError() {
                Log.d("AllAppsContainerView", "onNativeAdLoadError: ");
                mAdLoaded = false;
            }

            @Override
            public void onNativeAdLoaded(FacebookNativeAdBean nativeAdBean) {
                try {
                    if (mNativeAd != null) {
                        mNativeAd.unregisterView();
                    }
                    mAdLoaded = true;
                    String adTitle = nativeAdBean.title;
                    String coverImgUrl = nativeAdBean.coverImgUrl;
                    String imgUrl = nativeAdBean.iconForAdUrl;
                    String subTitle = nativeAdBean.textForAdBody;
                    String actionBtnText = nativeAdBean.actionBtnText;
                    mNativeAd = nativeAdBean.nativeAd;
                    mAdTitle.setText(adTitle);
                    // Hides the action label when the ad supplies no action text, so no empty
                    // button shows.
                    if (TextUtils.isEmpty(actionBtnText))
                        mActionText.setVisibility(GONE);
                    else {
                        mActionText.setVisibility(VISIBLE);
                        mActionText.setText(actionBtnText);
                    }
                    mAdSubTitle.setText(subTitle);
                    // The center image and the icon load from the same icon URL. Only the center
                    // image has a placeholder while it loads.
                    Glide.with(FacebookSdk.getApplicationContext()).load(imgUrl).placeholder(R.drawable.center).into(mAdCenterImage);
                    Glide.with(FacebookSdk.getApplicationContext()).load(coverImgUrl).into(mAdCover);
                    Glide.with(FacebookSdk.getApplicationContext()).load(imgUrl).into(mAdIcon);
                    Glide.with(FacebookSdk.getApplicationContext()).load(mNativeAd.getAdChoicesIcon().getUrl()).into(mAdChoiceImage);
                    nativeAdBean.nativeAd.registerViewForInteraction(mAdContentLayout);
                    mAnimAdView.setVisibility(View.VISIBLE);
                    mAnimAdView.startAdAnim(0);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Links the ad to the grid's scroll state. Idle slides the ad in and resumes its animation.
     * Dragging pauses the animation and slides the ad out. Settling leaves both as they are.
     */
    class ScrollStateListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView rv, int state) {
            switch (state) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    Log.d("AllAppsContainerView", "onScrollStateChanged: SCROLL_STATE_IDLE");
                    animateAdIn();
                    mAnimAdView.setRunAnim(true);
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    Log.d("AllAppsContainerView", "onScrollStateChanged: SCROLL_STATE_DRAGGING");
                    mAnimAdView.setRunAnim(false);
                    animateAdOut();
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    Log.d("AllAppsContainerView", "onScrollStateChanged: SCROLL_STATE_SETTLING");
                    break;
            }
            super.onScrollStateChanged(rv, state);
        }

        @Override
        public void onScrolled(final RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);

        }
    }


    /**
     * Restores the search box and content hidden by showAdLayout, hides both ad views, destroys
     * the current native ad while ignoring any exception, and resets the loaded flag.
     */
    public void hideAdView() {
        Log.d("AllAppsContainerView", "hideAdView: ----->");
        mAdLayout.setVisibility(View.GONE);
        mAnimAdView.setVisibility(GONE);
        mSearchBoxContainer.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.VISIBLE);
        try {
            if (mNativeAd != null) {
                mNativeAd.destroy();
            }
        } catch (Exception e) {
        }
        mAdLoaded = false;
    }

    public boolean isAdShown() {
        // isShown is also false when any ancestor is hidden, not just the ad layout.
        return mAdLayout.isShown();
    }

    /**
     * Rebuilds the store, then shows the grid or the loop view according to the layout preference.
     * The one-shot scroll-to-top flag is honored, and cleared, only in vertical mode. The
     * workspace is rebound and the recycler refreshed in both modes.
     */
    public void refreshView() {
        mApps.refreshApps();
        if (!LauncherPreferences.getInstance().isVerticalAllApps()) {
            mAllAppsContainer.setVisibility(View.GONE);
            mLoopAppsView.setVisibility(View.VISIBLE);
        } else {
            mAllAppsContainer.setVisibility(View.VISIBLE);
            mLoopAppsView.setVisibility(View.GONE);
            if (LauncherPreferences.getInstance().shouldScrollToTop()) {
                scrollToTop();
                LauncherPreferences.getInstance().setShouldScrollToTop(false);
            }
        }
        mAllAppsWorkspace.bindApps(mApps, this, false);
        mAppsRecyclerView.refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ad_top:
                showAdLayout();
                break;
            case R.id.ic_all_app_ad_delete:
                hideAdView();
                break;
            default:
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        boolean isRtl = LauncherUtils.isRtl(getResources());
        mAppsAdapter.setRtl(isRtl);
        mContentView = findViewById(R.id.content);

        OnFocusChangeListener focusListener = new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mAppsRecyclerView.requestFocus();
                }
            }
        };

        mSearchBoxContainer = (ViewGroup) findViewById(R.id.search_box_container);
        mSearchBoxContainer.setOnFocusChangeListener(focusListener);

        mAllAppsContainer = findViewById(R.id.all_apps_container);
        mSearchRecyclerView = (RecyclerView) mAllAppsContainer.findViewById(R.id.recycler_search);
        mSearchRecyclerView.setAdapter(mSearchAdapter);
        mSearchRecyclerView.setLayoutManager(mSearchLayoutManager);

        mAllAppsContainer.setOnFocusChangeListener(focusListener);
        mRevealView = findViewById(R.id.all_apps_reveal);
        mAppsRecyclerView = (AllAppsRecyclerView) findViewById(R.id.apps_list_view);
        mAppsRecyclerView.setApps(mApps);
        mAppsRecyclerView.setLayoutManager(mAppsLayoutManager);
        mAppsRecyclerView.setAdapter(mAppsAdapter);
        // The scroll listener added next ties the ad's slide-in and slide-out to scrolling of this
        // grid only. The search list gets no listener.
        mAppsRecyclerView.setHasFixedSize(true);
        mAppsRecyclerView.addOnScrollListener(new ScrollStateListener());
        if (mItemDecoration != null) {
            mAppsRecyclerView.addItemDecoration(mItemDecoration);
        }
        updateBackgroundAndPaddings();


        mLoopAppsView = (LinearLayout) findViewById(R.id.loop_apps_view);
        mAllAppsWorkspace = (AllAppsWorkspace) findViewById(R.id.all_apps_workspace);
        mAnimAdView = (AnimAdView) findViewById(R.id.dynamic_ad_layout);
        mAdTopImage = (ImageView) mAnimAdView.findViewById(R.id.ad_top);
        mAdBottomImage = (ImageView) mAnimAdView.findViewById(R.id.ad_bottom);
        mAdCenterImage = (ImageView) mAnimAdView.findViewById(R.id.ad_center);
        mAdTopImage.setOnClickListener(this);

        initAdViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean handled = handleTouchEvent(ev);
        Log.d("AllAppsContainerView", "onInterceptTouchEvent: " + handled);
        return handled;
    }

    @Override
    public boolean onLongClick(View v) {
        if (LauncherPreferences.getInstance().isLayoutLocked()) {
            Animation animation = AnimationHelper.getInstance(FacebookSdk.getApplicationContext()).createScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, 0.5f, 0.5f, 500, false);
            v.startAnimation(animation);
            mLauncher.getDragLayer().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            Toast.makeText(FacebookSdk.getApplicationContext(), getResources().getString(R.string.pre_tools_lock_layout_toast), Toast.LENGTH_LONG).show();
            return true;
        }
        if (!v.isInTouchMode()) {
            return false;
        }

        if (mLauncher.isAllAppsVisible()) {
            if (mLauncher.getWorkspace().isSwitchingState()) {
                return false;
            }
        } else {
            return false;
        }

        if (!mLauncher.isDraggingEnabled()) {
            return false;
        }
        // Starts the drag from the last point onTouch recorded and enters spring-loaded mode. It
        // still returns false after starting the drag.
        mLauncher.getWorkspace().beginDragShared(v, mLastTouchPoint, this, false);
        mLauncher.enterSpringLoadedDragMode();
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the content width once bounds are known, otherwise the measure spec width. This
        // width sets the profile's column counts for the comparison below.
        int myWidth = !mContentBounds.isEmpty()
                ? mContentBounds.width()
                : MeasureSpec.getSize(widthMeasureSpec);
        DeviceProfile grid = mLauncher.getDeviceProfile();
        grid.updateAppsViewNumCols(getResources(), myWidth);

        // Spans and per-row counts are rebuilt only when either column count changes, so a
        // remeasure at the same width leaves adapter and store alone.
        if (mNumAppsPerRow != grid.allAppsNumCols || mNumPredictedAppsPerRow != grid.allAppsNumPredictiveCols) {
            mNumAppsPerRow = grid.allAppsNumCols;
            mNumPredictedAppsPerRow = grid.allAppsNumPredictiveCols;

            // Grid spans are only used on phones with a fast scroll margin.
            boolean useGridSpans = mFastScrollMinWidth != 0 && grid.isPhone;
            // The half-row value rounds up, so 5 columns give ceil(2.5) = 3 and 4 columns give 2.
            AllAppsStore.SpanSizeLookup spanSizeLookup = useGridSpans
                    ? new GridSpanSizer((int) Math.ceil(mNumAppsPerRow / 2f), 0,
                    2)
                    : new SingleColumnSpanSizer();
            mAppsRecyclerView.setNumAppsPerRow(grid, mNumAppsPerRow);
            mAppsAdapter.setColumnCount(mNumAppsPerRow);
            mApps.setNumAppsPerRow(mNumAppsPerRow, mNumPredictedAppsPerRow, spanSizeLookup);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mLastTouchPoint.set((int) motionEvent.getX(), (int) motionEvent.getY());
        }
        return false;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        // Receives the rest of a gesture whose down event was claimed in onInterceptTouchEvent,
        // and also events no child consumed.
        boolean handled = handleTouchEvent(ev);
        Log.d("AllAppsContainerView", "onTouchEvent: " + handled);
        return handled;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            if (!mContentView.isShown()) {
                mContentView.setVisibility(View.VISIBLE);
                mSearchBoxContainer.setVisibility(View.VISIBLE);
            }
        } else {
            mAnimAdView.stopAdAnim();
            hideAdView();
        }
    }

    public void setApps(List<AppInfo> apps) {
        mApps.setApps(apps);
    }

    public void setPredictedApps(List<ComponentKey> apps) {
        mApps.setPredictedApps(apps);
    }

    public void setSearchBarController(AllAppsPage searchController) {
        // A second call throws. The controller attaches to the store, its view is added to the
        // search box container, and paddings are recomputed with the new search view in place.
        if (mSearchBarController != null) {
            throw new RuntimeException("Expected search bar controller to only be set once");
        }
        mSearchBarController = searchController;
        mSearchBarController.attach(mApps, this);
        View searchBox = searchController.createView(mSearchBoxContainer);
        mSearchBoxContainer.addView(searchBox);
        mSearchBoxContainer.setVisibility(View.VISIBLE);
        mSearchBarView = searchBox;
        updatePaddings();
        updateBackgroundAndPaddings();
    }

    @Override
    public void setVisibility(int visibility) {
        // Resets the search controller whenever the panel is hidden, before super applies the
        // change.
        if (visibility != View.VISIBLE && mSearchBarController != null) {
            mSearchBarController.reset();
        }
        super.setVisibility(visibility);
    }

}
