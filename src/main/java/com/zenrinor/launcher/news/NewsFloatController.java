/*
 * Drives three overlay windows: a small edge handle, a full-screen news page and a web view page.
 * A drag on the handle adds the news window and scrolls it in with the finger. When the drag ends
 * or flings, animateSlide either sends the page back out and restores the handle, or finishes
 * opening it and removes the handle. hideNewsView closes the page and any web view and brings the
 * handle back. The animating and closing flags keep an open gesture and a close animation from
 * running over each other, and side picks the edge every offset is mirrored from.
 */
package com.zenrinor.launcher.news;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.news.util.BlurUtils;
import com.zenrinor.launcher.news.util.WindowUtils;
import com.zenrinor.launcher.news.newspage.NewsPage;
import com.zenrinor.launcher.news.newspage.NewsWabViewPage;
import com.zenrinor.launcher.news.views.FloatViewContainer;
import com.zenrinor.launcher.news.views.NewsContainer;
import com.zenrinor.setdefault.ResolverTips;

public class NewsFloatController implements FloatViewContainer.DragCallback {
    private static final String TAG = "a";
    private Context context;
    private FloatViewContainer floatContainer;
    private View newsContent;

    private WindowManager windowManager;
    private WindowManager.LayoutParams floatParams;
    private WindowManager.LayoutParams contentParams;
    private WindowManager.LayoutParams webViewParams;

    private View webContainer;

    private NewsPage newsPage;
    private NewsWabViewPage webViewPage;
    private int screenWidth;
    /**
     * True from a successful onDragStart until animateSlide ends; the drag callbacks act only
     * while it is set, and hideNewsView does nothing to the page while it is set.
     */
    private boolean animating = false;
    /**
     * Assigned only here in this class, so the side 1 (left) branches run; side 0 mirrors each
     * scroll offset to negative x.
     */
    private int side = 1; // 1=left 0=right
    /**
     * Set for the length of an animated close, so a second hideNewsView cannot start another
     * close.
     */
    private boolean closing = false;
    private Handler mainHandler;

    public NewsFloatController(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Bound to the constructing thread's Looper; LoadBackgroundTask posts view updates through
        // it, so the constructor must run on the main thread.
        mainHandler = new Handler();
        inflateViews();
        createLayoutParams();
    }

