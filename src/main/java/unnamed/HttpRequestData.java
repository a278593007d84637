/*
 * Groups a request URL, a header HashMap and a RequestPayload body in final fields; none of them
 * is copied.
 */
package unnamed;

import java.util.HashMap;

public final class HttpRequestData {
    public final String url;
    public final HashMap headers;
    public final RequestPayload body;

    public HttpRequestData(
        final String url,
        final HashMap headers,
        final RequestPayload body
    ) {
        this.url = url;
        this.headers = headers;
        this.body = body;
    }
}
