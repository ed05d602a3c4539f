// Stand-in for the Ocean Engine conversion SDK (com.bytedance.ads.convert, not served by any registry).
// No ad service here: init takes the settings; each event is kept in EVENTS ("name params"),
// printed, and reported sent to the lifecycle callback (it reached this stand-in's store).
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ads.convert.config.BDConvertConfig;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BDConvert {

    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private static BDConvertConfig config;

    public static void init(Context context, BDConvertConfig config) {
        BDConvert.config = config;
        System.out.println("BDConvert init log=" + config.enableLog + " autoLaunch=" + config.autoSendLaunchEvent);
        if (config.lifecycleCallback != null) {
            config.lifecycleCallback.onInitSuccess();
        }
        if (config.autoSendLaunchEvent) {
            send("launch_app", new JSONObject());
        }
    }

    public static void sendLaunchEvent(Activity activity) {
        send("launch_app", new JSONObject());
    }

    /** Keeps one event and reports it sent. */
    public static void send(String eventName, JSONObject params) {
        String line = eventName + " " + params;
        EVENTS.add(line);
        System.out.println("BDConvert " + line);
        if (config != null && config.lifecycleCallback != null) {
            config.lifecycleCallback.onEventSendSuccess(eventName, UUID.randomUUID().toString());
        }
    }
}