    /**
     * distance is the finger's horizontal travel, and only its size is used. Starting from the
     * offset screenWidth - |distance|, hide scrolls the page out to a full screenWidth and show
     * scrolls it to 0. Either way it moves at 600 ms per screen width. Example: screenWidth 1080
     * and |distance| 270 on side 1. A hide runs from 810 to 1080 in 150 ms, and a show runs from
     * 810 to 0 in 450 ms.
     */
    private void animateSlide(final float distance, final boolean hide) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        final float absDistance = Math.abs(distance);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                float x;
                if (hide) {
                    if (side == 0) {
                        x = -(screenWidth - absDistance + (absDistance * fraction));
                    } else {
                        x = screenWidth - absDistance + (absDistance * fraction);
                    }
                } else {
                    x = (1f - fraction) * (side == 0 ? -(screenWidth - absDistance) : (screenWidth - absDistance));
                }
                // On side 1, ratio is the share of the width still hidden, so the background grows
                // more opaque as the page comes in.
                float ratio = x / screenWidth;
                if (newsContent.getBackground() != null) {
                    newsContent.getBackground().setAlpha((int) (255 * (1 - ratio)));
                }
                newsContent.scrollTo((int) x, 0);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (hide) {
                    // Closed: the page window goes away and the handle fades back in.
                    newsContent.setVisibility(View.INVISIBLE);
                    WindowUtils.removeViewSafely(windowManager, newsContent);
                    showFloatView(true);

                } else {
                    AnalyticsTracker.sendEvent("launcher_setting", "abcnews", "open_news");
                    if (newsPage != null) {
                        AnalyticsTracker.sendEvent("abcnews", "page_access", newsPage.getCurrentTitle());
                    }
                    // Opened: the handle window is removed while the page covers the screen.
                    WindowUtils.removeViewSafely(windowManager, floatContainer);
                }
                // Cleared after either outcome, which lets hideNewsView act on the page again.
                animating = false;
            }
        });
        long duration = 0;
        if (hide) {
            duration = (long) (600 * (absDistance / screenWidth));
        } else {
            duration = (long) (600 * ((screenWidth - absDistance) / screenWidth));
        }
        animator.setInterpolator(new DecelerateInterpolator(1.2f));
        animator.setDuration(duration);
        animator.start();
    }

    private void inflateViews() {
        // Each view is inflated once and reused every time its window is added or removed.
        floatContainer = (FloatViewContainer) View.inflate(context, R.layout.news_desk_float_view, null);
        newsContent = View.inflate(context, R.layout.news_content_layout, null);
        webContainer = View.inflate(context, R.layout.news_webview_layout, null);

        webViewPage = (NewsWabViewPage) webContainer.findViewById(R.id.web_content_layout);

        ImageView floatView = (ImageView) floatContainer.findViewById(R.id.news_float_view);
        floatContainer.setDragCallback(this);

        ((NewsContainer)newsContent).setController(this);
        newsPage = (NewsPage) newsContent.findViewById(R.id.news_content_layout);
        newsPage.setOpenWebViewListener(this);
        // The handle's icon follows the side it sits on.
        floatView.setImageResource(side == 1 ? R.drawable.ic_news_float_left : R.drawable.ic_news_float_right);

        floatContainer.setDragCallback(this);
    }

    /**
     * The news and web view windows fill the screen. The handle window is sized from dimension
     * resources and sits at x 0 on side 1, or at screenWidth - viewWidth on side 0. Example: 1080
     * - 60 = 1020. screenWidth is read here, once, at construction.
     */
    private void createLayoutParams() {
        contentParams = WindowUtils.createPortraitParams(context, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 0, 0);
        webViewParams = WindowUtils.createPortraitParams(context, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 0, 0);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int viewWidth = context.getResources().getDimensionPixelSize(R.dimen.news_float_view_width);
        int viewHeight = context.getResources().getDimensionPixelSize(R.dimen.news_float_view_height);
        int verticalPosition = context.getResources().getDimensionPixelSize(R.dimen.news_float_view_vertical_position);
        screenWidth = outMetrics.widthPixels;
        int posX = side == 0 ? (screenWidth - viewWidth) : 0;
        floatParams = WindowUtils.createNonFocusableParams(context, viewWidth, viewHeight, posX, verticalPosition);
    }

    /**
     * Clears resolver tips, closes the launcher's search page if there is one and hides the soft
     * keyboard by the handle's window token. Any exception is swallowed so that starting the drag
     * goes on.
     */
    private void hideKeyboardAndTips() {
        try {
            ResolverTips.clear();
            Launcher launcher = LauncherApp.getInstance().getLauncher();
            if (launcher != null && launcher.mSearchPage != null) {
                launcher.mSearchPage.close();
            }
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im.isActive()) {
                im.hideSoftInputFromWindow(floatContainer.getApplicationWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes the handle and news page windows; the service calls this from onDestroy.
     */
    public void removeViews() {
        WindowUtils.removeViewSafely(windowManager, floatContainer);
        WindowUtils.removeViewSafely(windowManager, newsContent);
    }


    /**
     * Adds the web view window over the news page and loads the URL. Each call installs a new Back
     * listener, which removes that window if it is still attached.
     */
    public void openWebView(String url) {
        AnalyticsTracker.sendEvent("abcnews", "open_detail");
        WindowUtils.addViewSafely(windowManager, webContainer, webViewParams);
        Log.d(TAG, "openWebView: url" + url);
        webViewPage.loadPage(url);
        webViewPage.setOnBackKeyListener(new BackKeyListener() {
            @Override
            public void onBackKey() {
                if (webContainer.getParent() != null) {
                    WindowUtils.removeViewSafely(windowManager, webContainer);
                }
            }
        });
    }

    /**
     * When animated, the window is added in onAnimationStart with the handle already transparent
     * and scrolled one width toward its edge. Over 300 ms it then fades in and scrolls back to 0.
     * Example: width 60 on side 1 scrolls to 30 at ratio 0.5. Without animation it is simply made
     * visible and added.
     */
    public void showFloatView(boolean animate) {
        if (animate) {
            final int distance = floatContainer.getWidth();
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float ratio = (float) animation.getAnimatedValue();
                    floatContainer.setAlpha(ratio);
                    int pos = side == 0 ? (int) (-(1f - ratio) * distance) : (int) ((1f - ratio) * distance);
                    floatContainer.scrollTo(pos, 0);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    floatContainer.setVisibility(View.VISIBLE);
                    floatContainer.setAlpha(0f);

                    floatContainer.scrollTo(side == 0 ? -distance : distance, 0);
                    WindowUtils.addViewSafely(windowManager, floatContainer, floatParams);
                }
            });
            animator.setDuration(300);
            animator.start();
        } else {
            floatContainer.setVisibility(View.VISIBLE);
            WindowUtils.addViewSafely(windowManager, floatContainer, floatParams);
        }
    }

    public void hideNewsView(boolean animate,boolean onlyCloseDrawer) {
        Log.d(TAG, "removeNewsView: --->");
        // When the drawer is open it is closed first; with onlyCloseDrawer true, that is all this
        // call does.
        if (newsPage.isDrawerOpen(Gravity.START)) {
            newsPage.closeDrawer(Gravity.START);
            if(onlyCloseDrawer){
                return;
            }
        }
        // Glide's clearMemory must run on the main thread.
        Glide.get(context).clearMemory();
        // getParent is null when the news window is not attached. The two flags stop a close while
        // another close or an open slide is running.
        if (newsContent.getParent() != null && !closing && !animating) {
            if (animate) {
                closing = true;
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = (float) animation.getAnimatedValue();
                        if (newsContent.getBackground() != null) {
                            newsContent.getBackground().setAlpha((int) (255 * (1 - fraction)));
                        }
                        // Scrolls from 0 to a full screenWidth toward the handle's edge while the
                        // background fades to transparent.
                        float x = (side == 0 ? -fraction : fraction) * screenWidth;
                        newsContent.scrollTo((int) x, 0);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        closing = false;
                        newsContent.setVisibility(View.INVISIBLE);
                        WindowUtils.removeViewSafely(windowManager, newsContent);
                        showFloatView(true);
                    }
                });
                animator.setDuration(300);
                animator.start();
            } else {
                WindowUtils.removeViewSafely(windowManager, newsContent);
                showFloatView(true);
            }
        }
        // The web view window is removed even when the guards above skipped the news page.
        if (webContainer.getParent() != null) {
            WindowUtils.removeViewSafely(windowManager, webContainer);
        }
    }

    /**
     * Runs on the worker thread started in onDragStart. The blur is computed off the main thread,
     * and the background is set through mainHandler so the view is changed on the UI thread. A
     * null blur falls back to opaque black.
     */
    class LoadBackgroundTask implements Runnable {
        @Override
        public void run() {
            final Drawable blur = BlurUtils.blurBackground(context);
            Runnable runnable = null;
            if (blur == null) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        newsContent.setBackgroundColor(0xff000000);
                    }
                };
            } else {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        newsContent.setBackground(blur);
                    }
                };
            }
            mainHandler.post(runnable);
        }
    }

    @Override
    public boolean onDragMove(float dx, float dy) {
        if (animating) {
            // currentMoved is the offset still hidden. Example: screenWidth 1080 and dx 270 give a
            // scroll of 810, ratio 0.25 and alpha 63.
            final float currentMoved = (screenWidth - Math.abs(dx));
            float ratio = 1f - (currentMoved / screenWidth);
            if (side == 0) {
                newsContent.scrollTo(-(int) currentMoved, 0);
            } else {
                newsContent.scrollTo((int) currentMoved, 0);
            }
            if (newsContent.getBackground() != null) {
                newsContent.getBackground().setAlpha((int) (255 * ratio));
            }
        }
        return false;
    }

    @Override
    public boolean onFling(int deltaX) {
        if (animating) {
            animateSlide(deltaX, false);
        }
        return false;
    }

    @Override
    public boolean onDragStart() {
        hideKeyboardAndTips();
        contentParams.x = -screenWidth;
        // The news window is added before the handle is hidden, and success decides whether this
        // gesture goes on to drive the page.
        boolean success = WindowUtils.addViewSafely(windowManager, newsContent, contentParams);
        newsContent.setAlpha(1f);
        newsContent.setVisibility(View.VISIBLE);
        floatContainer.setAlpha(0f);
        floatContainer.setVisibility(View.INVISIBLE);
        // Only a successful add starts the background load and sets animating; without it, the
        // move, fling and end callbacks ignore the gesture.
        if (success) {
            animating = true;
            new Thread(new LoadBackgroundTask()).start();
            int width = newsContent.getWidth();
            if (side == 0) {
                newsContent.scrollTo(-width, 0);
            } else {
                newsContent.scrollTo(width, 0);
            }
        }
        return false;
    }

    @Override
    public boolean onDragEnd(float dx, float dy) {
        if (animating) {
            // Less than half the screen width of travel sends the page back out; half or more
            // opens it. Example: with screenWidth 1080 the cut is 540, so dx 500 closes and dx 600
            // opens.
            if (Math.abs(dx) < (1 * (screenWidth / 2))) {
                animateSlide(dx, true);
            } else {
                animateSlide(dx, false);
            }

        }
        return false;
    }
}
