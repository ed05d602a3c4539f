// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served by any registry).
// One app of the Douyin family: a = app type, c = key, d = priority (lower first), e = package;
// its abilities by type, each e.a: a = status (1 = available), e = activity, f = minimum API version.
package com.bytedance.sdk.open.tt;

import java.util.HashMap;
import java.util.Map;

public class e {

    public final int a;
    public final String c;
    public final int d;
    public final String e;
    private final Map<Integer, a> abilities = new HashMap<>();

    public e(int type, String key, int priority, String packageName) {
        this.a = type;
        this.c = key;
        this.d = priority;
        this.e = packageName;
    }

    e put(int type, a ability) {
        abilities.put(type, ability);
        return this;
    }

    public a a(int type) {
        return abilities.get(type);
    }

    public static class a {
        public final int a;
        public final String e;
        public final int f;

        public a(int status, String activity, int minVersion) {
            this.a = status;
            this.e = activity;
            this.f = minVersion;
        }
    }
}
