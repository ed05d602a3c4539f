// Stand-in for Tencent IM (com.tencent.imsdk.v2, not served by any registry): an in-process IM.
// The SDK settings passed to initSDK; the stand-in writes no log of its own, so the level is unused.
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {

    public void setLogLevel(int logLevel) {}
}
