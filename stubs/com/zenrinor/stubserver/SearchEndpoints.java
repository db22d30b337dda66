// Stand-in for the web search suggestion service that search.SearchInfoLoader asks
// (https://www.google.com/complete/search?hl=&client=android&q=): the phrases of
// stubs/data/search/words.txt that start with the typed text come first, then those that contain it,
// at most ten, answered as ["query", ["suggestion", ...]].
package com.zenrinor.stubserver;

import org.json.JSONArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class SearchEndpoints {

    private SearchEndpoints() {
    }

    static void register(StubServer server) {
        server.handle("/complete/search", new Endpoint() {
            @Override
            public Response handle(Request request) throws Exception {
                return suggestions(request.param("q"));
            }
        });
    }

    static Endpoint.Response suggestions(String query) throws Exception {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<String> first = new ArrayList<>();
        List<String> then = new ArrayList<>();
        for (String line : Files.readAllLines(new File(LauncherEndpoints.dataDir(), "search/words.txt").toPath(),
                StandardCharsets.UTF_8)) {
            String phrase = line.trim();
            if (q.isEmpty() || phrase.isEmpty()) {
                continue;
            }
            if (phrase.startsWith(q)) {
                first.add(phrase);
            } else if (phrase.contains(q)) {
                then.add(phrase);
            }
        }
        first.addAll(then);
        JSONArray words = new JSONArray();
        for (int i = 0; i < first.size() && i < 10; i++) {
            words.put(first.get(i));
        }
        return Endpoint.Response.json(200, new JSONArray().put(query == null ? "" : query).put(words));
    }
}
