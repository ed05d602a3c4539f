// Stand-in for the Gravity Engine analytics SDK (cn.gravity.android, not served by any registry).
// No analytics service here: initialize succeeds when it has an access token and a client id, and
// each tracked event is kept in EVENTS ("name properties") and printed.
package cn.gravity.android;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GravityEngineSDK {

    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

    public static GravityEngineSDK setupAndStart(GEConfig config) {
        System.out.println("Gravity setup token=" + config.accessToken + " mode=" + config.mode + " androidId="
                + config.androidId + " oaid=" + config.oaid + " imei=" + config.imei + " mac=" + config.mac);
        return new GravityEngineSDK();
    }

    public void initialize(String accessToken, String clientId, String name, String channel,
                           InitializeCallback callback, boolean option) {
        if (accessToken == null || accessToken.isEmpty() || clientId == null || clientId.isEmpty()) {
            callback.onFailed("access token and client id are required", null);
            return;
        }
        record("$initialize", "client_id=" + clientId + " channel=" + channel);
        callback.onSuccess(new JSONObject(), null);
    }

    public void trackRegisterEvent() {
        record("$AppRegister", "{}");
    }

    public void track(String eventName, JSONObject properties) {
        record(eventName, String.valueOf(properties));
    }

    private static void record(String name, String properties) {
        String line = name + " " + properties;
        EVENTS.add(line);
        System.out.println("Gravity " + line);
    }
}
