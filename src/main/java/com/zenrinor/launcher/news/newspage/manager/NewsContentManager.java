// The missing news.newspage.manager.NewsContentManager: the news pages load their channels through it.
package com.zenrinor.launcher.news.newspage.manager;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zenrinor.launcher.news.newspage.NewsListener;
import com.zenrinor.launcher.news.newspage.bean.NewsItem;
import com.zenrinor.launcher.news.newspage.view.NewsContentView;
import com.zenrinor.launcher.theme.ad.AdUtil;
import com.zenrinor.launcher.theme.ad.FacebookNativeAdListener;
import com.zenrinor.launcher.util.VolleyHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads the pages of the news channels from the news feed on the app's Volley queue. A load is
 * named by the channel key followed by the page number ("hot1", "sports3"; no number: page 1).
 * The feed answers {"result": [{"docid", "title", "summary", "source", "url", "image", "ctime"}]};
 * each page of ten articles also asks for one native ad for the list's ad rows.
 */
public class NewsContentManager {
    private static final String TAG = "NewsContentManager";
    /** The news feed; the "launcher.server" setting sends it to the local server. */
    static final String FEED_URL = "http://news.example/v1/news";
    static final int PAGE_SIZE = 10;
    /** The channel keys in the order of the tabs of R.array.news_page_tabs. */
    private static final String[] CHANNELS = {"hot", "entertainment", "sports", "technology", "games",
            "economy", "science", "politics", "health", "food", "movies"};

    private static NewsContentManager instance;
    private final Context context;
    /** The page views attached so far, held weakly so that destroyed pages can be collected. */
    private final Map<NewsContentView, Boolean> attachedViews = new WeakHashMap<>();
    /** How many ads each list has asked for, so every page adds one ad and a refresh none. */
    private final Map<FacebookNativeAdListener, Integer> adsAsked = new WeakHashMap<>();

    private NewsContentManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NewsContentManager getInstance(Context context) {
        if (instance == null) {
            instance = new NewsContentManager(context);
        }
        return instance;
    }

    /** The channel key of the tab at position. */
    public String getChannelIdAt(int position) {
        return CHANNELS[position];
    }

    /** The tab position of a channel key, -1 for none. */
    public int getPositionOfChannel(String channelId) {
        for (int i = 0; i < CHANNELS.length; i++) {
            if (CHANNELS[i].equals(channelId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A page view (re)entering the pager: its loads still on their way are dropped, since the
     * load that follows starts the list again.
     */
    public void attachView(NewsContentView view) {
        if (attachedViews.containsKey(view)) {
            VolleyHelper.getRequestQueue(context).cancelAll(view);
        } else {
            attachedViews.put(view, Boolean.TRUE);
        }
    }

    public void loadNews(Context context, String channelAndPage, final boolean refresh,
            final NewsListener listener, FacebookNativeAdListener adListener) {
        int split = channelAndPage.length();
        while (split > 0 && Character.isDigit(channelAndPage.charAt(split - 1))) {
            split--;
        }
        String channel = channelAndPage.substring(0, split);
        int page = split == channelAndPage.length() ? 1 : Integer.parseInt(channelAndPage.substring(split));
        String url = FEED_URL + "?channel=" + channel + "&page=" + page + "&count=" + PAGE_SIZE;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        List<NewsItem> items;
                        try {
                            items = parse(response);
                        } catch (Exception e) {
                            Log.d(TAG, "bad news reply: " + e);
                            listener.onLoadingChanged(refresh);
                            return;
                        }
                        listener.onNewsLoaded(items, refresh);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "news load failed: " + error);
                        listener.onLoadingChanged(refresh);
                    }
                });
        request.setShouldCache(false);
        request.setTag(listener);
        VolleyHelper.getInstance(context).addToRequestQueue(request);

        Integer asked = adsAsked.get(adListener);
        if (adListener != null && (asked == null || asked < page)) {
            adsAsked.put(adListener, page);
            AdUtil.loadFacebookNativeAdBean(context, AdUtil.adPlacementIdN, adListener);
        }
    }

    static List<NewsItem> parse(JSONObject response) throws org.json.JSONException {
        JSONArray result = response.getJSONArray("result");
        List<NewsItem> items = new ArrayList<>();
        for (int i = 0; i < result.length(); i++) {
            JSONObject o = result.getJSONObject(i);
            NewsItem item = new NewsItem();
            item.newsId = o.getString("docid");
            item.title = o.optString("title");
            item.description = o.optString("summary");
            item.source = o.optString("source", null);
            item.url = o.optString("url");
            item.imageUrl = o.optString("image");
            item.time = o.optLong("ctime");
            items.add(item);
        }
        return items;
    }
}
