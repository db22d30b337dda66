// The missing util.VolleyHelper: the app's one Volley queue, whose URLs the "launcher.server" setting redirects.
package com.zenrinor.launcher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.regex.Matcher;

/**
 * The app's one Volley RequestQueue, and the ImageLoader on it. The queue's HurlStack rewrites the
 * scheme, host and port of every URL to the setting "launcher.server" (a system property, e.g.
 * "http://127.0.0.1:8080") when it is set, so the code's fixed hosts reach that server; when it is
 * unset, URLs are unchanged. Requests are cancelled by tag.
 */
public class VolleyHelper {

    private static VolleyHelper instance;

    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private VolleyHelper(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(),
                new HurlStack(new HurlStack.UrlRewriter() {
                    @Override
                    public String rewriteUrl(String url) {
                        return rewrite(url);
                    }
                }));
        final LruCache<String, Bitmap> bitmaps =
                new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        return value.getByteCount();
                    }
                };
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return bitmaps.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                bitmaps.put(url, bitmap);
            }
        });
    }

    /** "https://host:1/a?b" with launcher.server=http://127.0.0.1:8080 gives "http://127.0.0.1:8080/a?b". */
    static String rewrite(String url) {
        String server = System.getProperty("launcher.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", Matcher.quoteReplacement(server));
    }

    public static synchronized VolleyHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyHelper(context);
        }
        return instance;
    }

    public static RequestQueue getRequestQueue(Context context) {
        return getInstance(context).requestQueue;
    }

    /** The loader of the queue made by the first getInstance/getRequestQueue call. */
    public static ImageLoader getImageLoader() {
        return instance.imageLoader;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    public Cache getCache() {
        return requestQueue.getCache();
    }

    /** Cancels every request whose tag starts with tag, except the one tagged keepTag (may be null). */
    public static void cancelRequests(final String tag, final String keepTag) {
        if (instance == null) {
            return;
        }
        instance.requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                Object t = request.getTag();
                return t instanceof String && ((String) t).startsWith(tag) && !t.equals(keepTag);
            }
        });
    }

    public static void cancelRequests(String tag) {
        cancelRequests(tag, null);
    }

    public static void cancelAll(String tag) {
        cancelRequests(tag, null);
    }
}
