// Stand-in for the news feed, its article pages and its image host: the endpoints of StubServer that
// news.newspage.manager.NewsContentManager, the news web views and the news list's image proxy URLs
// call. Answers are computed from the request and stubs/data/news (articles.json, images/).
package com.zenrinor.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class NewsEndpoints {

    private NewsEndpoints() {
    }

    static void register(final StubServer server) {
        server.handle("/v1/news", new Endpoint() {
            @Override
            public Response handle(Request request) throws Exception {
                return news(request, server.baseUrl());
            }
        });
        server.handle("/news/*", new Endpoint() {
            @Override
            public Response handle(Request request) throws Exception {
                return request.path.startsWith("/news/article/") ? article(request) : image(request.path);
            }
        });
        server.handle("/image.php", new Endpoint() {
            @Override
            public Response handle(Request request) throws Exception {
                return imageProxy(request);
            }
        });
    }

    private static File newsDir() {
        return new File(LauncherEndpoints.dataDir(), "news");
    }

    private static List<JSONObject> articles() throws IOException, org.json.JSONException {
        String text = new String(Files.readAllBytes(new File(newsDir(), "articles.json").toPath()),
                StandardCharsets.UTF_8);
        JSONArray all = new JSONObject(text).getJSONArray("articles");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            list.add(all.getJSONObject(i));
        }
        return list;
    }

    private static long millis(JSONObject article) throws org.json.JSONException {
        return Instant.parse(article.getString("published")).toEpochMilli();
    }

    /**
     * GET /v1/news?channel=hot&page=2&count=10: the channel's articles, newest first, page by page
     * (page from 1, count 10 by default); a page past the end answers an empty result.
     */
    static Endpoint.Response news(Endpoint.Request request, String baseUrl) throws Exception {
        String channel = request.param("channel");
        if (channel == null || channel.isEmpty()) {
            return Endpoint.Response.json(400, new JSONObject().put("status", "failure")
                    .put("message", "channel missing"));
        }
        int page = Math.max(1, parseInt(request.param("page"), 1));
        int count = Math.max(1, parseInt(request.param("count"), 10));
        List<JSONObject> inChannel = new ArrayList<>();
        for (JSONObject a : articles()) {
            if (channel.equals(a.getString("channel"))) {
                inChannel.add(a);
            }
        }
        Collections.sort(inChannel, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                try {
                    return Long.compare(millis(y), millis(x));
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        JSONArray result = new JSONArray();
        int from = (page - 1) * count;
        for (int i = from; i < Math.min(inChannel.size(), from + count); i++) {
            JSONObject a = inChannel.get(i);
            result.put(new JSONObject()
                    .put("docid", a.getString("id"))
                    .put("title", a.getString("title"))
                    .put("summary", a.getString("summary"))
                    .put("source", a.getString("source"))
                    .put("url", baseUrl + "/news/article/" + a.getString("id"))
                    .put("image", baseUrl + "/news/images/" + a.getString("image"))
                    .put("ctime", millis(a)));
        }
        JSONObject reply = new JSONObject()
                .put("status", "success")
                .put("channel", channel)
                .put("page", page)
                .put("total", inChannel.size())
                .put("has_more", from + count < inChannel.size())
                .put("result", result);
        return Endpoint.Response.json(200, reply);
    }

    /** GET /news/article/<id>: the article as a small HTML page; 404 for an id it doesn't hold. */
    static Endpoint.Response article(Endpoint.Request request) throws Exception {
        String id = request.path.substring("/news/article/".length());
        for (JSONObject a : articles()) {
            if (a.getString("id").equals(id)) {
                String html = "<html><head><title>" + escape(a.getString("title")) + "</title></head><body>"
                        + "<h1>" + escape(a.getString("title")) + "</h1>"
                        + "<p><i>" + escape(a.getString("source")) + "</i></p>"
                        + "<p>" + escape(a.getString("body")) + "</p></body></html>";
                return new Endpoint.Response(200, "text/html; charset=utf-8",
                        html.getBytes(StandardCharsets.UTF_8));
            }
        }
        return Endpoint.Response.text(404, "no article " + id);
    }

    /** GET /news/images/<name>: the placeholder PNG news/images/<name>; 404 for a name it doesn't hold. */
    static Endpoint.Response image(String path) throws IOException {
        String prefix = "/news/images/";
        String name = path.startsWith(prefix) ? path.substring(prefix.length()) : "";
        File file = new File(new File(newsDir(), "images"), name);
        if (name.isEmpty() || name.contains("/") || !file.isFile()) {
            return Endpoint.Response.text(404, "no image " + name);
        }
        return new Endpoint.Response(200, "image/png", Files.readAllBytes(file.toPath()));
    }

    /**
     * GET /image.php?type=_445x445&url=<image URL>: the news list's image proxy; it answers the
     * news image its url names (any host, path /news/images/<name>).
     */
    static Endpoint.Response imageProxy(Endpoint.Request request) throws IOException {
        String url = request.param("url");
        int at = url == null ? -1 : url.indexOf("/news/images/");
        if (at < 0) {
            return Endpoint.Response.text(404, "no image for " + url);
        }
        return image(url.substring(at));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
