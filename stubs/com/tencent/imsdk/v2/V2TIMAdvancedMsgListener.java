// Stand-in for Tencent IM (com.tencent.imsdk.v2, not served by any registry): an in-process IM.
// New messages of the groups this process is in; empty unless overridden.
package com.tencent.imsdk.v2;

public abstract class V2TIMAdvancedMsgListener {
    public void onRecvNewMessage(V2TIMMessage msg) {}
}
