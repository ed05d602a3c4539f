// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served by any registry).
// The registry of known Douyin family apps: Douyin and its lite edition, each with the sign-in
// ability (type 1); its activity is left empty, so f takes its default authorize activity.
package com.bytedance.sdk.open.tt;

import java.util.ArrayList;
import java.util.List;

public class g {

    private static final g INSTANCE = new g();

    public final List<e> a = new ArrayList<>();

    private g() {
        a.add(new e(1, "douyin", 1, "com.ss.android.ugc.aweme")
                .put(1, new e.a(1, "", 1)));
        a.add(new e(1, "douyinLite", 2, "com.ss.android.ugc.aweme.lite")
                .put(1, new e.a(1, "", 1)));
    }

    public static g d() {
        return INSTANCE;
    }

    public static e a(String key) {
        for (e info : INSTANCE.a) {
            if (info.c.equals(key)) {
                return info;
            }
        }
        return null;
    }
}
