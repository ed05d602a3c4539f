/*
 * Account result with a bind type and user id, serialized to JSON through JsonUtils.
 */
package com.meltevia.integrate.bean;

import com.renlara.sdk.common.util.JsonUtils;

/**
 * 解绑账号结果
 */
public class BindAccResult {
    private int type;
    private String userId;

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }
}
