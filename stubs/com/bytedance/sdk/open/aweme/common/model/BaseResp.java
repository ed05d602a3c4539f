// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served by any registry).
// A response: errorCode 0 is success, -2 a cancel by the user.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;

    public abstract int getType();
}
