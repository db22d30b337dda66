/*
 * Shows a paged list of themes for one tag. The themes are fetched with POST requests through
 * ThemeDao into a themes list that ThemeAdapter renders, wrapped by a LoadMoreAdapter for footer
 * and ad rows. The tag comes from the arguments, defaulting to "latest", and newInstance also
 * records a URL for it in the static tagUrls map. As in the icon pack list, the scroll listener's
 * loading flag and total count control paging: responses either replace or extend the list, cache
 * it under the tag, and show the "no more" footer once the total is reached. An empty page leaves
 * the list alone and shows a toast when appending.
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
import android.widget.Toast;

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

/**
 * Lists the online themes of one category.
 */
public class ThemeListFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshGlobalLayout.OnRefreshListener, FacebookNativeAdListener {
    /**
     * Endpoint used when tagUrls has no entry for the tag.
     */
    private static String baseUrl = "http://api.themeservice.example:3001/themes";

    /**
     * Static map from tag to endpoint, filled by newInstance; it is shared by all instances and
     * never cleared in this class.
     */
    public static java.util.HashMap<String, String> tagUrls = new HashMap<>();

    private ProgressBar progressBar;
    private LinearLayoutManager layoutManager;
    private ThemeAdapter adapter;
    private LoadMoreAdapter wrapperAdapter;

    private List<ThemeBean> themes = new ArrayList<>();
    private ThemeDao themeStore;

    private RecyclerView recyclerView;
    private RelativeLayout retryArea;
    private SwipeRefreshGlobalLayout refreshLayout;
    private Button retryButton;
    private LoadMoreScrollListener scrollListener;
    private LastVisibleItemTracker positionHelper;

    /**
     * Tag that picks the URL, is sent in the request body, names the cache entry and the analytics
     * event.
     */
    private String tag;
    private boolean nativeAdLoaded;

    // 分类的构造函数
    public static ThemeListFragment newInstance(String category) {
        // Besides building the arguments, it registers the tag's URL in the static map before the
        // fragment is shown; onCreate reads the category back from the arguments.
        ThemeListFragment f = new ThemeListFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        tagUrls.put(category, baseUrl);
        f.setArguments(args);
        return f;

    }

