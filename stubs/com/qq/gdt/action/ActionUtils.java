// Stand-in for the GDT (Tencent ads) action SDK (com.qq.gdt.action, not served by any registry).
// The standard actions, each logged through GDTAction with its values.
package com.qq.gdt.action;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionUtils {

    public static void onRegister(String method, boolean success) {
        log("REGISTER", "method", method, "success", success);
    }

    public static void onLogin(String method, boolean success) {
        log("LOGIN", "method", method, "success", success);
    }

    public static void onCreateRole(String role) {
        log("CREATE_ROLE", "role", role);
    }

    public static void onUpdateLevel(int level) {
        log("UPDATE_LEVEL", "level", level);
    }

    public static void onPurchase(String type, String name, String id, int num, String channel, String currency,
                                  int value, boolean success) {
        log("PURCHASE", "type", type, "name", name, "id", id, "num", num, "channel", channel,
                "currency", currency, "value", value, "success", success);
    }

    private static void log(String action, Object... keysAndValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                params.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        GDTAction.logAction(action, params);
    }
}
