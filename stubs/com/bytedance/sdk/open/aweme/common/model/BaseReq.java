// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served by any registry).
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
    public abstract int getType();
}
