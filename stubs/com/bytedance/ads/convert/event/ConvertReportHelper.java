// Stand-in for the Ocean Engine conversion SDK (com.bytedance.ads.convert, not served by any registry).
// The standard events, each sent through BDConvert with its values.
package com.bytedance.ads.convert.event;

import com.bytedance.ads.convert.BDConvert;

import org.json.JSONException;
import org.json.JSONObject;

public class ConvertReportHelper {

    public static void onEventRegister(String method, boolean success) {
        send("register", "method", method, "success", success);
    }

    public static void onLoginEvent(String method, boolean success) {
        send("login", "method", method, "success", success);
    }

    public static void onCreateGameRoleEvent(String roleId) {
        send("create_gamerole", "role_id", roleId);
    }

    public static void onUpdateLevelEvent(int level) {
        send("update_level", "level", level);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        send("purchase", "type", type, "name", name, "id", id, "num", num, "channel", channel,
                "currency", currency, "success", success, "amount", amount);
    }

    public static void onEventV3(String eventName, JSONObject params) {
        BDConvert.send(eventName, params);
    }

    private static void send(String eventName, Object... keysAndValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                params.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        BDConvert.send(eventName, params);
    }
}
