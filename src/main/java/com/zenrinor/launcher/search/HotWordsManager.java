/*
 * Keeps a process-wide list of hot-word search suggestions fetched as JSON from a remote endpoint
 * and hands them out one at a time in random order. loadHotWords cancels pending requests with the
 * same tag and queues a GET through VolleyHelper. Its response callback parses the payload with
 * parseHotWords and updates the shared list only when at least one entry parsed. getRandomWord
 * reads that list and returns null until a successful response has stored words.
 */
package com.zenrinor.launcher.search;

import android.text.TextUtils;
import android.util.Log;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.search.item.SearchItemData;
import com.zenrinor.launcher.util.VolleyHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotWordsManager {
    private static HotWordsManager instance;

    private List<SearchItemData> hotWords;
    private String taskTag = "hotWordsTask";
    private String hotWordsUrl = "https://news.hotwords-service.example/hotwords";
    /**
     * Index returned by the previous getRandomWord call; it starts at 0, so when several words
     * exist the first pick is never index 0.
     */
    private int lastIndex;

    private HotWordsManager() {
    }

    public static HotWordsManager getInstance() {
        if (instance == null) {
            instance = new HotWordsManager();
        }
        return instance;
    }

    /**
     * Returns an empty list when status is non-zero and skips entries without a usable title. For
     * kept entries, "source" goes to action, "url" to subtitle and "textColor" to data, each only
     * when valid. A missing key in any entry throws JSONException, which ends the loop and returns
     * the entries collected before it.
     */
    private List<SearchItemData> parseHotWords(JSONObject response) {
        List<SearchItemData> words = new ArrayList();
        try {
            int status = response.getInt("status");
            if (status != 0) {
                return words;
            }
            JSONArray datas = response.getJSONArray("datas");
            for (int i = 0; i < datas.length(); i++) {
                SearchItemData itemData = new SearchItemData();
                JSONObject newsObj = datas.getJSONObject(i);
                String title;
                String rawUrl;
                String url;
                String textColor;
                title = newsObj.getString("title");
                rawUrl = newsObj.getString("url");
                url = newsObj.getString("source");
                textColor = newsObj.getString("textColor");
                if (isValid(title)) {
                    itemData.title = title;
                    if (isValid(url)) {
                        itemData.action = url;
                    }
                    if (isValid(rawUrl)) {
                        itemData.subtitle = rawUrl;
                    }
                    if (isValid(textColor)) {
                        itemData.data = textColor;
                    }
                    words.add(itemData);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return words;
    }

    /**
     * Null, the empty string and the literal texts "null" and "undefined" all count as absent.
     */
    private boolean isValid(String title) {
        return !TextUtils.isEmpty(title) && !"null".equals(title) && !"undefined".equals(title);
    }

    public void cancelRequests() {
        if (taskTag != null)
            VolleyHelper.cancelRequests(taskTag, null);
    }

    public void loadHotWords() {
        // Cancels any earlier pending hot-words request first, so an older request does not
        // deliver its words after this one.
        cancelRequests();

        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.GET, hotWordsUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    List words = parseHotWords(response);
                    Log.d("HotWordsManager", "onResponse: " + words.size());
                    if (words.size() == 0)
                        return;
                    // The first successful response stores the parsed list itself; later ones
                    // replace its contents in place.
                    if (hotWords == null) {
                        hotWords = words;
                    } else {
                        hotWords.clear();
                        hotWords.addAll(words);
                    }
                }
                // The update time is recorded for a null response too, but not when parsing
                // produced no words, because that case returns earlier.
                LauncherPreferences.getInstance().setHotWordsUpdateTime(System.currentTimeMillis());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        request.setTag(taskTag);
        VolleyHelper.getRequestQueue(LauncherApp.getInstance().getContext().getApplicationContext()).add(request);
    }

    public void refresh() {
        loadHotWords();
    }

    /**
     * Returns null with no words and the only word when there is one. Otherwise it redraws until
     * the index differs from lastIndex: with three words and lastIndex 1, a draw of 1 is repeated
     * until 0 or 2 comes up.
     */
    public SearchItemData getRandomWord() {
        if (hotWords == null || hotWords.size() ==0 )
            return null;
        int size = hotWords.size();
        if (size == 1) {
            lastIndex = 0;
            return hotWords.get(0);
        }
        int position;
        Random random = new Random();
        //保证下次随机产生的结果与上次不同
        do {
            position = random.nextInt(size);
        } while (lastIndex == position);
        lastIndex = position;
        return hotWords.get(position);
    }
}
