// Stand-in server part: one endpoint of StubServer, and the request it reads and the reply it gives.
package com.zenrinor.stubserver;

import java.util.Collections;
import java.util.Map;

/** Computes the reply of one path of {@link StubServer} from the request. */
public interface Endpoint {

    Response handle(Request request) throws Exception;

    /** A request as it arrived; StubServer records every one. */
    final class Request {
        public final String method;
        public final String path;
        /** The query as sent (null when there is none); params is its decoded form. */
        public final String rawQuery;
        /** Query parameters in order; a name sent twice keeps its first value. */
        public final Map<String, String> params;
        public final String body;

        public Request(String method, String path, String rawQuery, Map<String, String> params, String body) {
            this.method = method;
            this.path = path;
            this.rawQuery = rawQuery;
            this.params = Collections.unmodifiableMap(params);
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        @Override
        public String toString() {
            return method + " " + path + (rawQuery == null ? "" : "?" + rawQuery);
        }
    }

    /** Status, content type and body of a reply. */
    final class Response {
        public final int status;
        public final String contentType;
        public final String body;
        /** The body as bytes: body in UTF-8, or the file of a binary reply. */
        public final byte[] bytes;

        public Response(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.bytes = body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }

        private Response(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.body = "";
            this.bytes = bytes;
        }

        public static Response binary(int status, String contentType, byte[] bytes) {
            return new Response(status, contentType, bytes);
        }

        public static Response json(int status, Object json) {
            return new Response(status, "application/json; charset=utf-8", String.valueOf(json));
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text);
        }
    }
}
