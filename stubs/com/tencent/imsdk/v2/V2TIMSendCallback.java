// Stand-in for Tencent IM (com.tencent.imsdk.v2, not served by any registry): an in-process IM.
package com.tencent.imsdk.v2;

public interface V2TIMSendCallback<T> extends V2TIMValueCallback<T> {
    void onProgress(int progress);
}
