/*
 * Redeems an activation code for a channel user, sending the common params plus user id, code and
 * captcha answer, with a signature over app, package, channel, user, code and timestamp, and no
 * progress dialog.
 */
package com.meltevia.integrate.network.request;

import com.meltevia.integrate.network.CommonRequest;

import java.util.Map;

public class AbsActiveRequest extends CommonRequest {

    private final String userId;
    private final String activeCode;
    private final String captcha;

    public AbsActiveRequest(String userId, String activeCode, String captcha) {
        super(null);
        this.userId = userId;
        this.activeCode = activeCode;
        this.captcha = captcha;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = getCommonParams();
        params.put("thirdUserId", userId); // 渠道用户Id
        params.put("cdKey", activeCode);//激活码
        // The captcha answer is sent but is not among the signed values.
        params.put("kaptcha",captcha);

        // Signing must follow the puts above, since it reads its values back from the map.
        params.put("sign", sign(params.get("appId"),
                params.get("packageId"), params.get("channelId"),
                params.get("thirdUserId"), params.get("cdKey"),
                params.get("timestamp")));
        return params;
    }

    @Override
    public String getPath() {
        return "/extend-abstract/cdk/use";
    }
}
