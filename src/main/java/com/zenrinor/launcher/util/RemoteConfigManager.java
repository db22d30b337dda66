/*
 * Holds settings that are controlled remotely: ad switches and probabilities, ad network rotation,
 * hot words, the search URI and locker flags. fetchConfig fetches them through Firebase Remote
 * Config when the constructor found Play Services; otherwise it uses HTTP through Volley. Both
 * paths fill the same fields, store selected strings with ChargeSettings and push locker flags
 * into PrefsHelper. The constructor first restores cached ad probabilities and ad types, so the
 * getters work before any fetch. Ad load and show callbacks record timestamps that needsAdReload
 * uses to decide when loadAd builds a new interstitial.
 */
package com.zenrinor.launcher.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.battery.util.PrefsHelper;
import com.zenrinor.launcher.theme.ad.AdUtil;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigManager {
    public com.facebook.ads.InterstitialAd adView;
    /**
     * Ad switch from the last fetch. Only 1 turns ads on, and it stays 0 until a fetch succeeds.
     */
    private int status = 0;
    private boolean simpleLockerOpen, batteryLockOpen;
    /**
     * -1 means the locker state is not forced. Any other value forces the matching preference in
     * syncLockerSettings: 0 means off, any other value means on.
     */
    private int simpleLockerType = -1;
    private int batteryLockType = -1;
    private int lockerTypeNum = 0;
    private int speedupTypeNum = 0;
    /**
     * Ad network codes that getNextAdType rotates through. The list is kept sorted so the rotation
     * order stays the same across restarts.
     */
    private List<String> adTypes = new ArrayList<>();
    /**
     * Entries parsed from the ads array, sorted by prob from low to high. Entries whose prob is -1
     * are left out.
     */
    private List<AdProbability> adProbs = new ArrayList<>();
    private int simpleLockDelay = -1;
    private int batteryLockDelay = -1;
    private String searchUri;

    private static RemoteConfigManager instance;

    private int adProb;

    /**
     * Divisor used by isAllProbHit. The default 2 holds until a fetch overwrites it.
     */
    private int allProb = 2;

    /**
     * Hot words only grow. Each fetch adds entries and nothing in this class removes them, so
     * words from earlier fetches stay.
     */
    private Set hotWords = new HashSet();

    /**
     * Timestamps in milliseconds. Each is -1 until the current ad is first loaded or shown.
     */
    private long lastAdLoadTime = -1;
    private long lastAdShowTime = -1;
    private boolean adShowing;

    private Context context;

    /**
     * The last view, intent and data passed to setPendingAction. They are kept until the next call
     * replaces them.
     */
    private ViewIntentHolder pendingAction;

    /**
     * Keeps the application context, so the singleton does not hold on to the caller's context. A
     * cached ad_prob string that fails to parse is ignored and leaves adProbs empty.
     */
    private RemoteConfigManager(Context context) {
        this.context = context.getApplicationContext();
        String s = ChargeSettings.getString(this.context, "ad_prob", "");
        Log.d("RemoteConfigManager", "RemoteConfigManager: " + s);
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONArray jsonArray = new JSONArray(s);
                parseAdProbs(jsonArray);
            } catch (JSONException e) {
                //ignore
            }
        }
        loadAdTypes();
        if (isPlayServicesAvailable()) {
            initFirebase();
        }
    }

    /**
     * The instance is created on the first call. Contexts passed in later calls are ignored.
     */
    public static RemoteConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteConfigManager(context);
        }
        return instance;
    }

    /**
     * Empty or null keys and values are skipped, so a blank remote value never overwrites a stored
     * one.
     */
    private void saveConfig(String key, String value) {
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
            ChargeSettings.putString(context, key, value);
        }
    }

    /**
     * Clears adProbs and builds it again. If an entry has no name or prob, the JSONException ends
     * the loop: entries read before it stay and the sort is skipped.
     */
    private void parseAdProbs(JSONArray jsAdProbs) {
        if (jsAdProbs == null) {
            return;
        }
        try {
            adProbs.clear();
            int len = jsAdProbs.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = jsAdProbs.getJSONObject(i);

                String name = jsonObject.getString("name");
                int prob = jsonObject.getInt("prob");

                if (prob != -1) {
                    adProbs.add(new AdProbability(name, prob));
                }
            }
            // Sorts from low to high prob, e.g. probs 50, 10, 30 become 10, 30, 50.
            Collections.sort(adProbs, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    AdProbability lhsProb = (AdProbability) lhs;
                    AdProbability rhsProb = (AdProbability) rhs;
                    return lhsProb.getProb() - rhsProb.getProb();
                }
            });
            Log.d("RemoteConfigManager", "parseAdProbs: " + adProbs);
        } catch (JSONException e) {
            Log.d("RemoteConfigManager", "parseAdProbs: " + adProbs);
            e.printStackTrace();
        }
    }

    /**
     * Returns null for empty input or for text that is not valid JSON. The save methods treat null
     * as nothing to store.
     */
    private JSONArray parseJsonArray(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    /**
     * A null or empty array keeps the current types. Otherwise entries that can't be read as
     * strings are skipped and the rest replace the list.
     */
    private void saveAdTypes(JSONArray jsAdTypes) {
        if (jsAdTypes == null) {
            return;
        }
        if (jsAdTypes.length() <= 0) {
            return;
        }
        adTypes.clear();
        for (int i = 0, len = jsAdTypes.length(); i < len; i++) {
            try {
                String type = jsAdTypes.getString(i);
                adTypes.add(type);
            } catch (Exception e) {
                //ignore
            }
        }

        Collections.sort(adTypes);
        // Stored as a set, so duplicates merge and the order is lost. loadAdTypes sorts the list
        // again when it reads it.
        Set adTypesSet = new HashSet(adTypes);
        ChargeSettings.putStringSet(context, "ad_types", adTypesSet);
    }

    /**
     * Moves the last len/2 characters, rounded down, to the front. For length 5, mid becomes 3 and
     * "abcde" turns into "deabc". Empty or null input is returned unchanged.
     */
    private String swapHalves(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        int len = str.length();
        int mid = len / 2;
        mid = len - mid;

        String firstHalf = str.substring(mid, len);
        String secondHalf = str.substring(0, mid);
        return (firstHalf + secondHalf);
    }

    /**
     * Saves the raw array text under ad_prob before parsing it, so the constructor can rebuild
     * adProbs on the next start.
     */
    private void saveAdProbs(JSONArray jsAdProbs) {
        if (jsAdProbs == null) {
            return;
        }
        String jsStr = jsAdProbs.toString();
        ChargeSettings.put(context, "ad_prob", jsStr);
        parseAdProbs(jsAdProbs);
    }

    private boolean isPlayServicesAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    private FirebaseRemoteConfig firebaseConfig;

    /**
     * Developer mode is turned off here, so fetchFirebaseData uses the 30-minute cache window.
     * Default values come from the remote_config XML resource.
     */
    private void initFirebase() {
        Log.d("RemoteConfigManager", "initFireBase: ");
        firebaseConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        firebaseConfig.setConfigSettings(firebaseRemoteConfigSettings);
        firebaseConfig.setDefaults(R.xml.remote_config);
    }

    /**
     * When no set is stored, falls back to four built-in codes so that getNextAdType has entries
     * to pick from.
     */
    private void loadAdTypes() {
        try {
            Set<String> types = ChargeSettings.getStringSet(context, "ad_types");
            if (types == null || types.isEmpty()) {
                adTypes.clear();
                adTypes.add("an");
                adTypes.add("mv");
                adTypes.add("sa");
                adTypes.add("al");
            } else {
                adTypes.clear();
                adTypes.addAll(types);
                Collections.sort(adTypes);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Stored in the app's named preferences file, unlike the other keys this class writes.
     */
    private void saveFetchTime() {
        ChargeSettings.put(context, LauncherApp.getPreferencesName(), "fetch_remote_config_time", System.currentTimeMillis());
    }

    private void saveBatteryLockType() {
        ChargeSettings.put(context, "f_lc_d", simpleLockDelay);
    }

    private void saveBatteryLockDelay() {
        ChargeSettings.put(context, "f_bl_d", batteryLockDelay);
    }

    /**
     * Does nothing unless ChargeSettings reports the locker as configured. A forced type sets the
     * preference directly. Without one, the remote open flag is copied only when it differs from
     * the current value and the user has not set the locker.
     */
    private void syncLockerSettings() {
        boolean isBatteryLockOpen = PrefsHelper.getBoolean2(context, "settings_battery_lock_key", false);
        boolean isLockerOpen = PrefsHelper.getBoolean2(context, "simple_locker_open_key", false);
        if (!ChargeSettings.isLockerConfigured(context)) {
            return;
        }
        if (batteryLockType != -1) {
            PrefsHelper.putBoolean(context, "settings_battery_lock_key", batteryLockType != 0);
        } else if (isBatteryLockOpen != batteryLockOpen) {
            if (!ChargeSettings.isLockerUserSet(context)) {
                PrefsHelper.putBoolean(context, "settings_battery_lock_key", batteryLockOpen);
            }
        }
        if (simpleLockerType != -1) {
            PrefsHelper.putBoolean(context, "simple_locker_open_key", simpleLockerType != 0);
        } else if (isLockerOpen != simpleLockerOpen) {
            if (!ChargeSettings.isLockerUserSet(context)) {
                PrefsHelper.putBoolean(context, "simple_locker_open_key", simpleLockerOpen);
            }
        }
    }

    /**
     * Asks for values cached for up to 30 minutes, or 0 in developer mode. On success the values
     * are activated before refreshFirebaseConfig reads them, because reads return only activated
     * values.
     */
    private void fetchFirebaseData() {
        Log.d("RemoteConfigManager", "fetchFireBaseData: ");
        long fetchCacheExpirationSeconds = 30 * 60;
        boolean developerMode = firebaseConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();
        if (developerMode) {
            fetchCacheExpirationSeconds = 0;
        }
        Log.d("RemoteConfigManager", "fetchFireBaseData: " + firebaseConfig.getInfo());
        firebaseConfig.fetch(fetchCacheExpirationSeconds)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("RemoteConfigManager", "onComplete: fetch data success!");
                            firebaseConfig.activateFetched();
                            refreshFirebaseConfig();
                        } else {
                            Log.d("RemoteConfigManager", "onComplete: fetch data failed");
                        }
                    }
                });
    }

    /**
     * Reads each key from the activated Firebase values and fills the same fields as the HTTP
     * path. A key with no remote value and no default reads as an empty string, 0 or false.
     */
    private void refreshFirebaseConfig() {
        Log.d("RemoteConfigManager", "refreshFireBaseConfig: ");
        //parse all String config
        String jsCd = firebaseConfig.getString("cd");
        String jsMb = firebaseConfig.getString("mb");
        String jsTp = firebaseConfig.getString("tp");
        String jsAci = firebaseConfig.getString("aci");
        String jsAac = firebaseConfig.getString("aac");
        String jsSp2 = firebaseConfig.getString("sp2");

        saveConfig("cd", jsCd);
        saveConfig("mb", jsMb);
        saveConfig("tp", jsTp);
        saveConfig("aci", jsAci);
        saveConfig("aac", jsAac);
        saveConfig("sp2", jsSp2);

        adProb = (int) firebaseConfig.getLong("prob");
        allProb = (int) firebaseConfig.getLong("all_prob");
        speedupTypeNum = (int) firebaseConfig.getLong("speedup_t_n");
        searchUri = firebaseConfig.getString("search_uri");

        status = (int) firebaseConfig.getLong("status");
        simpleLockerOpen = firebaseConfig.getBoolean("sl");
        batteryLockOpen = firebaseConfig.getBoolean("bl");
        batteryLockType = (int) firebaseConfig.getLong("fbl");
        simpleLockerType = (int) firebaseConfig.getLong("fsl");
        lockerTypeNum = (int) firebaseConfig.getLong("locker_t_n");
        simpleLockDelay = (int) firebaseConfig.getLong("sl_d");
        batteryLockDelay = (int) firebaseConfig.getLong("bl_d");

        // These three values arrive as JSON text. Empty or invalid text gives null, and
        // saveAdProbs, saveAdTypes and the hot word loop all skip null.
        String jsAds = firebaseConfig.getString("ads");
        String jsAdx = firebaseConfig.getString("adx");
        String jsHots = firebaseConfig.getString("hots");

        JSONArray jsArrAds = parseJsonArray(jsAds);
        JSONArray jsArrAdx = parseJsonArray(jsAdx);
        JSONArray jsArrHots = parseJsonArray(jsHots);

        saveAdProbs(jsArrAds);
        saveAdTypes(jsArrAdx);

        if (jsArrHots != null) {
            try {
                for (int i = 0, len = jsArrHots.length(); i < len; i++) {
                    String hot = jsArrHots.getString(i);
                    hotWords.add(hot);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Has to run after the locker fields above are set, because it reads batteryLockType,
        // simpleLockerType and the two open flags.
        syncLockerSettings();
        saveFetchTime();
        saveBatteryLockType();
        saveBatteryLockDelay();
    }

    /**
     * Builds a new interstitial only when ads are on and needsAdReload reports the current ad as
     * missing or stale. Otherwise it returns the existing ad, which may be null. The launcher is
     * set as the ad's listener.
     */
    public com.facebook.ads.InterstitialAd loadAd(Launcher launcher) {
        if (status == 1 && needsAdReload()) {
            adView = new com.facebook.ads.InterstitialAd(launcher, AdUtil.getAciValue(launcher.getApplicationContext()));
            adView.setAdListener(launcher);
            adView.loadAd();
        }
        return adView;
    }

    public void setPendingAction(View target, Intent intent, Object result) {
        pendingAction = new ViewIntentHolder(target, intent, result);
    }

    /**
     * Only the current adView counts. A callback from an ad that has been replaced is logged and
     * ignored, so it can't reset the timers.
     */
    public void onAdShown(com.facebook.ads.InterstitialAd shownAd) {
        if (shownAd == adView) {
            lastAdShowTime = System.currentTimeMillis();
            adShowing = true;
        } else {
            Log.d("RemoteConfigManager", "ad change when set ad load time");
        }
    }

    /**
     * Uses the clock as a random draw. With adProb 4 it returns true when the time in milliseconds
     * is divisible by 4, about one call in four. A value of 0 turns it off and avoids dividing by
     * zero.
     */
    public boolean isAdProbHit() {
        if (adProb == 0) {
            return false;
        }

        long now = System.currentTimeMillis();
        return now % adProb == 0;
    }

    /**
     * An empty set matches any word, so every word counts as hot until a fetch supplies a list.
     */
    public boolean isHotWord(String word) {
        return (hotWords.size() == 0) || hotWords.contains(word);
    }

    /**
     * Records a fresh load and clears adShowing, which restarts the one-hour age check in
     * needsAdReload.
     */
    public void onAdLoaded(com.facebook.ads.InterstitialAd loadedAd) {
        if (loadedAd == adView) {
            lastAdLoadTime = System.currentTimeMillis();
            adShowing = false;
        } else
            Log.d("RemoteConfigManager", "ad change when set ad load time");
    }

    /**
     * Same clock test as isAdProbHit but with allProb. With the default 2, about every other call
     * hits.
     */
    public boolean isAllProbHit() {
        if (allProb == 0) {
            return false;
        }
        long now = System.currentTimeMillis();
        return now % allProb == 0;
    }

    /**
     * Each install draws one number from 0 to 9 once and keeps it, so its type stays fixed while
     * speedupTypeNum changes. With speedupTypeNum 3, installs that drew 0, 1 or 2 get type 1 and
     * all others get type 0.
     */
    public int getSpeedupType() {
        int randomNum = ChargeSettings.getInt(context, LauncherApp.getPreferencesName(), "speedup_random_num", -1);
        if (randomNum == -1) {
            randomNum = (int) (Math.random() * 10);
            ChargeSettings.put(context, LauncherApp.getPreferencesName(), "speedup_random_num", randomNum);
        }
        int speedUpType = ((randomNum < speedupTypeNum) ? 1 : 0);
        Log.d("RemoteConfigManager", "getSpeedupType: " + speedUpType + " randomNum:" + randomNum);
        return speedUpType;
    }

    /**
     * Rotates through adTypes with a saved index. A missing index, or one out of range because the
     * list got shorter, is replaced by a random start. The next index wraps: with 4 types and
     * index 3 it returns the fourth type and saves 0.
     */
    public String getNextAdType() {
        int adIndex = ChargeSettings.getInt(context, "ad_type_current_index", -1);
        if (adIndex == -1 || adIndex >= adTypes.size()) {
            Random random = new Random();
            adIndex = random.nextInt(adTypes.size());
        }
        ChargeSettings.put(context, "ad_type_current_index", (adIndex + 1) % adTypes.size());
        String adType = adTypes.get(adIndex);
        Log.d("RemoteConfigManager", "getLockerTypeBySeq: adType:" + adType);
        return adType;
    }

    public ViewIntentHolder getPendingAction() {
        return pendingAction;
    }

    public boolean isAdEnabled() {
        return status == 1;
    }

    /**
     * True when there is no ad, the ad has never loaded, it has been showing for more than 10
     * minutes, or it loaded more than an hour ago.
     */
    public boolean needsAdReload() {
        return adView == null ||
                lastAdLoadTime == -1 ||
                ((adShowing && (System.currentTimeMillis() - lastAdShowTime) > 600 * 1000)
                        || System.currentTimeMillis() - lastAdLoadTime > 60 * 60 * 1000);
    }

    /**
     * Falls back to a Google search prefix when no search URI has been fetched or the fetched one
     * is empty.
     */
    public String getSearchUri() {
        return TextUtils.isEmpty(searchUri) ? "http://www.google.com/search?q=" : searchUri;
    }

    /**
     * firebaseConfig is set only when Play Services was available at construction, so whether it
     * exists decides which fetch path runs.
     */
    public void fetchConfig() {
        if (firebaseConfig != null) {
            fetchFirebaseData();
        } else {
            fetchRemoteConfig();
        }
    }

    /**
     * Fetches the config over HTTP through VolleyHelper's request queue, then parses the JSON
     * response in the listener below.
     */
    public void fetchRemoteConfig() {
        Response.Listener rsListener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseResponse((JSONObject) response);
            }

            public void parseResponse(JSONObject response) {
                Log.d("RemoteConfigManager", "onResponse: " + response);

                try {
                    // Only a response with status 1 is applied. Any other response, or one with no
                    // status, changes nothing.
                    if (response.has("status") && response.getInt("status") == 1) {
                        String data = response.getString("data");
                        Log.d("RemoteConfigManager", "onResponse: " + data);
                        JSONObject jsonObject = null;
                        if (data != null) {
                            // the payload is Base64 with its two halves swapped
                            String jsonStr = swapHalves(data);
                            jsonStr = new String(Base64.decode(jsonStr, Base64.DEFAULT));
                            Log.d("RemoteConfigManager", "onResponse: jsonStr = " + jsonStr);
                            jsonObject = new JSONObject(jsonStr);
                        }
                        Log.d("RemoteConfigManager", "onResponse: JsonObject " + jsonObject);
                        if (jsonObject == null) {
                            return;
                        }
                        // A missing key or a failed decode throws into the catch below. Fields
                        // assigned before that point keep their new values; later fields stay as
                        // they were.
                        JSONArray hots = jsonObject.getJSONArray("hots");
                        for (int i = 0, len = hots.length(); i < len; i++) {
                            String hot = hots.getString(i);
                            hotWords.add(hot);
                        }
                        adProb = jsonObject.getInt("prob");
                        allProb = jsonObject.getInt("all_prob");

                        status = jsonObject.getInt("status");
                        simpleLockerOpen = jsonObject.getBoolean("sl");
                        batteryLockOpen = jsonObject.getBoolean("bl");
                        batteryLockType = jsonObject.getInt("fbl");
                        simpleLockerType = jsonObject.getInt("fsl");
                        lockerTypeNum = jsonObject.getInt("locker_t_n");
                        speedupTypeNum = jsonObject.getInt("speedup_t_n");
                        searchUri = jsonObject.getString("search_uri");
                        simpleLockDelay = jsonObject.getInt("sl_d");
                        batteryLockDelay = jsonObject.getInt("bl_d");

                        String cd = jsonObject.getString("cd");
                        String mb = jsonObject.getString("mb");
                        String tp = jsonObject.getString("tp");
                        String aci = jsonObject.getString("aci");
                        String aac = jsonObject.getString("aac");
                        String sp2 = jsonObject.getString("sp2");

                        saveConfig("cd", cd);
                        saveConfig("mb", mb);
                        saveConfig("tp", tp);
                        saveConfig("aci", aci);
                        saveConfig("aac", aac);
                        saveConfig("sp2", sp2);

                        syncLockerSettings();

                        saveFetchTime();

                        // The ad arrays are read after the locker sync and the fetch time save,
                        // unlike in the Firebase path. So a missing ads or adx key still leaves
                        // those two saved.
                        JSONArray jsonAds = jsonObject.getJSONArray("ads");
                        JSONArray jsonAdx = jsonObject.getJSONArray("adx");

                        saveAdProbs(jsonAds);
                        saveAdTypes(jsonAdx);
                        saveBatteryLockType();
                        saveBatteryLockDelay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener rsErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("RemoteConfigManager", "fail donwload remote config file:" + error.getMessage());
            }
        };

        RequestQueue rsQueue = VolleyHelper.getRequestQueue(context);
        Map params = new HashMap();
        // The request sends an empty JSON object as its body.
        JSONObject rsJsonObject = new JSONObject(params);
        JsonObjectRequest rsRequest = new JsonObjectRequest(
                Request.Method.GET,
                "http://update.appvendor.example:3001/config/v3/?themeId=s8edge",
                rsJsonObject,
                rsListener,
                rsErrorListener);
        rsQueue.add(rsRequest);
    }

    /**
     * A name paired with a prob, parsed from one entry of the ads array.
     */
    static class AdProbability {
        private String name;
        private int prob;

        public AdProbability(String name, int prob) {
            this.name = name;
            this.prob = prob;
        }

        public String getName() {
            return name;
        }

        public int getProb() {
            return prob;
        }

        @Override
        public String toString() {
            return getName() + " prob:" + getProb();
        }
    }

    /**
     * An inner, non-static class, so each holder belongs to the manager that created it. Its
     * fields are public and can be reassigned.
     */
    public class ViewIntentHolder {

        public Intent intent;
        public View view;
        public Object data;

        public ViewIntentHolder(View view, Intent intent, Object data) {
            this.view = view;
            this.intent = intent;
            this.data = data;
        }
    }
}
