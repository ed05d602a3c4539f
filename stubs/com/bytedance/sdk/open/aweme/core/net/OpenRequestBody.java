// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served by any registry).
// A request body: its content type and bytes.
package com.bytedance.sdk.open.aweme.core.net;

public class OpenRequestBody {

    public final String contentType;
    public final byte[] content;

    public OpenRequestBody(String contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }
}
