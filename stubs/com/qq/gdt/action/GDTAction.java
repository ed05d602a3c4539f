// Stand-in for the GDT (Tencent ads) action SDK (com.qq.gdt.action, not served by any registry).
// No ad service here: each action is kept in ACTIONS ("name params") and printed.
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GDTAction {

    public static final List<String> ACTIONS = Collections.synchronizedList(new ArrayList<>());

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        System.out.println("GDT init actionSetId=" + userActionSetId);
    }

    public static void logAction(String actionType) {
        logAction(actionType, null);
    }

    public static void logAction(String actionType, JSONObject params) {
        String line = actionType + " " + params;
        ACTIONS.add(line);
        System.out.println("GDT " + line);
    }
}
