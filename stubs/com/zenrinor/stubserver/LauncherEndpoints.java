// Stand-in for the app's remote config server, install-report server, update server and hot-words
// service, and for the ad networks' image hosts: the endpoints of StubServer that
// util.RemoteConfigManager (and the Firebase Remote Config stand-in), util.InstallReporter,
// util.UpdateChecker, search.HotWordsManager and the ad stand-ins' image URLs call. Answers come from the request and the data files.
package com.zenrinor.stubserver;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Iterator;

final class LauncherEndpoints {

    private LauncherEndpoints() {
    }

    static void register(StubServer server) {
        server.handle("/config/v3/", new Endpoint() {
            @Override
            public Response handle(Request request) throws Exception {
                return configV3(request);
            }
        });
        server.handle("/remote-config", new Endpoint() {
            @Override
            public Response handle(Request request) throws Exception {
                return firebaseConfig(request);
            }
        });
        server.handle("/installed", new Endpoint() {
            @Override
            public Response handle(Request request) {
                return installed(request);
            }
        });
        server.handle("/update/v2/", new Endpoint() {
            @Override
            public Response handle(Request request) throws Exception {
                return update(request);
            }
        });
        server.handle("/hotwords", new Endpoint() {
            @Override
            public Response handle(Request request) throws Exception {
                return hotWords(request);
            }
        });
        server.handle("/ads/*", new Endpoint() {
            @Override
            public Response handle(Request request) throws Exception {
                return adImage(request);
            }
        });
    }

    /** The folder of the data files: system property "stubserver.data", default "stubs/data". */
    static File dataDir() {
        return new File(System.getProperty("stubserver.data", "stubs/data"));
    }

    static JSONObject readJson(String name) throws IOException, org.json.JSONException {
        byte[] bytes = Files.readAllBytes(new File(dataDir(), name).toPath());
        return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
    }

    /**
     * remote-config.json "defaults", with the keys of "themes"[themeId] laid over them. A themeId
     * the file doesn't list gets the defaults.
     */
    static JSONObject remoteConfig(String themeId) throws Exception {
        JSONObject file = readJson("remote-config.json");
        JSONObject config = new JSONObject(file.getJSONObject("defaults").toString());
        JSONObject themes = file.optJSONObject("themes");
        JSONObject theme = themes == null || themeId == null ? null : themes.optJSONObject(themeId);
        if (theme != null) {
            for (Iterator<String> keys = theme.keys(); keys.hasNext(); ) {
                String key = keys.next();
                config.put(key, theme.get(key));
            }
        }
        return config;
    }

    /**
     * RemoteConfigManager.fetchRemoteConfig: GET /config/v3/?themeId=ID. Answers
     * {status:1, data:...} where data is the config JSON in Base64 with its halves swapped, the
     * encoding the client undoes (swapHalves, then Base64). Without a themeId: {status:0}.
     */
    static Endpoint.Response configV3(Endpoint.Request request) throws Exception {
        String themeId = request.param("themeId");
        JSONObject reply = new JSONObject();
        if (themeId == null || themeId.isEmpty()) {
            reply.put("status", 0);
            reply.put("msg", "themeId missing");
            return Endpoint.Response.json(200, reply);
        }
        reply.put("status", 1);
        reply.put("data", encodePayload(remoteConfig(themeId).toString()));
        return Endpoint.Response.json(200, reply);
    }

    /**
     * The client's swapHalves(s) moves the last floor(len/2) characters to the front; so the server
     * sends the Base64 text with its first floor(len/2) characters moved to the end.
     */
    static String encodePayload(String json) {
        String base64 = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        int k = base64.length() / 2;
        return base64.substring(k) + base64.substring(0, k);
    }

