/*
 * Shows a paged, pull-to-refresh list of icon packs fetched as JSON through IconPackDao, in a
 * RecyclerView whose IconPackAdapter is wrapped by a LoadMoreAdapter that adds the loading and "no
 * more" footer and can carry a native ad. onResume requests the first page when the list is empty.
 * The scroll listener requests the next page when the last item shows while scrolling down.
 * Swipe-to-refresh reloads from index 0. Each response is parsed into beans whose favorite flag is
 * read from the store, added to the iconPacks list that the adapter renders, and cached under the
 * category key. The listener's loading flag and total count are shared state, written by the
 * response callbacks and read on every scroll; onCreateView must run before any load, because the
 * callbacks use the views and the listener it creates.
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

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.customview.refreshview.SwipeRefreshGlobalLayout;
import com.zenrinor.launcher.theme.ad.FacebookNativeAdListener;
import com.zenrinor.launcher.theme.adapter.IconPackAdapter;
import com.zenrinor.launcher.theme.adapter.LoadMoreAdapter;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.theme.dao.IconPackDao;
import com.zenrinor.launcher.util.LastVisibleItemTracker;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Theme store page listing the online icon packs.
 */
public class IconPackOnlineFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshGlobalLayout.OnRefreshListener, FacebookNativeAdListener {
    private ProgressBar progressBar;
    private LinearLayoutManager layoutManager;

    private IconPackAdapter iconPackAdapter;
    private LoadMoreAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Backing list handed to IconPackAdapter; it is a fragment field, so it outlives a recreated
     * view and lets onResume skip refetching.
     */
    private List<IconPackBean> iconPacks = new ArrayList<>();
    private IconPackDao iconPackStore;
    /**
     * Key passed to the adapter and used as the cache key when the accumulated list is stored.
     */
    private String category = "iconPack";

    private final String url = "http://api.themeservice.example:3002/iconpacks/";
    private LoadMoreScrollListener scrollListener;
    private RelativeLayout retryArea;
    private SwipeRefreshGlobalLayout refreshLayout;
    private Button retryButton;
    /**
     * Supplies the last visible adapter position, which the scroll listener compares with the
     * inner adapter's count to detect the end of the list.
     */
    private LastVisibleItemTracker positionHelper;
    private boolean nativeAdLoaded;

    public IconPackOnlineFragment() {

    }

