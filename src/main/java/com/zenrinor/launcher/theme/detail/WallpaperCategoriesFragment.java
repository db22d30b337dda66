/*
 * Shows the list of wallpaper tag categories fetched by one GET request, with pull-to-refresh and
 * a retry button. onCreate picks the tab name from WallpaperDao.tabNames. onCreateView wraps
 * CategoryRecyclerAdapter in a LoadMoreAdapter and builds the request URL from categoryUrls plus
 * the device language, and onResume loads while the list is empty. Each call to loadCategories in
 * this class passes cleanAndLoad true, so a non-empty response replaces the categories rather than
 * extending them. No scroll listener is attached, so no further pages are requested.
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

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.customview.refreshview.SwipeRefreshGlobalLayout;
import com.zenrinor.launcher.theme.adapter.CategoryRecyclerAdapter;
import com.zenrinor.launcher.theme.adapter.LoadMoreAdapter;
import com.zenrinor.launcher.theme.bean.WallpaperCategoryBean;
import com.zenrinor.launcher.theme.dao.WallpaperDao;
import com.zenrinor.launcher.util.LastVisibleItemTracker;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallpaperCategoriesFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshGlobalLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CategoryRecyclerAdapter categoryAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    private ProgressBar progressBar;
    private RelativeLayout retryArea;
    private Button retryButton;
    private SwipeRefreshGlobalLayout swipeRefreshLayout;
    private WallpaperDao store;
    private String category;
    /**
     * Handed to CategoryRecyclerAdapter in onCreateView and replaced in place by responses before
     * the adapter is notified.
     */
    private List<WallpaperCategoryBean> categories = new ArrayList<>();
    /**
     * Used by refresh and retry. It is built in onCreateView with the same value as currentUrl.
     */
    private String baseUrl;
    /**
     * Used by onResume and by the no-more check in the response handler.
     */
    private String currentUrl;
    private LastVisibleItemTracker positionHelper;
    public static HashMap<String, String> categoryUrls = new HashMap<>(); // categories -> url
    static {
        // The value ends in "language=", so onCreateView appends the language code directly, e.g.
        // "...?language=en" on an English device.
        categoryUrls.put("categories", "http://theme.homescreen.example/v1/wallpapers/all/tags?language="); // tag categories
    }


    /**
     * position is turned into a tab name from WallpaperDao.tabNames in onCreate.
     */
    public static WallpaperCategoriesFragment newInstance(int position) {
        WallpaperCategoriesFragment f = new WallpaperCategoriesFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    /**
     * Sends one GET for url. The handlers update the list, progress bar, refresh spinner and retry
     * area.
     */
    private void loadCategories(String url, final boolean cleanAndLoad) {
        Log.d("WallpaperCategories", "loadData: " + url);

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                List<WallpaperCategoryBean> categoryBeans = new ArrayList<>();
                // Any exception is caught after the loop, so entries parsed before a bad one are
                // kept and shown.
                try {
                    JSONArray jCats = response.getJSONArray("data");
                    int size = jCats.length();
                    for(int i = 0; i < size; i++) {
                        WallpaperCategoryBean categoryBean = new WallpaperCategoryBean();
                        JSONObject jCat = jCats.getJSONObject(i);
                        categoryBean.category = jCat.getString("category");
                        categoryBean.iconUrl = jCat.getString("icon");
                        categoryBean.id = jCat.getString("id");
                        categoryBeans.add(categoryBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty result leaves the list untouched, clears the loading indicators and
                // shows the retry area when there is no data.
                if (categoryBeans.size() > 0) {
                    if (cleanAndLoad) {
                        categories.clear();
                    }
                    categories.addAll(categoryBeans);
                    progressBar.setVisibility(View.GONE);
                    retryArea.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    categoryAdapter.notifyDataSetChanged();
                } else {
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    // The retry area appears only when nothing is shown. An empty refresh leaves
                    // the current list in place.
                    if (categories.size() == 0) {
                        retryArea.setVisibility(View.VISIBLE);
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
                // The retry area is shown even when a list is already displayed.
                swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                retryArea.setVisibility(View.VISIBLE);
                Log.e("WallpaperCategories", "fail get wallpapers:" + volleyError.getMessage());
            }
        };
        // A null url sends nothing, and the indicators stay as they were.
        if (url != null) {
            store.addRequest(Request.Method.GET, null, getActivity().getClass().getSimpleName(), url, responseListener, errorListener);
        }
    }

    @Override
    public void onRefresh() {
        // Reloads the full list and replaces it on a non-empty answer.
        loadCategories(baseUrl, true);
    }

    @Override
    public void onClick(View v) {

            switch (v.getId()) {
                case R.id.retry_button:
                    // Retry reloads from baseUrl and hides the retry area while the request runs.
                    loadCategories(baseUrl, true);
                    progressBar.setVisibility(View.VISIBLE);
                    retryArea.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCreate (Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            // With no position the first tab is used. A position past the end of tabNames also
            // falls back to tabNames[0].
            int position = getArguments().getInt("position", 0);
            category = position < WallpaperDao.tabNames.length ? WallpaperDao.tabNames[position] : WallpaperDao.tabNames[0];
            Log.d("WallpaperCategories", "onCreate: " + category);
            store = WallpaperDao.getInstance(getContext());
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
            // Inflated without a parent; the container argument is not used.
            View root = inflater.inflate(R.layout.wallpaper_online_fragment, null);
            recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
            progressBar = (ProgressBar) root.findViewById(R.id.load_progress);
            retryArea = (RelativeLayout) root.findViewById(R.id.retry_area);
            retryButton = (Button) retryArea.findViewById(R.id.retry_button);
            retryButton.setOnClickListener(this);
            layoutManager = new LinearLayoutManager(getContext());


            recyclerView.setLayoutManager(layoutManager);
            categoryAdapter = new CategoryRecyclerAdapter(this, category, categories);
            positionHelper = LastVisibleItemTracker.attach(recyclerView);
            // The wrapper, not the category adapter, is set on the RecyclerView and carries the
            // no-more state.
            loadMoreAdapter = new LoadMoreAdapter(categoryAdapter);
            recyclerView.setAdapter(loadMoreAdapter);

            swipeRefreshLayout = (SwipeRefreshGlobalLayout) root.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setOnRefreshListener(this);
            // The map value plus the device language, e.g. "...?language=en".
            baseUrl = categoryUrls.get(category) + getResources().getConfiguration().locale.getLanguage();
            Log.d("WallpaperCategories", "onCreateView: " + baseUrl);
            currentUrl = categoryUrls.get(category) + getResources().getConfiguration().locale.getLanguage();


            return root;
        }



        @Override
        public void onResume () {
            super.onResume();
            // Loads while nothing is held; otherwise the adapters only redraw.
            if (categories.size() == 0) {
                progressBar.setVisibility(View.VISIBLE);
                loadCategories(currentUrl, true);

            } else {
                loadMoreAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }

        }

        @Override
        public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Logs a tab event when the page becomes visible. If category is null, the first tab name
        // is used.
        if (menuVisible) {
        AnalyticsTracker.trackEvent("wallpaper_online_list_page_tab_" + (category == null ? WallpaperDao.tabNames[0] : category));
        }
        }
    }
