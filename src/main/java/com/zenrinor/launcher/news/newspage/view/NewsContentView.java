/*
 * Shows one news channel as a pull-to-refresh list that loads further pages on scroll, and feeds
 * its scroll progress to a header. After setOnHeadViewScrolledListener and setCurrentPosition,
 * initViews wires a RecyclerView through an ad-wrapping adapter around a list adapter that shares
 * the newsItems list. NewsContentManager.loadNews is called for refresh, retry and load-more, and
 * results come back through onNewsLoaded and onLoadingChanged. The inner scroll listener decides
 * when to fetch the next page, turns scroll distance into a header alpha and toggles a
 * scroll-to-top button. Native ads arrive through onNativeAdLoaded and go to the wrapper adapter.
 */
package com.zenrinor.launcher.news.newspage.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.news.newspage.adapter.AdWrapperAdapter;
import com.zenrinor.launcher.news.newspage.adapter.NewsListAdapter;
import com.zenrinor.launcher.news.newspage.NewsListener;
import com.zenrinor.launcher.news.newspage.NewsPageListener;
import com.zenrinor.launcher.news.newspage.bean.NewsItem;
import com.zenrinor.launcher.news.newspage.manager.NewsContentManager;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.ad.FacebookNativeAdListener;
import com.zenrinor.launcher.util.LastVisibleItemTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsContentView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, NewsListener, FacebookNativeAdListener {
    /**
     * Last alpha computed for the head view, kept within 0..255 by onScrolled; updateHeadAlpha
     * re-sends it without any scrolling.
     */
    private int headAlpha = 0;
    /**
     * Running sum of every dy seen by onScrolled, in pixels; zeroed by the scroll-to-top button
     * and reduced by 64dp whenever the footer is hidden after an empty or failed load.
     */
    private float verticalScrollOffset = 0f;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Context context;
    private ProgressBar loadProgress;
    private FrameLayout errorTipView;

    private NewsListAdapter contentAdapter;

    private LoadMoreScrollListener scrollListener;
    private LastVisibleItemTracker positionHelper;
    private String channelId;
    /**
     * Shared by reference with NewsListAdapter, so it is changed in place and never reassigned;
     * the wrapper adapter is notified after each change.
     */
    private List<NewsItem> newsItems = new ArrayList<>();
    private HashMap<String, NewsItem> newsItemMap = new HashMap<>();
    /**
     * Scroll distance over which the head goes from transparent to opaque: 131dp, e.g. 262px at
     * density 2.
     */
    private float alphaScrollRange;
    public int currentPosition = 0;
    private ImageButton floatingButton;
    private NewsContentManager newsLoader;
    private NewsPageListener headScrollListener;
    /**
     * One-based page counter: onScrolled increments it before requesting, onRefresh resets it to
     * 1, and onLoadingChanged(false) steps it back.
     */
    private int pageNumber = 1;
    private AdWrapperAdapter adAwareAdapter;
    private boolean hasNativeAd;


    public NewsContentView(Context context) {
        super(context);
        this.context = context;
    }

    public NewsContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        newsLoader = NewsContentManager.getInstance(context);

    }

    public void updateHeadAlpha() {
        headScrollListener.onHeadViewScrolled(headAlpha);
    }

    /**
     * Call setOnHeadViewScrolledListener first, because the list adapter receives
     * headScrollListener when it is built here. newsLoader is obtained only in the two-argument
     * constructor.
     */
    public void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        contentAdapter = new NewsListAdapter(getContext(), newsItems, headScrollListener);

        adAwareAdapter= new AdWrapperAdapter(contentAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adAwareAdapter);
        scrollListener = new LoadMoreScrollListener();
        recyclerView.addOnScrollListener(scrollListener);
        positionHelper = LastVisibleItemTracker.attach(recyclerView);

        // Looked up on this view rather than on the passed view, so the refresh layout must sit
        // inside this layout; its spinner travels from 101dp to 175dp below the top.
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setProgressViewOffset(false,
                (int) (101 * getResources().getDisplayMetrics().density),
                (int) (175 * getResources().getDisplayMetrics().density));
        swipeRefreshLayout.setOnRefreshListener(this);

        loadProgress = (ProgressBar) view.findViewById(R.id.load_progress);
        errorTipView = (FrameLayout) view.findViewById(R.id.tip_error);
        view.findViewById(R.id.news_page_retry).setOnClickListener(this);
        alphaScrollRange = 131 * getResources().getDisplayMetrics().density;
        floatingButton = (ImageButton) view.findViewById(R.id.floating_button);
        floatingButton.setOnClickListener(this);
        recyclerView.getScrollY();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_page_retry:
                // Retry requests the bare channel id as a refresh, without the page-number suffix
                // that refresh and load-more append.
                newsLoader.loadNews(context, newsLoader.getChannelIdAt(currentPosition), true, this, this);
                loadProgress.setVisibility(VISIBLE);
                errorTipView.setVisibility(GONE);
                break;

            case R.id.floating_button:
                recyclerView.scrollToPosition(0);
                verticalScrollOffset = 0;
                // The offset is reset together with the position, so the next scroll starts the
                // alpha ramp from zero.
                headScrollListener.onHeadViewScrolled(0);
                break;
        }
    }

    @Override
    public void onNewsLoaded(List<NewsItem> newsItemsFromService, boolean refresh) {


        // A refresh replaces the list, while a load-more appends to it.
        if (refresh) {
            newsItems.clear();
        }

        // An empty load-more page hides the footer, shows a no-more toast, pulls the scroll offset
        // back by 64dp and shows the top button.
        if (newsItemsFromService.size() == 0 && !refresh) {
            Log.d("NewsContentView", "onLoadDataSuccess: load more ");
            adAwareAdapter.setShowFooter(false);
            Toast.makeText(getContext(), R.string.news_page_no_more_news, Toast.LENGTH_SHORT).show();
            verticalScrollOffset -= 64 * getResources().getDisplayMetrics().density;
            floatingButton.setVisibility(VISIBLE);
        }

        loadProgress.setVisibility(GONE);
        errorTipView.setVisibility(GONE);
        // Re-arms the load-more trigger in onScrolled for the next page, unless the last page was
        // empty.
        scrollListener.loadingMore = newsItemsFromService.size() == 0 && !refresh;
        newsItems.addAll(newsItemsFromService);
        adAwareAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        Log.d("NewsContentView", "xxxxxx   onLoadDataSuccess: ");
    }

    /**
     * With loading true and nothing loaded yet, the error tip is shown. With loading false, the
     * page counter undoes the increment from onScrolled, the footer is hidden and a failure toast
     * appears. In both cases the spinners stop and load-more is re-armed.
     */
    @Override
    public void onLoadingChanged(boolean loading) {
        Log.d("NewsContentView", "xxxxxx   onLoadDataError: ");


        if (loading && newsItems.size() == 0) {

            errorTipView.setVisibility(VISIBLE);
        }

        if (!loading) {
            if (pageNumber > 1) {
                pageNumber--;
            }
            adAwareAdapter.setShowFooter(false);
            Toast.makeText(getContext(), R.string.news_page_load_more_news_failed, Toast.LENGTH_SHORT).show();
            verticalScrollOffset -= 64 * getResources().getDisplayMetrics().density;
            floatingButton.setVisibility(VISIBLE);
        }

        swipeRefreshLayout.setRefreshing(false);
        loadProgress.setVisibility(GONE);
        scrollListener.loadingMore = false;
    }

    @Override
    public void onNativeAdLoaded(FacebookNativeAdBean facebookNativeAdBean) {
        adAwareAdapter.addAd(facebookNativeAdBean);
        hasNativeAd = true;
    }

    @Override
    public void onRefresh() {
        Log.d("NewsContentView", "onRefresh: currentPosition--->" + currentPosition);
        pageNumber = 1;
        // The request id is the channel id with the page number appended: channel id "abc" gives
        // "abc1" here and "abc2" for the next load-more.
        newsLoader.loadNews(context, newsLoader.getChannelIdAt(currentPosition) + pageNumber, true, this, this);
    }

    /**
     * channelId is cached here. onScrolled skips load-more and the top button until it is
     * non-empty, and compares it with the selected position before updating the head.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        this.channelId = newsLoader.getChannelIdAt(currentPosition);
    }

    public void setOnHeadViewScrolledListener(NewsPageListener listener) {
        this.headScrollListener = listener;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Starts true, so no load-more fires before the first load reports back. It is set when a
         * page is requested and cleared by the load callbacks, which keeps it to one request at a
         * time.
         */
        private boolean loadingMore = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);


            if (!loadingMore && newsItems.size() > 0 && !TextUtils.isEmpty(channelId)) {
                int lastVisibleItem = positionHelper.getLastVisibleItemPosition();
                int totalItemCount = adAwareAdapter.getItemCount();


                Log.d("NewsContentView", "onScrolled: lastVisibleItem:---->" + lastVisibleItem);
                Log.d("NewsContentView", "onScrolled: totalItemCount:---->" + totalItemCount);

                // Fires near the end only while scrolling down: with getItemCount 20, it triggers
                // once position 18 or later is the last visible item.
                if (lastVisibleItem >= totalItemCount - 2
                        && dy > 0) {
                    adAwareAdapter.setShowFooter(true);
                    pageNumber++;
                    Log.d("NewsContentView", "onScrolled: ---->" + newsLoader.getChannelIdAt(currentPosition) + pageNumber);
                    newsLoader.loadNews(context, newsLoader.getChannelIdAt(currentPosition) + pageNumber, false, NewsContentView.this, NewsContentView.this);
                    loadingMore = true;
                }

            }

            // Head view alpha follows the scrolled distance, clamped to 0..255
            verticalScrollOffset += dy;
            // E.g. an offset of 131px with a range of 262px gives 127; after a 64dp pull-back the
            // offset can go negative, giving negative values until clamped.
            headAlpha = (int) ((verticalScrollOffset / alphaScrollRange) * 255);

            Log.d("NewsContentView", "onScrollChanged: vertical--->" + verticalScrollOffset);
            Log.d("NewsContentView", "onScrollChanged: alpha--->" + headAlpha);
            Log.d("NewsContentView", "onScrollChanged: vertical initView: recyclerView --->" + NewsContentView.this.recyclerView.getScrollY());

            if (headAlpha >= 255) {
                headAlpha = 255;
            }

            if (headAlpha <= 0) {
                headAlpha = 0;
            }

            // Only the view whose channel sits at the currently selected position drives the
            // shared head.
            if (getCurrentPosition() == newsLoader.getPositionOfChannel(channelId)) {
                headScrollListener.onHeadViewScrolled(headAlpha);
            }

            if (newsItems.size() > 0 && !TextUtils.isEmpty(channelId)) {
                int firstVisibleItem = positionHelper.getFirstVisibleItemPosition();
                Log.d("NewsContentView", "onScrolled: firstVisibleItem--->" + firstVisibleItem);
                // The scroll-to-top button shows once the first visible item is at position 3 or
                // later.
                floatingButton.setVisibility(firstVisibleItem < 3 ? GONE : VISIBLE);
            }


        }


    }

}