    /**
     * The Firebase Remote Config stand-in: GET /remote-config[?themeId=ID]. The same config as
     * /config/v3/, as one JSON object of string key to string value (numbers and booleans as text,
     * arrays as JSON text), the form Firebase hands its values out in.
     */
    static Endpoint.Response firebaseConfig(Endpoint.Request request) throws Exception {
        JSONObject config = remoteConfig(request.param("themeId"));
        JSONObject reply = new JSONObject();
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String key = keys.next();
            reply.put(key, String.valueOf(config.get(key)));
        }
        return Endpoint.Response.json(200, reply);
    }

    /**
     * InstallReporter.reportInstall: GET /installed?<report params>&referrer=...&welcomeAgreed=...
     * The server records the request (StubServer.requests("/installed")); the client ignores the
     * reply. A report without a referrer parameter is refused with 400.
     */
    static Endpoint.Response installed(Endpoint.Request request) {
        if (!request.params.containsKey("referrer")) {
            return Endpoint.Response.text(400, "referrer missing");
        }
        return Endpoint.Response.text(200, "ok");
    }

    /**
     * UpdateChecker: GET /update/v2/?themeId=ID&ver=NAME&os=VERSION_CODE&...&lang=LANG. The latest
     * version of the theme comes from update.json. Always answers version_code; when the client's os
     * (its version code) is lower, or not sent, also update_type, title, descript (in lang when the
     * file has it, else "en"), play_store and url. An unknown themeId answers 404.
     */
    static Endpoint.Response update(Endpoint.Request request) throws Exception {
        JSONObject themes = readJson("update.json").getJSONObject("themes");
        String themeId = request.param("themeId");
        JSONObject latest = themeId == null ? null : themes.optJSONObject(themeId);
        if (latest == null) {
            return Endpoint.Response.json(404, new JSONObject().put("error", "unknown themeId " + themeId));
        }
        int latestCode = latest.getInt("version_code");
        JSONObject reply = new JSONObject();
        reply.put("version_code", latestCode);
        int clientCode = parseInt(request.param("os"), -1);
        if (clientCode < latestCode) {
            String lang = request.param("lang");
            reply.put("version_name", latest.getString("version_name"));
            reply.put("update_type", latest.getString("update_type"));
            reply.put("title", localized(latest.get("title"), lang));
            reply.put("descript", localized(latest.get("descript"), lang));
            reply.put("play_store", latest.getString("play_store"));
            reply.put("url", latest.getString("url"));
        }
        return Endpoint.Response.json(200, reply);
    }

    /**
     * The ad stand-ins' images: GET /ads/<ad>/<name>.png. Every ad shows the same placeholder of
     * each kind, ads/<name>.png of the data folder (icon, cover, adchoices); a name the folder
     * doesn't hold answers 404.
     */
    static Endpoint.Response adImage(Endpoint.Request request) throws IOException {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        File file = new File(new File(dataDir(), "ads"), name);
        if (name.isEmpty() || !file.isFile()) {
            return Endpoint.Response.text(404, "no image " + name);
        }
        return new Endpoint.Response(200, "image/png", Files.readAllBytes(file.toPath()));
    }

    /** A plain string, or an object of language to text: lang, else "en". */
    private static String localized(Object value, String lang) throws org.json.JSONException {
        if (!(value instanceof JSONObject)) {
            return String.valueOf(value);
        }
        JSONObject texts = (JSONObject) value;
        return lang != null && texts.has(lang) ? texts.getString(lang) : texts.getString("en");
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * The hot words of the day: "count" words (default 5) of hotwords.json, starting at the day's
     * place in the list, as {"status":0,"datas":[{title, url, source, textColor}]}; url is a web
     * search for the title.
     */
    static Endpoint.Response hotWords(Endpoint.Request request) throws Exception {
        org.json.JSONArray words = readJson("hotwords.json").getJSONArray("words");
        String countParam = request.param("count");
        int count = Math.min(words.length(), countParam == null ? 5 : Integer.parseInt(countParam));
        int first = (int) (java.time.LocalDate.now(java.time.ZoneOffset.UTC).toEpochDay() % words.length());
        org.json.JSONArray datas = new org.json.JSONArray();
        for (int i = 0; i < count; i++) {
            JSONObject word = words.getJSONObject((first + i) % words.length());
            datas.put(new JSONObject()
                    .put("title", word.getString("title"))
                    .put("url", "http://www.google.com/search?q="
                            + java.net.URLEncoder.encode(word.getString("title"), "UTF-8"))
                    .put("source", word.getString("source"))
                    .put("textColor", word.getString("textColor")));
        }
        return Endpoint.Response.json(200, new JSONObject().put("status", 0).put("datas", datas));
    }
}
