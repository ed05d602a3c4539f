// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served by any registry).
// An okhttp request body over the SDK's request body.
package com.bytedance.sdk.open.aweme.adapter.okhttp;

import com.bytedance.sdk.open.aweme.core.net.OpenRequestBody;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class OpenOkHttpRequestBodyWrapper extends RequestBody {

    private final OpenRequestBody body;

    public OpenOkHttpRequestBodyWrapper(OpenRequestBody body) {
        this.body = body;
    }

    @Override
    public MediaType contentType() {
        return body.contentType == null ? null : MediaType.parse(body.contentType);
    }

    @Override
    public long contentLength() {
        return body.content.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(body.content);
    }
}
