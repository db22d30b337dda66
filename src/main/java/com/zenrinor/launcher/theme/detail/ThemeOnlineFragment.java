/*
 * Shows one category of online themes as a paged list loaded by POST, with pull-to-refresh, a
 * retry button and loading more on scroll. onCreate picks the category, onCreateView wraps
 * ThemeAdapter in a LoadMoreAdapter and attaches ThemeScrollListener, and onResume starts the
 * first page while the list is empty. Every load goes through loadThemes(boolean). Its response
 * handler parses the page, adds it to the shared themes list (cleared first on refresh), caches
 * the list through ThemeDao and clears the scroll listener's isLoading latch. The scroll listener
 * then asks for the next page when the user scrolls down past the last theme, until the server's
 * total is reached.
 */
package com.zenrinor.launcher.theme.detail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.customview.refreshview.SwipeRefreshGlobalLayout;
import com.zenrinor.launcher.theme.ad.FacebookNativeAdListener;
import com.zenrinor.launcher.theme.adapter.LoadMoreAdapter;
import com.zenrinor.launcher.theme.adapter.ThemeAdapter;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.bean.ThemeBean;
import com.zenrinor.launcher.theme.dao.ThemeDao;
import com.zenrinor.launcher.util.LastVisibleItemTracker;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeOnlineFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshGlobalLayout.OnRefreshListener, FacebookNativeAdListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ThemeAdapter themeAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    private ProgressBar progressBar;
    private RelativeLayout retryArea;
    private Button retryButton;
    private SwipeRefreshGlobalLayout swipeRefreshLayout;
    /**
     * Set in onCreate and used to send requests, cache the loaded list and look up favorite state.
     */
    private ThemeDao themeStore;
    private String category;
    /**
     * Handed to ThemeAdapter in onCreateView. Responses change this list in place and then notify
     * the adapters.
     */
    private List<ThemeBean> themes = new ArrayList<>();
    private ThemeScrollListener scrollListener;
    /**
     * Set once onNativeAdLoaded has passed an ad to the load-more adapter.
     */
    private boolean adLoaded;
    /**
     * True from the first request in onResume until its response or error arrives. The public
     * loadThemes() does nothing while it is set.
     */
    private boolean firstPageLoading;
    private LastVisibleItemTracker positionHelper;
    /**
     * buildUrl looks up the endpoint for the current category here.
     */
    public static HashMap<String, String> categoryUrls = new HashMap<>(); // categories -> url
    static {
        categoryUrls.put("latest", "http://api.homescreen.example:3001/v2/themes/recently/a");
        categoryUrls.put("hot", "http://api.homescreen.example:3001/v2/themes/alltime/a");
    }
    /**
     * Decides when to fetch the next page. It shares totalCount and isLoading with the response
     * handlers in loadThemes.
     */
    public class ThemeScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Starts true, so scrolling requests nothing until onResume or a response clears it.
         */
        private boolean isLoading = true;
        /**
         * Server total for the category, written by parseThemes from each response's "total"
         * field. While it is 0 the no-more check is skipped.
         */
        private int totalCount = 0;


        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // isLoading is cleared only by onResume or by a response. Until then, scrolling sends
            // no further page requests.
            if (!isLoading && themes.size() > 0) {
                // Example: with total 45 and 30 themes held, scrolling to the bottom requests
                // more. Once 45 are held, the footer shows no more and no request is sent.
                if (scrollListener.totalCount > 0 && scrollListener.totalCount <= themes.size()) {
                    loadMoreAdapter.showNoMore();
                } else if (positionHelper.getLastVisibleItemPosition() >= themeAdapter.getItemCount() - 1) {
                    // Only downward scrolls trigger a load, so passes with dy 0 and upward scrolls
                    // at the bottom send nothing.
                    if (dy > 0) {
                        loadMoreAdapter.setLoadingMore(true);
                        loadThemes(false);
                        // Set right after the request is queued and kept until a response or error
                        // handler clears it, so further scroll events send no duplicate request.
                        isLoading = true;
                    }
                }
            }
        }
    }

    /**
     * position is turned into a category from ThemeDao.tags in onCreate.
     */
    public static ThemeOnlineFragment newInstance(int position) {
        ThemeOnlineFragment f = new ThemeOnlineFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    /**
     * Every field is read with getString or getJSONArray, so one theme missing any key throws
     * JSONException and the whole page is rejected. As a side effect it updates
     * scrollListener.totalCount, so it needs onCreateView to have run.
     */
    private ArrayList<ThemeBean> parseThemes(JSONObject resJson) throws JSONException {
        JSONArray jsonArray = resJson.getJSONArray("data");
        // Written before the items are parsed, so the total is updated even when a later item
        // fails.
        scrollListener.totalCount = resJson.getInt("total");
        int count = jsonArray.length();
        ArrayList<ThemeBean> _themes = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ThemeBean theme = new ThemeBean();
            JSONObject jThemeBean = jsonArray.getJSONObject(i);
            theme.title = jThemeBean.getString("title");
            theme.themeCover = jThemeBean.getString("promoteImg");
            theme.pkgName = jThemeBean.getString("pname");
            theme.author = jThemeBean.getString("author");
            theme.summary = jThemeBean.getString("summary");
            theme.logo = jThemeBean.getString("logo");
            theme.img = jThemeBean.getString("timg");
            theme.gpUrl = jThemeBean.getString("gpurl");
            theme.zipUrl = jThemeBean.getString("zipurl");
            theme.downloadNum = jThemeBean.getString("dcount");
            JSONArray thumbnailJson = jThemeBean.getJSONArray("dimg");
            theme.tag = jThemeBean.getString("tag");
            ArrayList<String> thumbnails = new ArrayList<>();
            for (int j = 0; j < thumbnailJson.length(); j++) {
                // request a scaled preview instead of the original image
                thumbnails.add(thumbnailJson.getString(j).replace("original.jpg", "360x640x100x0x0x1.jpg"));
            }
            theme.thumbnails = thumbnails;
            // Favorite state is taken now; onResume reads it again for themes already held.
            theme.isFavorite = themeStore.isFavorite(theme.pkgName);
            _themes.add(theme);
        }
        return _themes;
    }

    /**
     * cleanAndLoad true asks for index 0 and replaces the list on a non-empty answer. false asks
     * for the page that starts at the adapter's current count and appends it.
     */
    private void loadThemes(final boolean cleanAndLoad) {
        this.isMenuVisible();
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                // Cleared on every response, so the public loadThemes() works again.
                firstPageLoading = false;
                try {
                    Log.d("ThemeOnlineFragment", "onResponse: " + jsonObject.toString());
                    ArrayList<ThemeBean> _themes = parseThemes(jsonObject);
                    // An empty page leaves the list as it was.
                    if (_themes.size() > 0) {
                        if (cleanAndLoad) {
                            themes.clear();
                        }
                        progressBar.setVisibility(View.GONE);
                        retryArea.setVisibility(View.GONE);
                        themes.addAll(_themes);
                        // The whole list so far is cached, not just the new page.
                        themeStore.cacheThemes(category, themes);
                        themeAdapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                        scrollListener.isLoading = false;
                        loadMoreAdapter.notifyDataSetChanged();
                        // Example: total 45 with 50 themes held shows no more at once. When the
                        // count equals the total, the scroll listener's own check shows it on the
                        // next scroll.
                        if (themes.size() > scrollListener.totalCount) {
                            loadMoreAdapter.showNoMore();
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        // An empty page is taken as the end of the list.
                        loadMoreAdapter.showNoMore();
                        scrollListener.isLoading = false;
                    }
                } catch (JSONException e) {
                    // On a parse failure the list is kept and the retry area is offered.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    retryArea.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    loadMoreAdapter.setLoadingMore(false);
                    scrollListener.isLoading = false;
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The footer spinner stops and isLoading is cleared. The start index comes from
                // the unchanged adapter count, so the next downward scroll at the bottom asks for
                // the same page again.
                firstPageLoading = false;
                progressBar.setVisibility(View.GONE);
                retryArea.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                scrollListener.isLoading = false;
                loadMoreAdapter.setLoadingMore(false);
                Log.e("ThemeOnlineFragment", "fail get themes:" + volleyError.getMessage());
            }
        };
        // Both use the same adapter count. With 30 themes, the URL ends in ?startIndex=30, and the
        // body carries startIndex 30, pageNum 30 and the device language.
        JSONObject params = buildParams(cleanAndLoad);
        String url = buildUrl(cleanAndLoad);
        themeStore.requestThemeJson(Request.Method.POST, getActivity().getClass().getSimpleName(), url, params, responseListener, errorListener);
    }

    /** The next page (ThemeOnlineActivity calls this). */
    public void loadThemes() {
        // Skipped while the first page is pending, so an outside call can't queue a second request
        // built from the still-empty adapter.
        if (!firstPageLoading) {
            loadThemes(false);
        }
    }

    /**
     * refresh true returns the bare category URL. Otherwise the adapter count is appended as the
     * startIndex query.
     */
    private String buildUrl(boolean refresh) {
        String url = categoryUrls.get(category);
        if (!refresh) {
            url += "?startIndex=" + themeAdapter.getItemCount();
        }
        return url;

    }

    private JSONObject buildParams(boolean refresh){
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("language", getResources().getConfiguration().locale.getLanguage());
        hashMap.put("startIndex", refresh ? 0 : themeAdapter.getItemCount());
        // Page size asked of the server. The scroll listener compares totalCount with the list
        // size, not with this value.
        hashMap.put("pageNum", 30);
        JSONObject params = new JSONObject(hashMap);
        Log.d("ThemeOnlineFragment", "getUrlParams: " + hashMap);
        return params;
    }

    @Override
    public void onRefresh() {
        // Reloads from index 0. The old list stays on screen until a non-empty page replaces it.
        loadThemes(true);
    }

    public void checkAdLoaded() {
        if (!this.adLoaded) {
        }
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry_button:
                // Retry appends from the current count, so after a failed next page it asks for
                // that same page again.
                loadThemes(false);
                progressBar.setVisibility(View.VISIBLE);
                retryArea.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 means the arguments carry no position, and the string "category" argument is used
        // instead.
        int position = getArguments().getInt("position", -1);
        String _category = null;
        if (position != -1) {
            // A position past the end of ThemeDao.tags falls back to the first tag.
            _category = position < ThemeDao.tags.length ? ThemeDao.tags[position] : ThemeDao.tags[0];
        } else {
            _category = getArguments().getString("category", null);
            if (_category == null) {
                _category = "latest";
            }
        }
        category = _category;
        themeStore = ThemeDao.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the container argument is not used.
        View root = inflater.inflate(R.layout.theme_online_fragment, null);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) root.findViewById(R.id.load_progress);
        retryArea = (RelativeLayout) root.findViewById(R.id.retry_area);
        retryButton = (Button) retryArea.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        themeAdapter = new ThemeAdapter(this, category, themes);
        positionHelper = LastVisibleItemTracker.attach(recyclerView);
        // The wrapper holds the loading-more, no-more and native-ad states and is the adapter set
        // on the RecyclerView.
        loadMoreAdapter = new LoadMoreAdapter(themeAdapter);
        recyclerView.setAdapter(loadMoreAdapter);
        // parseThemes, the response handlers and onResume all use scrollListener, so they depend
        // on this running first.
        scrollListener = new ThemeScrollListener();
        recyclerView.addOnScrollListener(scrollListener);

        swipeRefreshLayout = (SwipeRefreshGlobalLayout) root.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        return root;
    }

    @Override
    public void onNativeAdLoaded(FacebookNativeAdBean facebookNativeAdBean) {
        loadMoreAdapter.setNativeAd(facebookNativeAdBean);
        adLoaded = true;
    }


    @Override
    public void onResume() {
        super.onResume();
        // With an empty list the first page is loaded unless one is already pending.
        if (themes.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            if (!firstPageLoading) {
                firstPageLoading = true;
                loadThemes(false);
            }
            // Clearing the latch here doesn't allow a second request while the first is pending,
            // because the scroll listener also needs a non-empty list.
            scrollListener.isLoading = false;
        } else {
            // Favorite flags are read again from ThemeDao on each resume before the adapters
            // redraw.
            for (ThemeBean theme : themes) {
                theme.isFavorite = themeStore.isFavorite(theme.pkgName);
            }
            progressBar.setVisibility(View.GONE);
            loadMoreAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
            super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            // Logs a tab event when the page becomes visible. If category is still null, the first
            // tag name is used.
            AnalyticsTracker.trackEvent("theme_online_list_page_tab_" + (category == null ? ThemeDao.tags[0] : category));
        }


    }
}
