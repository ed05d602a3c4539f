/*
 * Builds the signed parameters for the anti-addiction heartbeat check, whose response is parsed as
 * AntiBean. getParams starts from mergeMap, adds channel and user fields only when user info
 * exists, and signs last.
 */
package com.renlara.sdk.function.antiaddict.request;

import android.app.Dialog;

import com.renlara.sdk.function.CommonRequest;
import com.renlara.sdk.function.antiaddict.bean.AntiBean;
import com.renlara.sdk.function.antiaddict.bean.AntiConfig;
import com.renlara.sdk.function.antiaddict.bean.AntiUserInfo;

import java.util.Map;

public class LoginCheckRequest extends CommonRequest<AntiBean> {
    private final AntiUserInfo mUserInfo;
    private final AntiConfig antiConfig;

    /**
     * config must be non-null whenever userInfo is, since getParams reads it only in that case.
     */
    public LoginCheckRequest(AntiUserInfo userInfo, Dialog dialog, AntiConfig config) {
        super(dialog);
        this.mUserInfo = userInfo;
        antiConfig = config;
    }

    @Override
    protected String getUrl() {
        return "antiaddiction-service/road7/anti/addiction/heart/check";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = mergeMap();

        if (mUserInfo != null) {
            params.put("channelId", antiConfig.getChannelId());
            params.put("subChannelId", antiConfig.getSubChannelId());
            params.put("channelUserId", mUserInfo.getGameUserId());
            params.put("verifiedAges", mUserInfo.getAge());
        }

        // Signing runs after every put, so it sees the final map; with null user info only the
        // mergeMap entries are signed.
        sign(params);
        return params;
    }
}
