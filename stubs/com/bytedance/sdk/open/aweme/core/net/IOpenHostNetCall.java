// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served by any registry).
// One HTTP call made through the host's network service.
package com.bytedance.sdk.open.aweme.core.net;

public interface IOpenHostNetCall {
    OpenHostRequest getRequest();

    OpenHostResponse execute();

    void cancel();
}
