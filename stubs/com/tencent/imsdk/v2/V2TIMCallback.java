// Stand-in for Tencent IM (com.tencent.imsdk.v2, not served by any registry): an in-process IM.
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
