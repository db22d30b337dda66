// Stand-in for firebase-config's FirebaseRemoteConfig (legacy API as util/RemoteConfigManager calls it,
// not served). Defaults come from a <defaultsMap> XML resource; fetch() GETs a JSON object of
// key -> string values from System property "launcher.server" + "/remote-config" on a background
// thread and completes its Task (listeners run on the main thread); activateFetched() makes the
// fetched values active. Like the real SDK, which is set up at app start, it uses the running
// Application as its context.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private long lastFetchMillis = -1;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /**
     * Unlike Firebase, which builds the instance from the default FirebaseApp, this stub finds the
     * running Application by reflection and throws IllegalStateException when there is none.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            Context app = null;
            try {
                app = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                // handled below
            }
            if (app == null) {
                throw new IllegalStateException("No running application for FirebaseRemoteConfig");
            }
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        final FirebaseRemoteConfigSettings current = settings;
        final long fetchTime = lastFetchMillis;
        return new FirebaseRemoteConfigInfo() {
            @Override
            public FirebaseRemoteConfigSettings getConfigSettings() {
                return current;
            }

            @Override
            public String toString() {
                return "FirebaseRemoteConfigInfo{developerMode=" + current.isDeveloperModeEnabled()
                        + ", lastFetchMillis=" + fetchTime + "}";
            }
        };
    }

    /** Reads <defaultsMap><entry><key/><value/></entry>...</defaultsMap>. */
    public synchronized void setDefaults(int resourceId) {
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        defaults.put(key, value == null ? "" : value);
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad defaults resource " + resourceId, e);
        } finally {
            parser.close();
        }
    }

    /**
     * Unlike Firebase, which fetches from its own backend, this stub downloads a flat JSON object
     * from the "launcher.server" property plus "/remote-config". The task fails at once when that
     * property is unset. The developer-mode flag in the settings changes nothing here; only
     * getInfo reports it.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        synchronized (this) {
            if (lastFetchMillis >= 0
                    && System.currentTimeMillis() - lastFetchMillis < cacheExpirationSeconds * 1000L) {
                return Tasks.forResult(null);
            }
        }
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String server = System.getProperty("launcher.server");
        if (server == null || server.isEmpty()) {
            source.setException(new IllegalStateException("System property launcher.server is not set"));
            return source.getTask();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> values = download(server + "/remote-config");
                    synchronized (FirebaseRemoteConfig.this) {
                        fetched = values;
                        lastFetchMillis = System.currentTimeMillis();
                    }
                    source.setResult(null);
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        }, "remote-config-fetch").start();
        return source.getTask();
    }

    private static Map<String, String> download(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.optString(key));
            }
            return values;
        } finally {
            conn.disconnect();
        }
    }

    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    private synchronized String value(String key) {
        String v = active.get(key);
        return v != null ? v : defaults.get(key);
    }

    public String getString(String key) {
        String v = value(key);
        return v == null ? "" : v;
    }

    public boolean getBoolean(String key) {
        String v = value(key);
        if (v == null) {
            return false;
        }
        v = v.trim().toLowerCase();
        return v.equals("true") || v.equals("1") || v.equals("yes") || v.equals("y") || v.equals("on") || v.equals("t");
    }

    public long getLong(String key) {
        String v = value(key);
        try {
            return v == null ? 0L : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