    /**
     * Returns null instead of throwing when a key is missing. The caller's size() call then
     * throws, and its generic catch shows the retry area. total is written to the listener before
     * any entry is parsed, so it is updated even when a later entry fails.
     */
    private ArrayList<ThemeBean> parseThemes(JSONObject data) {
        try {
            JSONArray themeJsonArray = data.getJSONArray("data");
            scrollListener.total = data.getInt("total");
            int length = themeJsonArray.length();
            ArrayList<ThemeBean> parsed = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                ThemeBean themeBean = new ThemeBean();
                JSONObject jobj = themeJsonArray.getJSONObject(i);
                themeBean.title = jobj.getString("title");
                themeBean.themeCover = jobj.getString("promoteImg");
                themeBean.pkgName = jobj.getString("pname");
                themeBean.author = jobj.getString("author");
                themeBean.summary = jobj.getString("summary");
                themeBean.logo = jobj.getString("logo");
                // "timg" is the only optional key; without it, img keeps its default.
                if (jobj.has("timg")) {
                    themeBean.img = jobj.getString("timg");
                }
                themeBean.gpUrl = jobj.getString("gpurl");
                themeBean.zipUrl = jobj.getString("zipurl");
                themeBean.downloadNum = jobj.getString("dcount");
                themeBean.tag = jobj.getString("tag");
                JSONArray thumbJsonArray = jobj.getJSONArray("dimg");
                ArrayList<String> thumbs = new ArrayList<>();
                Log.d("ThemeCategoryList", "parseData: " + thumbJsonArray.length());
                for (int j = 0; j < thumbJsonArray.length(); j++) {
                    // ask for the scaled-down image instead of the original
                    thumbs.add(thumbJsonArray.getString(j).replace("original.jpg", "360x640x100x0x0x1.jpg"));

                }
                themeBean.thumbnails = thumbs;
                // The favorite flag comes from the local store at parse time, not from the server.
                themeBean.isFavorite = themeStore.isFavorite(themeBean.pkgName);
                parsed.add(themeBean);
            }
            return parsed;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("ThemeCategoryList", "parseData: " + e);
        }
        return null;


    }

    private void loadThemes(final boolean refresh) {
        isMenuVisible();
        Response.Listener listener = new Response.Listener() {
            public void handleResponse(JSONObject response) {
                try {
                    Log.d("ThemeCategoryList", "onResponse: " + response.toString());
                    ArrayList<ThemeBean> newThemes = parseThemes(response);
                    // A non-empty page replaces or extends the list. An empty one stops the footer
                    // spinner and leaves the themes as they are.
                    if (newThemes.size() > 0) {
                        if (refresh) {
                            themes.clear();
                        }
                        Log.d("ThemeCategoryList", "onResponse: " + newThemes.size());
                        progressBar.setVisibility(View.GONE);
                        retryArea.setVisibility(View.GONE);
                        themes.addAll(newThemes);
                        // Caches the whole accumulated list under the tag, not only the page that
                        // arrived.
                        themeStore.cacheThemes(tag, themes);
                        adapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                        // The empty-page branch below does not clear loading, so after a
                        // scroll-triggered empty page the listener stops requesting more.
                        scrollListener.loading = false;
                        wrapperAdapter.notifyDataSetChanged();
                        // Example: with a total of 45, pages of 30 and then 15 bring the list to
                        // 45, which shows the "no more" footer.
                        if (themes.size() >= scrollListener.total) {
                            wrapperAdapter.showNoMore();
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        wrapperAdapter.setLoadingMore(false);
                        wrapperAdapter.notifyDataSetChanged();
                        // The toast appears only when appending to a non-empty list; an empty
                        // first page or an empty refresh shows nothing.
                        if (!refresh && themes.size() > 0) {
                            Toast.makeText(getContext(), R.string.wallpaper_nomore_wallpapers, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    retryArea.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                    scrollListener.loading = false;
                }
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                retryArea.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
                scrollListener.loading = false;
                wrapperAdapter.setLoadingMore(false);
                wrapperAdapter.notifyDataSetChanged();
                Log.e("ThemeCategoryList", "fail get themes:" + error.getMessage());
            }
        };

        JSONObject json = buildParams(refresh);
        // Posts to the tag's mapped URL when there is one, otherwise to baseUrl; the activity's
        // simple class name is passed to the store with the request.
        themeStore.requestThemeJson(Request.Method.POST, getActivity().getClass().getSimpleName(), tagUrls.containsKey(tag) ? tagUrls.get(tag) : baseUrl, json, listener, errorListener);
    }

    private JSONObject buildParams(boolean isInit) {
        HashMap<String, Object> urlParams = new HashMap<>();
        urlParams.put("language", getResources().getConfiguration().locale.getLanguage());
        // Append mode continues at the inner adapter's current count, so the server returns the
        // next slice.
        urlParams.put("startIndex", isInit ? 0 : adapter.getItemCount());
        // The tag is sent in the body so that the server returns themes for this category.
        urlParams.put("tag", tag);
        urlParams.put("pageNum", 30);
        JSONObject jsonObject = new JSONObject(urlParams);

        Log.d("ThemeCategoryList", "getUrlParams: " + urlParams);
        return jsonObject;
    }

    @Override
    public void onRefresh() {
        loadThemes(true);
    }

    public void scrollToPosition(int pos) {
        recyclerView.scrollToPosition(pos);
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry_button:
                // Retry uses append mode and shows the spinner until one of the callbacks hides
                // it.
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
        String category = getArguments().getString("category", null);
        // A missing category argument falls back to "latest".
        this.tag = category == null ? "latest" : category;
        themeStore = ThemeDao.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.theme_online_fragment, null);

        // 加载进度条
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) v.findViewById(R.id.load_progress);
        // 加载失败布局
        retryArea = (RelativeLayout) v.findViewById(R.id.retry_area);
        retryButton = (Button) retryArea.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ThemeAdapter(this, tag, themes);
        // Tracks the last visible position, which the scroll listener uses to spot the end of the
        // list.
        positionHelper = LastVisibleItemTracker.attach(recyclerView);
        wrapperAdapter = new LoadMoreAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);
        scrollListener = new LoadMoreScrollListener();
        recyclerView.addOnScrollListener(scrollListener);

        refreshLayout = (SwipeRefreshGlobalLayout) v.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        return v;
    }

    @Override
    public void onNativeAdLoaded(FacebookNativeAdBean nativeAdBean) {
        wrapperAdapter.setNativeAd(nativeAdBean);
        this.nativeAdLoaded = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (themes.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            // Append mode on an empty list asks for the first page.
            loadThemes(false);
            // The listener starts with loading true; clearing it here lets scrolling request pages
            // even before the first reply arrives.
            scrollListener.loading = false;
        } else {
            // Refreshes the favorite flags from the store so the existing items redraw correctly
            // without a network call.
            for (ThemeBean theme : themes) {
                theme.isFavorite = themeStore.isFavorite(theme.pkgName);
            }
            progressBar.setVisibility(View.GONE);
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            // Logs an event each time this tab becomes visible; with no tag yet, the first of
            // ThemeDao.tags is used in the name.
            AnalyticsTracker.logEvent("theme_online_list_page_tab_" + (tag == null ? ThemeDao.tags[0] : tag));
        }
    }


    /**
     * Starts with loading true, so no page is requested by scrolling until a response or onResume
     * clears the flag.
     */
    public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        private boolean loading = true;
        private int total = 0;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Example: with total 90, 60 themes loaded, the last visible position at 59, an inner
            // count of 60 and dy > 0, it requests a page from index 60. A total of 0 skips the "no
            // more" check.
            if (!loading && themes.size() > 0) {
                if (scrollListener.total > 0 && scrollListener.total <= themes.size()) {
                    wrapperAdapter.showNoMore();
                } else if (positionHelper.getLastVisibleItemPosition() >= adapter.getItemCount() - 1 && dy > 0) {
                    wrapperAdapter.setLoadingMore(true);
                    loadThemes(false);
                    // Set after the request is issued so that later scroll events wait for its
                    // callback to clear it.
                    loading = true;
                }
            }
        }
    }
}
