// Stand-in for the Kuaishou ad monitoring SDK (com.kwai.monitor.log, not served by any registry).
// No ad service here: each event is kept in EVENTS ("name value") and printed.
package com.kwai.monitor.log;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TurboAgent {

    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

    public static void init(TurboConfig config) {
        record("init", "appId=" + config.appId + " appName=" + config.appName + " channel=" + config.appChannel
                + " debug=" + config.enableDebug);
    }

    public static void onAppActive() {
        record("appActive", "");
    }

    public static void onPageResume(Activity activity) {
        record("pageResume", activity.getClass().getName());
    }

    public static void onPagePause(Activity activity) {
        record("pagePause", activity.getClass().getName());
    }

    public static void onRegister() {
        record("register", "");
    }

    public static void onGameCreateRole(String roleName) {
        record("gameCreateRole", roleName);
    }

    public static void onGameUpgradeRole(int level) {
        record("gameUpgradeRole", String.valueOf(level));
    }

    public static void onOrderPayed(int money) {
        record("orderPayed", String.valueOf(money));
    }

    private static void record(String name, String value) {
        String line = name + " " + value;
        EVENTS.add(line);
        System.out.println("Kuaishou " + line);
    }
}
