// Stand-in for the theme store's servers (themes, theme categories, promotions, icon packs,
// wallpapers and their tags, the random wallpaper, and the images and downloads they name): the
// endpoints of StubServer that the store's lists and details call. Answers are computed from the
// request (language, paging, tag) over the catalogue in stubs/data/store/; a download is a theme
// package built with aapt for the catalogue entry it names.
package com.zenrinor.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

final class StoreEndpoints {

    private StoreEndpoints() {
    }

    static void register(final StubServer server) {
        server.handle("/v2/themes/recently/a", new Endpoint() {
            @Override
            public Response handle(Request request) throws Exception {
                return themePage(server, request, "date", null);
            }
        });
        server.handle("/v2/themes/alltime/a", new Endpoint() {
            @Override
            public Response handle(Request request) throws Exception {
                return themePage(server, request, "dcount", null);
            }
        });
        Endpoint byTag = new Endpoint() {
            @Override
            public Response handle(Request request) throws Exception {
                return themePage(server, request, "date", value(request, "tag", ""));
            }
        };
        server.handle("/themes", byTag);
        server.handle("/themes/v2", byTag);
        server.handle("/v2/themes/categories", new Endpoint() {
            @Override
            public Response handle(Request request) throws Exception {
                return categories(server, "themes.json", "categories", "themes", request);
            }
        });
        server.handle("/promote", new Endpoint() {
            @Override
            public Response handle(Request request) throws Exception {
                return promote(server, request);
            }
        });
        server.handle("/iconpacks", new Endpoint() {
            @Override
            public Response handle(Request request) throws Exception {
                return iconPackPage(server, request);
            }
        });
        server.handle("/v1/wallpapers/all/tags", new Endpoint() {
            @Override
            public Response handle(Request request) throws Exception {
                return categories(server, "wallpapers.json", "tags", "wallpapers", request);
            }
        });
        server.handle("/v1/wallpapers/tags/*", new Endpoint() {
            @Override
            public Response handle(Request request) throws Exception {
                return wallpaperPage(server, request);
            }
        });
        server.handle("/v1/wallpapers/random", new Endpoint() {
            @Override
            public Response handle(Request request) throws Exception {
                return randomWallpaper(server, request);
            }
        });
        server.handle("/store/img/*", new Endpoint() {
            @Override
            public Response handle(Request request) throws Exception {
                // Every image URL gets the same placeholder.png bytes, labelled image/png,
                // whatever its kind, entry or file name; the preview URLs that themeJson builds
                // end in .jpg and get that PNG too.
                return new Response(200, "image/png", file("placeholder.png"));
            }
        });
        server.handle("/store/download/*", new Endpoint() {
            @Override
            public Response handle(Request request) throws Exception {
                return download(request);
            }
        });
    }

    private static byte[] file(String name) throws Exception {
        return Files.readAllBytes(new File(new File(LauncherEndpoints.dataDir(), "store"), name).toPath());
    }

    /**
     * GET /store/download/KIND/PNAME.zip (KIND themes or iconpacks): the package of that catalogue
     * entry; 404 for an entry the catalogue doesn't hold.
     */
    static Endpoint.Response download(Endpoint.Request request) throws Exception {
        String[] parts = request.path.substring("/store/download/".length()).split("/");
        if (parts.length == 2 && parts[1].endsWith(".zip") && ("themes".equals(parts[0]) || "iconpacks".equals(parts[0]))) {
            String pname = parts[1].substring(0, parts[1].length() - ".zip".length());
            JSONArray entries = catalogue(parts[0] + ".json").getJSONArray(parts[0]);
            for (int i = 0; i < entries.length(); i++) {
                if (entries.getJSONObject(i).getString("pname").equals(pname)) {
                    return new Endpoint.Response(200, "application/vnd.android.package-archive",
                            buildPackage(pname, entries.getJSONObject(i).getString("title")));
                }
            }
        }
        return Endpoint.Response.text(404, "no package for " + request.path);
    }

