// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served by any registry).
// HTTP headers, as name/value pairs in order.
package com.bytedance.sdk.open.aweme.core.net;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OpenNetHeaders {

    public static final OpenNetHeaders empty = new OpenNetHeaders(Collections.emptyList());

    public final List<String[]> pairs;

    public OpenNetHeaders(List<String[]> pairs) {
        this.pairs = Collections.unmodifiableList(new ArrayList<>(pairs));
    }
}
