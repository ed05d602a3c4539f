// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served by any registry).
// Converts headers between the SDK's form and okhttp's.
package com.bytedance.sdk.open.aweme.adapter.okhttp;

import com.bytedance.sdk.open.aweme.core.net.OpenNetHeaders;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

public class OpenOkHttpHelper {

    public static Headers convertHeaders(OpenNetHeaders headers) {
        Headers.Builder builder = new Headers.Builder();
        for (String[] pair : headers.pairs) {
            builder.add(pair[0], pair[1]);
        }
        return builder.build();
    }

    public static OpenNetHeaders convertHeaders(Headers headers) {
        List<String[]> pairs = new ArrayList<>();
        for (int i = 0; i < headers.size(); i++) {
            pairs.add(new String[]{headers.name(i), headers.value(i)});
        }
        return new OpenNetHeaders(pairs);
    }
}