    /**
     * The resources of stubs/data/store/package/ (a wallpaper, a preview, an icon that both
     * theme_app_icons and an icon pack's appfilter name) built with aapt as the package pname, its
     * "title" string and label the title. Its manifest is written here: the package's resources
     * take its package name, under which the app looks them up.
     */
    private static byte[] buildPackage(String pname, String title) throws Exception {
        File dir = Files.createTempDirectory("store-package").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        File values = new File(dir, "res/values");
        File apk = new File(dir, "package.apk");
        try {
            values.mkdirs();
            Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                    + " package=\"" + pname + "\" android:versionCode=\"1\">"
                    + "<application android:label=\"@string/title\" /></manifest>").getBytes(StandardCharsets.UTF_8));
            String text = title.replace("&", "&amp;").replace("<", "&lt;").replace("\\", "\\\\").replace("\"", "\\\"");
            Files.write(new File(values, "strings.xml").toPath(),
                    ("<resources><string name=\"title\">\"" + text + "\"</string></resources>").getBytes(StandardCharsets.UTF_8));
            Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                    "-S", new File(dir, "res").getPath(),
                    "-S", new File(LauncherEndpoints.dataDir(), "store/package/res").getPath(), "--auto-add-overlay",
                    "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                    .redirectErrorStream(true).start();
            String output = StubServer.readBody(aapt.getInputStream());
            if (aapt.waitFor() != 0) {
                throw new IOException("aapt failed: " + output);
            }
            return Files.readAllBytes(apk.toPath());
        } finally {
            for (File f : new File[]{apk, new File(values, "strings.xml"), values, values.getParentFile(), manifest, dir}) {
                f.delete();
            }
        }
    }

    private static JSONObject catalogue(String name) throws Exception {
        return LauncherEndpoints.readJson("store/" + name);
    }

    /** A parameter of the JSON body of a POST, else of the query; fallback when neither has it. */
    static String value(Endpoint.Request request, String name, String fallback) {
        if (request.body != null && request.body.trim().startsWith("{")) {
            try {
                JSONObject body = new JSONObject(request.body);
                if (body.has(name) && !body.isNull(name)) {
                    return body.get(name).toString();
                }
            } catch (org.json.JSONException ignored) {
                // a body that isn't JSON counts as none
            }
        }
        String query = request.param(name);
        return query == null ? fallback : query;
    }

    static int intValue(Endpoint.Request request, String name, int fallback) {
        try {
            return Integer.parseInt(value(request, name, String.valueOf(fallback)).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** "fr_FR" or "fr" gives "fr"; none gives "en". */
    static String language(Endpoint.Request request) {
        String lang = value(request, "language", "en");
        int cut = lang.indexOf('_');
        return cut > 0 ? lang.substring(0, cut) : lang;
    }

    /** A text in the request's language, else in English. */
    private static String localized(JSONObject texts, String lang) throws Exception {
        return texts.has(lang) ? texts.getString(lang) : texts.getString("en");
    }

    /** The entries sorted by one field, highest first (dates sort as text). */
    private static List<JSONObject> sorted(JSONArray array, final String field) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.opt(field) instanceof Number
                        ? Long.compare(b.optLong(field), a.optLong(field))
                        : b.optString(field).compareTo(a.optString(field));
            }
        });
        return list;
    }

    /** The theme (or icon pack) as the client reads it, with image and download URLs on this server. */
    private static JSONObject themeJson(StubServer server, String kind, JSONObject entry, String lang) throws Exception {
        String pname = entry.getString("pname");
        String img = server.baseUrl() + "/store/img/" + kind + "/" + pname + "/";
        JSONObject json = new JSONObject();
        json.put("title", entry.getString("title"));
        json.put("promoteImg", img + "cover.png");
        json.put("pname", pname);
        json.put("author", entry.getString("author"));
        json.put("summary", localized(entry.getJSONObject("summary"), lang));
        json.put("logo", img + "logo.png");
        json.put("timg", img + "thumb.png");
        json.put("gpurl", entry.getBoolean("gp") ? "https://play.google.com/store/apps/details?id=" + pname : "");
        json.put("zipurl", server.baseUrl() + "/store/download/" + kind + "/" + pname + ".zip");
        json.put("dcount", String.valueOf(entry.getInt("dcount")));
        json.put("tag", entry.optString("tag", ""));
        JSONArray previews = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            previews.put(img + "preview" + i + "/original.jpg");
        }
        json.put("dimg", previews);
        return json;
    }

    /** {total, data}: the page from startIndex of pageNum entries, out of those (of the tag) in order. */
    private static Endpoint.Response page(StubServer server, Endpoint.Request request, String kind,
                                          List<JSONObject> entries) throws Exception {
        int start = Math.max(0, intValue(request, "startIndex", 0));
        int count = Math.max(0, intValue(request, "pageNum", 30));
        String lang = language(request);
        JSONArray data = new JSONArray();
        for (int i = start; i < Math.min(entries.size(), start + count); i++) {
            data.put(themeJson(server, kind, entries.get(i), lang));
        }
        return Endpoint.Response.json(200, new JSONObject().put("total", entries.size()).put("data", data));
    }

    static Endpoint.Response themePage(StubServer server, Endpoint.Request request, String order, String tag)
            throws Exception {
        List<JSONObject> themes = new ArrayList<>();
        for (JSONObject theme : sorted(catalogue("themes.json").getJSONArray("themes"), order)) {
            if (tag == null || tag.isEmpty() || tag.equals(theme.getString("tag"))) {
                themes.add(theme);
            }
        }
        return page(server, request, "themes", themes);
    }

    static Endpoint.Response iconPackPage(StubServer server, Endpoint.Request request) throws Exception {
        return page(server, request, "iconpacks", sorted(catalogue("iconpacks.json").getJSONArray("iconpacks"), "date"));
    }

    /** {data}: num themes, those of the tag first, then the others, each group most downloaded first. */
    static Endpoint.Response promote(StubServer server, Endpoint.Request request) throws Exception {
        String tag = value(request, "tag", "");
        int num = Math.max(0, intValue(request, "num", 10));
        List<JSONObject> same = new ArrayList<>();
        List<JSONObject> others = new ArrayList<>();
        for (JSONObject theme : sorted(catalogue("themes.json").getJSONArray("themes"), "dcount")) {
            (tag.equals(theme.getString("tag")) ? same : others).add(theme);
        }
        same.addAll(others);
        JSONArray data = new JSONArray();
        String lang = language(request);
        for (int i = 0; i < Math.min(num, same.size()); i++) {
            data.put(themeJson(server, "themes", same.get(i), lang));
        }
        return Endpoint.Response.json(200, new JSONObject().put("data", data));
    }

    /** {data: [{category, icon, id}]}: the theme categories or wallpaper tags, named in the request's language. */
    static Endpoint.Response categories(StubServer server, String file, String key, String kind,
                                        Endpoint.Request request) throws Exception {
        JSONArray all = catalogue(file).getJSONArray(key);
        String lang = language(request);
        JSONArray data = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject category = all.getJSONObject(i);
            String id = category.getString("id");
            data.put(new JSONObject().put("category", localized(category.getJSONObject("name"), lang))
                    .put("icon", server.baseUrl() + "/store/img/" + kind + "/tag-" + id + ".png").put("id", id));
        }
        return Endpoint.Response.json(200, new JSONObject().put("data", data));
    }

    /** A wallpaper as WallpaperDao.parseWallpaper reads it. */
    private static JSONObject wallpaperJson(StubServer server, JSONObject entry, String lang) throws Exception {
        String id = entry.getString("id");
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("title", entry.getString("title"));
        json.put("description", localized(entry.getJSONObject("description"), lang));
        json.put("downloads_count", entry.getInt("downloads"));
        json.put("user", new JSONObject().put("name", entry.getString("author"))
                .put("homepage", entry.getString("homepage")).put("description", JSONObject.NULL));
        json.put("license", new JSONObject().put("type", entry.getString("license"))
                .put("link", entry.getString("licenseLink")));
        JSONArray images = new JSONArray();
        for (String type : new String[]{"image", "max", "preview", "thumbnail"}) {
            images.put(new JSONObject().put("type", type)
                    .put("url", server.baseUrl() + "/store/img/wallpapers/" + id + "/" + type + ".png"));
        }
        json.put("images", images);
        JSONArray tags = new JSONArray();
        JSONArray entryTags = entry.getJSONArray("tags");
        for (int i = 0; i < entryTags.length(); i++) {
            tags.put(new JSONObject().put("tag", entryTags.getString(i)));
        }
        json.put("tags", tags);
        return json;
    }

    /**
     * GET /v1/wallpapers/tags/TAG?language&pageSize&page (page from 1): "latest" is every wallpaper
     * newest first, "hot" most downloaded first, any other tag the wallpapers that carry it.
     * {data: [...]}, empty past the last page.
     */
    static Endpoint.Response wallpaperPage(StubServer server, Endpoint.Request request) throws Exception {
        String tag = request.path.substring("/v1/wallpapers/tags/".length());
        int pageSize = Math.max(1, intValue(request, "pageSize", 20));
        int page = Math.max(1, intValue(request, "page", 1));
        JSONArray all = catalogue("wallpapers.json").getJSONArray("wallpapers");
        List<JSONObject> chosen = new ArrayList<>();
        for (JSONObject wallpaper : sorted(all, "hot".equals(tag) ? "downloads" : "date")) {
            String tags = wallpaper.getJSONArray("tags").toString();
            if ("latest".equals(tag) || "hot".equals(tag) || tags.contains("\"" + tag + "\"")) {
                chosen.add(wallpaper);
            }
        }
        String lang = language(request);
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * pageSize; i < Math.min(chosen.size(), page * pageSize); i++) {
            data.put(wallpaperJson(server, chosen.get(i), lang));
        }
        return Endpoint.Response.json(200, new JSONObject().put("data", data));
    }

    /** GET /v1/wallpapers/random?a=N: one wallpaper, picked with N as the seed. */
    static Endpoint.Response randomWallpaper(StubServer server, Endpoint.Request request) throws Exception {
        JSONArray all = catalogue("wallpapers.json").getJSONArray("wallpapers");
        long seed;
        try {
            seed = Long.parseLong(value(request, "a", "0"));
        } catch (NumberFormatException e) {
            seed = value(request, "a", "0").hashCode();
        }
        JSONObject wallpaper = all.getJSONObject(new Random(seed).nextInt(all.length()));
        return Endpoint.Response.json(200, wallpaperJson(server, wallpaper, language(request)));
    }
}
