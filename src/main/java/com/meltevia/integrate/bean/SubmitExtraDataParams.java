/*
 * Event data the game reports: an event code with role details. It is built by either parse form,
 * from a RoleParams or from role JSON, and the extra map and info are set afterwards through
 * setters.
 */
package com.meltevia.integrate.bean;

import com.renlara.sdk.common.util.JsonUtils;

import java.util.Map;

/**
 * 游戏事件/上报数据参数：事件码、角色信息与扩展字段
 */
public class SubmitExtraDataParams {
    private int code;
    private RoleParams roleParams;
    private Map<String, Object> extraParamsMap;
    private String exInfo;

    public static SubmitExtraDataParams parse(int code, RoleParams roleParams) {
        SubmitExtraDataParams params = new SubmitExtraDataParams();
        params.code = code;
        params.roleParams = roleParams;
        return params;
    }

    /**
     * @param roleJson 角色信息 json（RoleParams 字段）
     */
    public static SubmitExtraDataParams parse(int code, String roleJson) {
        RoleParams roleParams = null;
        // If fromJson throws, the exception is ignored and the role stays null, so parse(5, "not
        // json") still returns code 5 with a null role instead of failing.
        try {
            roleParams = JsonUtils.fromJson(roleJson, RoleParams.class);
        } catch (Exception ignored) {
        }
        return parse(code, roleParams);
    }

    public int getCode() { return code; }
    public RoleParams getRoleParams() { return roleParams; }
    public Map<String, Object> getExtraParamsMap() { return extraParamsMap; }
    public void setExtraParamsMap(Map<String, Object> extraParamsMap) { this.extraParamsMap = extraParamsMap; }
    public String getExInfo() { return exInfo; }
    public void setExInfo(String exInfo) { this.exInfo = exInfo; }
}
