/*
 * Sends a channel login result to the server: user id, token, login method and pass-through info,
 * optional real-name auth info as JSON, and a signature over package, token, user id, timestamp
 * and app id.
 */
package com.meltevia.integrate.network.request;

import android.app.Dialog;

import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.bean.RealAuthInfo;
import com.meltevia.integrate.network.CommonRequest;
import com.renlara.sdk.common.util.JsonUtils;

import java.util.Map;

public class AbsLoginRequest extends CommonRequest {

    private final LoginResult result;

    public AbsLoginRequest(Dialog progressDialog, LoginResult result) {
        super(progressDialog);
        this.result = result;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = getCommonParams();

        params.put("thirdUserId", result.getUserId());
        params.put("thirdToken", result.getToken());
        params.put("loginMethod", result.getLoginWay());
        params.put("exInfo", result.getExInfo());

        RealAuthInfo realAuthInfo = result.getRealAuthInfo();
        // Without auth info the realAuthInfo key is left out entirely.
        if (realAuthInfo != null) {
            params.put("realAuthInfo", JsonUtils.toJson(realAuthInfo));
        }

        // exInfo, loginMethod and realAuthInfo are sent but not covered by the signature.
        params.put("sign", sign(
                params.get("packageId"),
                params.get("thirdToken"),
                params.get("thirdUserId"),
                params.get("timestamp"),
                params.get("appId")));

        return params;
    }

    @Override
    public String getPath() {
        return "/user-abstract/abstract/user/login/v1";
    }
}
