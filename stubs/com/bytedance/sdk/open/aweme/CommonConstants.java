// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served by any registry).
package com.bytedance.sdk.open.aweme;

public class CommonConstants {

    /** Which of the Douyin family apps a request may go to. */
    public enum InvokeStrategy {
        AUTO, HOTSOON_ONLY, LITE_ONLY, DOUYIN_ONLY, SEARCH_ONLY, SELECT_ONLY, DOUYIN_AND_LITE, DOUYIN_AND_HOTSOON,
        LITE_AND_HOTSOON
    }
}
