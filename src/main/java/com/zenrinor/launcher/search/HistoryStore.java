/*
 * Keeps one process-wide list of recent web search terms, newest first and capped at ten, and
 * saves it as a JSON string array through ChargeSettings. getHistory returns the in-memory list
 * and reads preferences only while that list is empty. addHistory and clearHistory change the list
 * and then write it back. Callers get the live list itself.
 */
package com.zenrinor.launcher.search;

import android.content.Context;
import android.text.TextUtils;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.util.ChargeSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class HistoryStore {

    /**
     * Created by the first getInstance call, so the context passed then is the only one ever kept.
     */
    private static HistoryStore instance;
    private Context appContext;
    private ArrayList<String> history;

    private HistoryStore(Context context) {
        history = new ArrayList<>();
        if (context != null) {
            this.appContext = context.getApplicationContext();
        }
    }

    public static HistoryStore getInstance(Context context) {
        if(instance == null) {
            instance = new HistoryStore(context);
        }

        return instance;
    }

    /**
     * Any exception while serializing or storing is swallowed, so the in-memory list stays changed
     * even if the write fails.
     */
    private void saveHistory() {
        try {
            String json = new Gson().toJson(history);
            ChargeSettings.put(appContext, LauncherApp.getPreferencesName(), "pref_websearch_history_key", json);
        } catch (Exception e) {
        }
    }

    /**
     * Appends the stored entries to the current list instead of replacing it. A missing preference
     * makes Gson return null, so nothing is added.
     */
    public ArrayList<String> loadHistory() {
        String json = ChargeSettings.getString(appContext, LauncherApp.getPreferencesName(), "pref_websearch_history_key", null);
        List<String> list = new Gson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
        if (list != null && list.size() > 0) {
            history.addAll(list);
        }
        return history;
    }

    public void addHistory(String item) {
        if (TextUtils.isEmpty(item)) {
            return;
        }
        // A repeated term moves to the front instead of being duplicated: with [a, b, c], adding c
        // gives [c, a, b].
        if (history.contains(item)) {
            history.remove(item);
            history.add(0, item);
        } else {
            // At the cap the new term goes in first and index 10, the oldest, is dropped: ten
            // entries plus one become eleven, then ten again.
            if (history.size() >= 10) {
                history.add(0, item);
                history.remove(10);
            } else {
                history.add(0, item);
            }
        }
        saveHistory();
    }

    public ArrayList<String> getHistory() {
        if (history != null && history.size() > 0) {
            return history;
        }
        return loadHistory();
    }

    public void clearHistory() {
        history.clear();
        saveHistory();

    }

}
