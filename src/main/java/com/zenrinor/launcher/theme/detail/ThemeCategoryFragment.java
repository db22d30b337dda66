/*
 * Shows the theme categories in a RecyclerView, with ThemeCategoryAdapter wrapped by
 * LoadMoreAdapter, and fetches them with a GET request through ThemeDao. In onCreate, the position
 * argument picks a key from ThemeDao.tags; that key selects a base URL from categoryUrls, and the
 * current locale is appended to it. onResume loads when the list is empty, and both retry and
 * swipe-to-refresh reload in refresh mode, so the list is replaced rather than extended. There is
 * no scroll-driven paging in this fragment.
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
import com.zenrinor.launcher.theme.adapter.LoadMoreAdapter;
import com.zenrinor.launcher.theme.adapter.ThemeCategoryAdapter;
import com.zenrinor.launcher.theme.bean.ThemeCategoryBean;
import com.zenrinor.launcher.theme.dao.ThemeDao;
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
 * Lists the online theme categories.
 */
public class ThemeCategoryFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshGlobalLayout.OnRefreshListener {


    /**
     * Static map from category key to a base URL that ends in a language query. It is shared by
     * every instance and filled once in the static block below.
     */
    public static java.util.HashMap<String, String> categoryUrls = new HashMap<>();

    static{
        categoryUrls.put("categories","http://api.themeservice.example:3001/v2/themes/categories?language=" );
    }

    private ProgressBar progressBar;
    private LinearLayoutManager layoutManager;
    private ThemeCategoryAdapter adapter;
    private LoadMoreAdapter wrapperAdapter;

    private List<ThemeCategoryBean> categories = new ArrayList<>();
    private ThemeDao themeStore;

    private RecyclerView recyclerView;
    private RelativeLayout retryArea;
    private SwipeRefreshGlobalLayout refreshLayout;
    private Button retryButton;

    /**
     * Key from ThemeDao.tags chosen in onCreate; it selects the URL, is handed to the adapter and
     * names the analytics event.
     */
    private String category;

    /**
     * The position travels in the arguments bundle, so it is available again in onCreate after the
     * fragment is recreated.
     */
    public static ThemeCategoryFragment newInstance(int position) {
        ThemeCategoryFragment f = new ThemeCategoryFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    /**
     * Reads id, category and icon from each entry of "data"; a missing key throws and drops the
     * whole page. Unlike the paged lists, no total is read.
     */
    private ArrayList<ThemeCategoryBean> parseCategories(JSONObject result) throws JSONException {
        JSONArray categoryArray = result.getJSONArray("data");
        int length = categoryArray.length();
        ArrayList<ThemeCategoryBean> parsed = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            ThemeCategoryBean bean = new ThemeCategoryBean();
            JSONObject obj = categoryArray.getJSONObject(i);
            bean.category = obj.getString("category");
            bean.iconUrl = obj.getString("icon");
            bean.id = obj.getString("id");

            parsed.add(bean);
        }
        return parsed;

    }

    /**
     * Here an empty result counts as a failure and shows the retry area, just like a parse error
     * or a network error.
     */
    private void loadCategories(final boolean refresh) {
        Response.Listener listener = new Response.Listener() {
            public void handleResponse(JSONObject response) {
                try {
                    ArrayList<ThemeCategoryBean> newCategories = parseCategories(response);
                    if (newCategories.size() > 0) {
                        if (refresh) {
                            // The list is cleared only after a non-empty page has arrived, so a
                            // failed reload keeps the current categories.
                            categories.clear();
                        }
                        progressBar.setVisibility(View.GONE);
                        retryArea.setVisibility(View.GONE);
                        categories.addAll(newCategories);
                        adapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                        wrapperAdapter.notifyDataSetChanged();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        retryArea.setVisibility(View.VISIBLE);
                        refreshLayout.setRefreshing(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    retryArea.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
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
                Log.e("ThemeOnlineFragment", "fail get themes:" + error.getMessage());
            }
        };

        JSONObject json = buildParams(refresh);
        // The URL is the mapped base plus Locale.toString(); for example, an en_US locale appends
        // "en_US". The activity's simple class name is passed to the store along with the params
        // and the callbacks.
        themeStore.requestThemeJson(Request.Method.GET, getActivity().getClass().getSimpleName(), categoryUrls.get(category) + getResources().getConfiguration().locale, json, listener, errorListener);
    }

    private JSONObject buildParams(boolean isInit) {
        HashMap<String, Object> urlParams = new HashMap<>();
        urlParams.put("language", getResources().getConfiguration().locale.getLanguage());
        // Every caller in this class passes true, so startIndex is always 0 here.
        urlParams.put("startIndex", isInit ? 0 : adapter.getItemCount());
        urlParams.put("pageNum", 30);
        return new JSONObject(urlParams);
    }

    @Override
    public void onRefresh() {
        loadCategories(true);
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry_button:
                // Retry reloads from the start, so a successful reply replaces the list.
                loadCategories(true);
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
        // getArguments() must be non-null, so the fragment is expected to come from newInstance.
        // Example: with three tags and position 5, the index is out of range and the first tag is
        // used.
        int index = getArguments().getInt("position", 0);
        this.category = index < ThemeDao.tags.length ? ThemeDao.tags[index] : ThemeDao.tags[0];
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

        adapter = new ThemeCategoryAdapter(this, category, categories);
        wrapperAdapter = new LoadMoreAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);

        refreshLayout = (SwipeRefreshGlobalLayout) v.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty list means nothing has loaded yet, so it fetches. Otherwise it hides the
        // spinner and redraws the items it already holds.
        if (categories.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            loadCategories(true);
        } else {
            progressBar.setVisibility(View.GONE);
            wrapperAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Logs an event each time this tab becomes visible; before onCreate has set category, the
        // first tag is used in the name.
        if (menuVisible) {
            AnalyticsTracker.logEvent("theme_online_list_page_tab_" + (category == null ? ThemeDao.tags[0] : category));
        }
    }

}
