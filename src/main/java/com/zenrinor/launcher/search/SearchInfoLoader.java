/*
 * Runs a typed query against several sources and pushes the matches into a shared
 * SearchPageAdapter, which must be set with setAdapter before any search. search clears the
 * adapter, then adds matching installed apps. It adds contacts and bookmarks from in-memory lists
 * only when their state fields equal 2. Finally it starts an asynchronous web-suggestion request
 * whose callback appends more items later. Each source stops at a limit of matches. A static
 * background looper thread is started when the class loads.
 */
package com.zenrinor.launcher.search;

import android.content.ContentResolver;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.search.item.AppItem;
import com.zenrinor.launcher.search.item.ContactItem;
import com.zenrinor.launcher.search.item.MessageItem;
import com.zenrinor.launcher.search.item.SearchItem;
import com.zenrinor.launcher.search.item.WebItem;
import com.zenrinor.launcher.util.VolleyHelper;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchInfoLoader {

    private static SearchInfoLoader instance;

    private SearchPageAdapter adapter;

    private ContentResolver contentResolver;
    private final String smsInboxUri = "content://sms/inbox";

    private boolean smsLoadEnabled = false;
    private boolean contactsLoadEnabled = false;
    /**
     * 5 * 60 * 1000 ms = 300000 ms, i.e. five minutes.
     */
    private long cacheTimeout = 5 * 60 * 1000;
    /**
     * search consults bookmarks and contacts only when the matching state equals 2.
     */
    private int bookmarkState = 0;
    private int contactState = 0;

    private List<SearchItem> bookmarks = new ArrayList();
    private List<SearchResult> contacts = new ArrayList();

    /**
     * Matches one or more characters in the CJK Unified Ideographs range U+4E00 to U+9FA5.
     */
    String chineseRegex = "[\\u4E00-\\u9FA5]+";

    private boolean searching = false;

    /**
     * The thread is started in the static block before the Handler is built, because getLooper
     * needs a started thread.
     */
    static final HandlerThread loaderThread = new HandlerThread("search-info-loader");
    static final Handler loaderHandler;
    static {
        loaderThread.start();
        loaderHandler = new Handler(loaderThread.getLooper());
    }

    private SearchInfoLoader() {
        contentResolver = LauncherApp.getInstance().getContext().getContentResolver();
    }

    public static SearchInfoLoader getInstance() {
        if (instance == null) {
            instance = new SearchInfoLoader();
        }
        return instance;
    }

    /**
     * An empty query only refreshes the adapter. Otherwise the query is URL-encoded, falling back
     * to the trimmed raw text if encoding fails. Both the shared "search_web" tag and the
     * per-query tag are passed to VolleyHelper.cancelRequests before the new request is queued.
     */
    private void webSearch(final String query, final int limit) {
        Log.d("LoadSearchData", "query:" + query);
        String q = null;
        if (query == null || TextUtils.isEmpty(query)) {
            adapter.notifyDataSetChanged();
            return;
        } else {
            try {
                q = URLEncoder.encode(query, "utf-8");
            } catch (UnsupportedEncodingException e) {
                q = query.trim();
                e.printStackTrace();
            }
        }

        // A one-element array lets the anonymous listener increment a counter from the enclosing
        // method, since captured locals must be effectively final.
        final int[] count = {0};

        String tag = "search_web";
        String taskTag = tag + "_" + q;
        VolleyHelper.cancelRequests(tag, taskTag);

        RequestQueue requestQueue = VolleyHelper.getRequestQueue(LauncherApp.getInstance().getContext());

        String url = "https://www.google.com/complete/search?hl="+ Locale.getDefault().getLanguage() +"&client=android&q=" + q;

        StringRequest mJsonObjectRequest = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("LoadSearchData", "web search:" + response);
                try {
                    JSONArray result = new JSONArray(response);
                    // The reply is expected to be a JSON array whose second element holds the
                    // suggestion strings; that element is re-parsed from its string form.
                    JSONArray datas = new JSONArray(result.get(1).toString());
                    if (datas.length() != 0) {
                        for (int i = 0; i < datas.length(); i++) {
                            // A suggestion equal to the query is skipped because addTypedText has
                            // already added the query itself.
                            if (!datas.get(i).toString().equals(query)) {
                                WebItem webItem = new WebItem(datas.get(i).toString());
                                adapter.addItem(webItem);
                                count[0] ++;
                                // Stops at limit - 1 suggestions, leaving room for the typed-text
                                // item: with limit 10, at most 9 suggestions follow the typed
                                // query.
                                if (count[0] == limit - 1)
                                    break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse error, so suggestions added before the failure are still
                // shown.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the typed-text item added before queuing stays in the
                // adapter.
                Log.e("LoadSearchData", "web search:" + error.getMessage());
            }
        });
        mJsonObjectRequest.setTag(taskTag);
        Log.d("LoadSearchData", "volley web search add request:" +url);
        // Added synchronously before the request is queued, so the typed query precedes every
        // suggestion from the response.
        addTypedText(query);
        requestQueue.add(mJsonObjectRequest);
    }

    public void setAdapter(SearchPageAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The order is apps, contacts, bookmarks, then web, with clearAll first so results from the
     * previous query are dropped; web suggestions arrive later in a callback.
     */
    public void search(String query) {
        adapter.clearAll();
        searchApps(query, 10);
        if (contactState == 2) {
            searchContacts(query, 10);
        }
        if (bookmarkState == 2) {
            searchBookmarks(query, 10);
        }
        webSearch(query, 10);
    }

    /**
     * Case-insensitive substring match on each app title, in the order of the all-apps list; query
     * must not be null, since it is lowercased directly.
     */
    public void searchApps(String query, int limit) {
        searching = true;
        List<AppInfo> allApps = LauncherApp.getInstance().getModel().getAllAppsList().data;
        int count = 0;

        query = query.toLowerCase();
        for (int i = 0; i < allApps.size(); i++) {
            AppInfo app = allApps.get(i);
            if (app.title.toString().toLowerCase().contains(query)) {
                AppItem item = new AppItem(app);
                adapter.addItem(item);
                count++;

                if (count == limit) {
                    break;
                }
            }
        }
        searching = false;
        adapter.notifyDataSetChanged();
    }

    public void addTypedText(String query) {
        if (query == null || TextUtils.isEmpty(query))
            return;
        WebItem item = new WebItem(query.toString());
        adapter.addItem(item);
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds matches without calling notifyDataSetChanged; within search, the later webSearch step
     * always refreshes the adapter.
     */
    public void searchContacts(String query, int limit) {
        query = query.toLowerCase();
        searching = true;
        int count = 0;

        // A query starting with a digit, '/' or '+' is treated as a phone number. For example,
        // "138 00-12" becomes "1380012" and is matched against normalizedNumber.
        if (query.matches("^([0-9]|[/+]).*")) {
            // digits only, without dashes and spaces, for matching against stored numbers
            String number = query.replaceAll("\\-|\\s", "");
            for (SearchResult result : contacts) {
                if (result.number == null || result.name == null) {
                    continue;
                } else if (result.normalizedNumber.contains(number) || result.name.contains(query)) {
                    ContactItem item = new ContactItem(result.name, result.number, result.photo, result.contactId);
                    // When containsItem(2, item) returns true, the contact is neither added nor
                    // counted toward limit.
                    if (adapter.containsItem(2, item)) {
                        continue;
                    } else {
                        adapter.addItem(item);
                        count ++;
                    }
                    if (count == limit) {
                        break;
                    }
                }
            }
        } else {
            for (SearchResult result : contacts) {
                if (result.number == null || result.name == null) {
                    continue;
                } else if ((result.name.toLowerCase().contains(query.toLowerCase())
                        || result.sortKey.toLowerCase().replace(" ", "").contains(query.toLowerCase())
                        || result.item.full.toLowerCase().contains(query.toLowerCase())
                        || result.item.initials.toLowerCase().contains(query.toLowerCase()))) {
                    ContactItem item = new ContactItem(result.name, result.number, result.photo, result.contactId);
                    if (adapter.containsItem(2, item)) {
                        continue;
                    } else {
                        adapter.addItem(item);
                        count ++;
                    }

                    if (count == limit) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Every cached bookmark must be a MessageItem, because each is cast before its subtitle is
     * matched.
     */
    public void searchBookmarks(String query, int limit) {
        query = query.toLowerCase();
        searching = true;
        int count = 0;

        // With no bookmarks the method returns without notifying the adapter.
        if (bookmarks == null || bookmarks.size() == 0)
            return;

        for (SearchItem messageItem: bookmarks) {
            MessageItem msgItem = (MessageItem)messageItem;
            if (msgItem.subtitle.toLowerCase().contains(query)) {
                // A copy is added, so the adapter never holds the cached bookmark objects
                // themselves.
                adapter.addItem(msgItem.copy());
                count ++;
                if (count == limit) {
                    break;
                }
            }
        }

        searching = false;
        adapter.notifyDataSetChanged();
    }


}
