// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served by any registry).
// A response body: content type, length (-1 when unknown) and the open stream.
package com.bytedance.sdk.open.aweme.core.net;

import java.io.InputStream;

public class OpenResponseBody {

    public final String contentType;
    public final long contentLength;
    public final InputStream stream;

    public OpenResponseBody(String contentType, long contentLength, InputStream stream) {
        this.contentType = contentType;
        this.contentLength = contentLength;
        this.stream = stream;
    }
}
