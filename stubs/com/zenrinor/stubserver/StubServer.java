// Stand-in for the app's servers that can't be had (remote config, install report, update check, ...):
// one small HTTP server on 127.0.0.1. The app reaches it through the "launcher.server" setting read by
// util.VolleyHelper, e.g. System.setProperty("launcher.server", server.baseUrl()); the fixed hosts that
// Glide and HttpURLConnection reach without that queue, through the JVM's HTTP proxy setting, which
// start() points at this server.
package com.zenrinor.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * An endpoint table on com.sun.net.httpserver. Every request is recorded, answered or not, so a test
 * can check what the app sent. Data files are read from the folder named by the system property
 * "stubserver.data" (default "stubs/data", relative to the working directory).
 */
public class StubServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final List<Endpoint.Request> requests = new CopyOnWriteArrayList<>();

    private StubServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port) with the app's endpoints, as the JVM's HTTP proxy. */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }
        });
        final StubServer stub = new StubServer(http, executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.dispatch(exchange);
            }
        });
        http.setExecutor(executor);
        LauncherEndpoints.register(stub);
        WeatherEndpoints.register(stub);
        StoreEndpoints.register(stub);
        NewsEndpoints.register(stub);
        SearchEndpoints.register(stub);
        http.start();
        // A request to another host comes here as a proxied one and is answered by its path (stop()
        // leaves the setting, so a later load fails on this machine instead of going out).
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.port()));
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Sets the endpoint of a path (exact path; a trailing slash is optional). "/name/*" is the
     * endpoint of every path under /name/ that has none of its own.
     */
    public void handle(String path, Endpoint endpoint) {
        endpoints.put(trimSlash(path), endpoint);
    }

    /** The requests that went to one path (a trailing slash is optional). */
    public List<Endpoint.Request> requests(String path) {
        List<Endpoint.Request> result = new ArrayList<>();
        for (Endpoint.Request r : requests) {
            if (trimSlash(r.path).equals(trimSlash(path))) {
                result.add(r);
            }
        }
        return result;
    }

    /** Waits up to timeoutMillis for a request to the path; returns the first one, or null. */
    public Endpoint.Request awaitRequest(String path, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            List<Endpoint.Request> found = requests(path);
            if (!found.isEmpty()) {
                return found.get(0);
            }
            if (System.currentTimeMillis() >= end) {
                return null;
            }
            Thread.sleep(20);
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Endpoint.Request request = new Endpoint.Request(path, parseQuery(exchange.getRequestURI().getRawQuery()),
                    exchange.getRemoteAddress().getAddress().getHostAddress(),
                    readBody(exchange.getRequestBody()));
            requests.add(request);
            Endpoint endpoint = endpoints.get(trimSlash(path));
            // a path under "/x/*" goes to that endpoint when it has none of its own
            for (String p = trimSlash(path); endpoint == null && p.lastIndexOf('/') > 0; ) {
                p = p.substring(0, p.lastIndexOf('/'));
                endpoint = endpoints.get(p + "/*");
            }
            Endpoint.Response response;
            if (endpoint == null) {
                response = Endpoint.Response.text(404, "no endpoint for " + path);
            } else {
                try {
                    response = endpoint.handle(request);
                } catch (Exception e) {
                    response = Endpoint.Response.text(500, e.toString());
                }
            }
            byte[] bytes = response.body;
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    /** Splits a raw query at '&' and each part at its first '='; a part that won't decode stays raw. */
    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return params;
        }
        for (String part : rawQuery.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String name = decode(eq < 0 ? part : part.substring(0, eq));
            String value = eq < 0 ? "" : decode(part.substring(eq + 1));
            if (!params.containsKey(name)) {
                params.put(name, value);
            }
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String trimSlash(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