    /**
     * Reads the "data" array and "total" and builds one bean per entry. It writes total into
     * scrollListener, so the listener must already exist. A missing required key throws
     * JSONException and drops the whole page; the caller then shows the retry area. Thumbnail URLs
     * without "original.jpg" pass through unchanged.
     */
    private ArrayList<IconPackBean> parseIconPacks(JSONObject data) throws JSONException {
        JSONArray iconPackJsonArray = data.getJSONArray("data");
        Log.d("iconPacks:", iconPackJsonArray.toString());
        scrollListener.total = data.getInt("total");
        int length = iconPackJsonArray.length();
        ArrayList<IconPackBean> parsed = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            IconPackBean iconPack = new IconPackBean();
            JSONObject jobj = iconPackJsonArray.getJSONObject(i);
            iconPack.title = jobj.getString("title");
            iconPack.pkgName = jobj.getString("pname");
            iconPack.author = jobj.getString("author");
            iconPack.summary = jobj.getString("summary");
            iconPack.logo = jobj.getString("logo");
            iconPack.img = jobj.getString("timg");
            iconPack.gpUrl = jobj.getString("gpurl");
            iconPack.zipUrl = jobj.getString("zipurl");
            iconPack.downloadNum = jobj.getString("dcount");
            JSONArray thumbJsonArray = jobj.getJSONArray("dimg");
            ArrayList<String> thumbs = new ArrayList<>();
            for (int j = 0; j < thumbJsonArray.length(); j++) {
                // ask for the scaled-down image instead of the original
                thumbs.add(thumbJsonArray.getString(j).replace("original.jpg", "360x640x100x0x0x1.jpg"));

            }
            iconPack.thumbnails = thumbs;
            // The favorite flag comes from the local store, not the server, so it reflects the
            // user's choice at parse time.
            iconPack.isFavorite = iconPackStore.isFavorite(iconPack.pkgName);
            parsed.add(iconPack);
        }
        return parsed;
    }

    /**
     * With refresh true, the request starts at index 0 and the list is cleared before the new page
     * is added; with false, it starts at the inner adapter's count and appends. Example: with 30
     * items shown and a total of 75, the next request asks for 30 items from index 30. After the
     * third page, 75 >= 75 shows the "no more" footer.
     */
    private void loadIconPacks(final boolean refresh) {
        Response.Listener listener = new Response.Listener() {
            public void handleResponse(JSONObject response) {
                try {
                    ArrayList<IconPackBean> newIconPacks = parseIconPacks(response);
                    progressBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    // Cleared before the emptiness check so that an empty page still lets a later
                    // scroll request again.
                    scrollListener.loading = false;
                    if (newIconPacks.size() > 0) {
                        if (refresh) {
                            // The list is cleared only once a non-empty page has arrived, so a
                            // refresh that fails or returns nothing keeps the old items on screen.
                            iconPacks.clear();
                        }
                        progressBar.setVisibility(View.GONE);
                        retryArea.setVisibility(View.GONE);
                        iconPacks.addAll(newIconPacks);
                        // The whole accumulated list is cached, not just the page that arrived.
                        iconPackStore.cacheIconPacks(category, iconPacks);
                        iconPackAdapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                        scrollListener.loading = false;
                        adapter.notifyDataSetChanged();
                        if (iconPacks.size() >= scrollListener.total) {
                            adapter.showNoMore();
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

            // Volley hands over an Object, and the cast assumes the store delivers a JSONObject; a
            // different type would throw here, outside handleResponse's try.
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
                // Drops the load-more footer so that a later scroll can try again.
                adapter.setLoadingMore(false);
                Log.e("ThemeOnlineFragment", "fail get iconPacks:" + error.getMessage());
            }
        };
        JSONObject json = buildParams(refresh);
        iconPackStore.requestJson(url, json, listener, errorListener);
    }

    /**
     * Example: for an en_US locale, language is "en". pageNum is fixed at 30, and startIndex is
     * either 0 or the inner adapter's current count.
     */
    private JSONObject buildParams(boolean isInit) {
        HashMap<String, Object> urlParams = new HashMap<>();
        urlParams.put("language", getResources().getConfiguration().locale.getLanguage());
        urlParams.put("startIndex", isInit ? 0 : iconPackAdapter.getItemCount());
        urlParams.put("pageNum", 30);
        return new JSONObject(urlParams);
    }

    @Override
    public void onRefresh() {
        loadIconPacks(true);
    }

    public void scrollToPosition(int pos) {
        recyclerView.scrollToPosition(pos);
    }

    /**
     * Retry uses append mode, so it continues from the current count instead of restarting, and it
     * shows the spinner until the callbacks hide it.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry_button:
                loadIconPacks(false);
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
        // The store is obtained before any view exists; all loads and favorite lookups go through
        // it.
        iconPackStore = IconPackDao.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.icon_pack_online_fragment, null);

        // 加载进度条
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) v.findViewById(R.id.load_progress);
        // 加载失败布局
        retryArea = (RelativeLayout) v.findViewById(R.id.retry_area);
        retryButton = (Button) retryArea.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        iconPackAdapter = new IconPackAdapter(this, category, iconPacks);
        positionHelper = LastVisibleItemTracker.attach(recyclerView);
        // The wrapper adds footer and ad rows around the icon pack rows, so paging decisions use
        // the inner adapter's count rather than the wrapper's.
        adapter = new LoadMoreAdapter(iconPackAdapter);
        recyclerView.setAdapter(adapter);
        scrollListener = new LoadMoreScrollListener();
        recyclerView.addOnScrollListener(scrollListener);

        refreshLayout = (SwipeRefreshGlobalLayout) v.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        return v;
    }

    @Override
    public void onNativeAdLoaded(FacebookNativeAdBean nativeAdBean) {
        adapter.setNativeAd(nativeAdBean);
        this.nativeAdLoaded = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty list triggers the first page. Otherwise the favorite flags are re-read from the
        // store and the list is redrawn without a network call.
        if (iconPacks.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            loadIconPacks(false);
            // The listener starts with loading true; clearing it here lets a scroll trigger paging
            // even before the first response returns.
            scrollListener.loading = false;
        } else {
            for (IconPackBean iconPack : iconPacks) {
                iconPack.isFavorite = iconPackStore.isFavorite(iconPack.pkgName);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }


    /**
     * Starts with loading true, so no scroll-triggered request fires until a response or onResume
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
            // Example: with total 75, 60 items loaded, the last visible position at 59, an inner
            // count of 60 and dy > 0, it requests the next page. A total of 0, which means no
            // response yet, skips the "no more" branch.
            if (!loading && iconPacks.size() > 0) {
                if (scrollListener.total > 0 && scrollListener.total <= iconPacks.size()) {
                    adapter.showNoMore();
                } else if (positionHelper.getLastVisibleItemPosition() >= iconPackAdapter.getItemCount() - 1 && dy > 0) {
                    adapter.setLoadingMore(true);
                    loadIconPacks(false);
                    // Set after the request is issued so that the following scroll events wait for
                    // its callback.
                    loading = true;
                }
            }
        }
    }
}
