package com.meltevia.sdk;

import com.meltevia.integrate.bean.RoleParams;
import com.meltevia.integrate.bean.SubmitExtraDataParams;

import org.json.JSONObject;

/**
 * Turns the role JSON a game sends with an event (the keys of its pay call: gameZoneId,
 * serverName, roleId, roleName, roleLevel, vipLevel) into the event's params. Without usable JSON
 * the event carries no role.
 */
public class ParsePayParams {
    public static SubmitExtraDataParams parse(int gameEventType, String parameterJson) {
        RoleParams roleParams = null;
        try {
            JSONObject jo = new JSONObject(parameterJson);
            roleParams = new RoleParams();
            roleParams.setServerId(jo.optString("gameZoneId"));
            roleParams.setServerName(jo.optString("serverName"));
            roleParams.setRoleId(jo.optString("roleId"));
            roleParams.setRoleName(jo.optString("roleName"));
            roleParams.setRoleLevel(jo.optString("roleLevel"));
            roleParams.setVipLevel(jo.optInt("vipLevel"));
        } catch (Exception ignored) {
        }
        return SubmitExtraDataParams.parse(gameEventType, roleParams);
    }
}
