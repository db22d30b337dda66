// Stand-in server part: one endpoint of StubServer, and the request it reads and the reply it gives.
package com.zenrinor.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/** Computes the reply of one path of {@link StubServer} from the request. */
public interface Endpoint {

    Response handle(Request request) throws Exception;

    /** A request's path, query and body as it arrived; StubServer records every one. */
    final class Request {
        public final String path;
        /** Query parameters in order, decoded; a name sent twice keeps its first value. */
        public final Map<String, String> params;
        /** The caller's IP address. */
        public final String remoteAddress;
        public final String body;

        public Request(String path, Map<String, String> params, String remoteAddress, String body) {
            this.remoteAddress = remoteAddress;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    /** Status, content type and body of a reply. */
    final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, Object json) {
            return new Response(status, "application/json; charset=utf-8",
                    String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
