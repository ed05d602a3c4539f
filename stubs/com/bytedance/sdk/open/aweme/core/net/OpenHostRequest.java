// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served by any registry).
// An HTTP request; the timeouts are in milliseconds.
package com.bytedance.sdk.open.aweme.core.net;

public class OpenHostRequest {

    public final String url;
    public final String method;
    public final int connectTimeOut;
    public final int readTimeOut;
    public final int writeTimeOut;
    public final OpenRequestBody requestBody;
    private final OpenNetHeaders headers;

    public OpenHostRequest(String url, String method, int connectTimeOut, int readTimeOut, int writeTimeOut,
                           OpenRequestBody requestBody, OpenNetHeaders headers) {
        this.url = url;
        this.method = method;
        this.connectTimeOut = connectTimeOut;
        this.readTimeOut = readTimeOut;
        this.writeTimeOut = writeTimeOut;
        this.requestBody = requestBody;
        this.headers = headers;
    }

    public OpenNetHeaders getHeaders() {
        return headers;
    }
}
