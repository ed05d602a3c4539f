// Stand-in for the Ocean Engine conversion SDK (com.bytedance.ads.convert, not served by any registry).
package com.bytedance.ads.convert.config;

import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback;

public class BDConvertConfig {
    public boolean enableLog;
    /** Sends the launch event at init. */
    public boolean autoSendLaunchEvent;
    public BDConvertLifecycleCallback lifecycleCallback;
}
