/*
 * Shows a paged list of wallpapers for one tag, loaded by GET with a page counter, with
 * pull-to-refresh, retry and loading more on scroll. The tag comes from the "categories" argument.
 * onCreateView wraps WallpaperRecyclerAdapter in a LoadMoreAdapter, attaches
 * WallpaperScrollListener and sets the URL fields to wallpaperUrlBase. onResume or onPageVisible
 * loads page 1 while the list is empty, and the scroll listener asks for the next page when the
 * user scrolls down past the last row. loadWallpapers builds each URL through buildUrl, which
 * moves the shared page counter; its response handler adds parsed wallpapers, caches the list
 * through WallpaperDao and clears the isLoading latch.
 */
package com.zenrinor.launcher.theme.detail;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.customview.refreshview.SwipeRefreshGlobalLayout;
import com.zenrinor.launcher.theme.ad.FacebookNativeAdListener;
import com.zenrinor.launcher.theme.adapter.LoadMoreAdapter;
import com.zenrinor.launcher.theme.adapter.WallpaperRecyclerAdapter;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.dao.WallpaperDao;
import com.zenrinor.launcher.util.LastVisibleItemTracker;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallpaperOnlineFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshGlobalLayout.OnRefreshListener, FacebookNativeAdListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private WallpaperRecyclerAdapter wallpaperAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    private ProgressBar progressBar;
    private RelativeLayout retryArea;
    private Button retryButton;
    private SwipeRefreshGlobalLayout swipeRefreshLayout;
    private WallpaperDao wallpaperStore;
    private String category;
    /**
     * Handed to WallpaperRecyclerAdapter in onCreateView and changed in place by responses before
     * the adapters are notified.
     */
    private List<WallpaperBean> wallpapers = new ArrayList<>();
    private WallpaperScrollListener scrollListener;
    private LastVisibleItemTracker positionHelper;
    /**
     * Base URL for refresh and retry; onCreateView sets it to wallpaperUrlBase.
     */
    private String retryUrl;
    /**
     * Base URL for the first load and for scroll loads. An empty value stops both scroll loads
     * and, in the response handler, switches the footer to no more.
     */
    private String currentUrl;
    private String initialUrl;
    /**
     * buildUrl appends the tag, language, page size and page number to this.
     */
    private static String wallpaperUrlBase = "http://theme.homescreen.example/v1/wallpapers/tags/";
    /**
     * Last page number requested. buildUrl sets it to 1 on refresh and adds one for each next
     * page, at the time the URL is built, before any response.
     */
    private int page = 1;


    /**
     * Starts with isLoading true, so scrolling requests nothing until onResume or a successful
     * non-empty page clears it.
     */
    public class WallpaperScrollListener extends RecyclerView.OnScrollListener {
        private boolean isLoading = true;


        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Needs no pending load, at least one wallpaper and a non-empty currentUrl.
            if (!isLoading && wallpapers.size() > 0 && !TextUtils.isEmpty(currentUrl)) {
                // The bottom counts as reached when the last visible position is at or past the
                // last wallpaper row, e.g. position 19 or later with 20 wallpapers.
                if (positionHelper.getLastVisibleItemPosition() >= wallpaperAdapter.getItemCount() - 1) {
                    if (dy > 0) {
                        loadMoreAdapter.setLoadingMore(true);
                        loadWallpapers(currentUrl, false);
                        // Set right after the request is queued, so further scroll events send no
                        // duplicate request.
                        isLoading = true;
                    }
                }
            }
        }
    }

    /**
     * The tag is stored under "categories", which onCreate reads back as the category.
     */
    public static WallpaperOnlineFragment newInstance(String tag) {
        WallpaperOnlineFragment f = new WallpaperOnlineFragment();
        Bundle args = new Bundle();
        args.putString("categories", tag);
        f.setArguments(args);
        return f;
    }

    /**
     * cleanAndLoad true resets to page 1 and replaces the list on a non-empty answer; false asks
     * for the next page and appends it.
     */
    private void loadWallpapers(String url, final boolean cleanAndLoad) {
        this.isMenuVisible();
        Log.d("WallpaperOnlineFragment", "loadData: " + url);
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                List<WallpaperBean> wallpaperBeans = new ArrayList<>();
                try {
                    JSONArray jWallpapers = response.getJSONArray("data");
                    int size = jWallpapers.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject jWallpaper = jWallpapers.getJSONObject(i);
                        WallpaperBean wallpaperBean = WallpaperDao.parseWallpaper(getContext(), jWallpaper);
                        // Entries that parseWallpaper returns as null are skipped. An exception
                        // ends parsing, but earlier entries are kept.
                        if (wallpaperBean != null) {
                            wallpaperBeans.add(wallpaperBean);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (wallpaperBeans.size() > 0) {
                    if (cleanAndLoad) {
                        wallpapers.clear();
                    }
                    wallpapers.addAll(wallpaperBeans);
                    progressBar.setVisibility(View.GONE);
                    retryArea.setVisibility(View.GONE);
                    // The whole list so far is cached under the tag, not just the new page.
                    wallpaperStore.cacheWallpapers(category, wallpapers);
                    swipeRefreshLayout.setRefreshing(false);
                    scrollListener.isLoading = false;
                    loadMoreAdapter.notifyDataSetChanged();
                } else if (cleanAndLoad) {
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    // An empty next page ends paging: isLoading stays set, so scrolling sends
                    // nothing more until onResume clears it. Any exception from showing the toast
                    // is swallowed.
                    loadMoreAdapter.setLoadingMore(false);
                    loadMoreAdapter.notifyDataSetChanged();
                    try {
                        Toast.makeText(getContext(), R.string.wallpaper_nomore_wallpapers, Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                    }
                }
                // The footer switches to no more only when currentUrl is empty.
                if (TextUtils.isEmpty(currentUrl)) {
                    loadMoreAdapter.showNoMore();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // isLoading is not cleared here, so after a failed next page the scroll listener
                // stays idle until onResume. Retry and refresh start again from page 1.
                swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                retryArea.setVisibility(View.VISIBLE);
                Log.e("WallpaperOnlineFragment", "fail get wallpapers:" + volleyError.getMessage());
            }
        };
        if (url != null) {
            // Example: tag "nature" on an English device with refresh true gives wallpaperUrlBase
            // + "nature?language=en&pageSize=20&page=1".
            String targetUrl = buildUrl(url, cleanAndLoad);
            Log.d("WallpaperOnlineFragment", "loadData: " + targetUrl);
            wallpaperStore.addRequest(Request.Method.GET, null, getActivity().getClass().getSimpleName(), targetUrl, responseListener, errorListener);
        }
    }

    /**
     * Changes page as a side effect, so each call stands for one request.
     */
    private String buildUrl(String url, boolean refresh) {
        if (refresh) {
            page = 1;
        } else {
            page++;
        }
        return url + category + "?language=" + getResources().getConfiguration().locale.getLanguage() + "&pageSize=20&page=" + page;
    }

    @Override
    public void onRefresh() {
        // Reloads page 1 from retryUrl and replaces the list on a non-empty answer.
        loadWallpapers(retryUrl, true);
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry_button:
                // Retry also starts over at page 1 and hides the retry area while the request
                // runs.
                loadWallpapers(retryUrl, true);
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
        getArguments().getInt("position", -1);

        // Tag from newInstance. It is null if the argument is absent.
        category = getArguments().getString("categories");

        wallpaperStore = WallpaperDao.getInstance(getContext());
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wallpaper_online_fragment, null);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) root.findViewById(R.id.load_progress);
        retryArea = (RelativeLayout) root.findViewById(R.id.retry_area);
        retryButton = (Button) retryArea.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);
        wallpaperAdapter = new WallpaperRecyclerAdapter(this, category, wallpapers);
        positionHelper = LastVisibleItemTracker.attach(recyclerView);
        loadMoreAdapter = new LoadMoreAdapter(wallpaperAdapter);
        recyclerView.setAdapter(loadMoreAdapter);
        scrollListener = new WallpaperScrollListener();
        recyclerView.addOnScrollListener(scrollListener);

        swipeRefreshLayout = (SwipeRefreshGlobalLayout) root.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // All three URL fields start at the same base.
        retryUrl = wallpaperUrlBase;
        initialUrl = wallpaperUrlBase;
        currentUrl = wallpaperUrlBase;

        return root;
    }

    @Override
    public void onNativeAdLoaded(FacebookNativeAdBean facebookNativeAdBean) {
        // The ad is handed to the load-more adapter.
        loadMoreAdapter.setNativeAd(facebookNativeAdBean);
    }


    @Override
    public void onResume() {
        super.onResume();
        // With an empty list the latch is cleared and page 1 is loaded. Scrolling still sends
        // nothing until wallpapers arrive, because the listener needs a non-empty list.
        if (wallpapers.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            scrollListener.isLoading = false;
            loadWallpapers(currentUrl, true);

        } else {
            loadMoreAdapter.notifyDataSetChanged();
            // Clearing the latch on resume lets scrolling load further pages again after an empty
            // or failed next page.
            scrollListener.isLoading = false;
            progressBar.setVisibility(View.GONE);
        }

    }

    /** The pager shows this tab (WallpaperOnlineActivity): the first page loads while the list is empty, else the list is redrawn. */
    public void onPageVisible() {
        // Either this or onResume may start page 1 while the list is empty; both reset the page
        // counter to 1.
        if (wallpapers.size() == 0) {
            loadWallpapers(currentUrl, true);
        } else {
            loadMoreAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            // Logs a tab event when the page becomes visible. If category is null, the first tab
            // name is used.
            AnalyticsTracker.trackEvent("wallpaper_online_list_page_tab_" + (category == null ? WallpaperDao.tabNames[0] : category));
        }


    }
}
