// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served by any registry).
// The okhttp network service the host hands to the SDK; the stand-in's sign-in makes no network call.
package com.bytedance.sdk.open.aweme.adapter.okhttp;

public class OpenNetworkOkHttpServiceImpl {
}
