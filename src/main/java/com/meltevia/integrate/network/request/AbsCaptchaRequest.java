/*
 * Asks the server for a captcha for a channel user, sending the common params plus that user id
 * and a signature over app, package, channel, user id and timestamp; no progress dialog is passed.
 */
package com.meltevia.integrate.network.request;

import com.meltevia.integrate.network.CommonRequest;

import java.util.Map;

public class AbsCaptchaRequest extends CommonRequest {

    private final String userId;

    public AbsCaptchaRequest(String userId) {
        super(null);
        this.userId = userId;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = getCommonParams();
        params.put("thirdUserId", userId); // 渠道登录返回的 userId

        params.put("sign", sign(params.get("appId"),
                params.get("packageId"),params.get("channelId"),
                params.get("thirdUserId"), params.get("timestamp")));
        return params;
    }

    @Override
    public String getPath() {
        return "/extend-abstract/cdk/getKaptcha";
    }
}
