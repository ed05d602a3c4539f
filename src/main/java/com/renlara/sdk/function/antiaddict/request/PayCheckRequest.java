/*
 * Builds the signed parameters for the anti-addiction payment amount check: the same channel and
 * user fields as the heartbeat check plus the pay amount, with no dialog passed to CommonRequest.
 */
package com.renlara.sdk.function.antiaddict.request;

import com.renlara.sdk.function.CommonRequest;
import com.renlara.sdk.function.antiaddict.bean.AntiConfig;
import com.renlara.sdk.function.antiaddict.bean.AntiUserInfo;

import java.util.Map;

public class PayCheckRequest extends CommonRequest<Object> {
    private final AntiUserInfo mUserInfo;
    private final String mMoney;
    private final AntiConfig antiConfig;

    /**
     * money is kept as given and sent unchanged as payAmount; config must be non-null whenever
     * userInfo is.
     */
    public PayCheckRequest(AntiUserInfo userInfo, String money, AntiConfig config) {
        super(null);
        this.mUserInfo = userInfo;
        this.mMoney = money;
        this.antiConfig = config;
    }

    @Override
    protected String getUrl() {
        return "antiaddiction-service/road7/anti/addiction/pay/amount/check";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = mergeMap();

        // With null user info not even payAmount is added, so only mergeMap's entries reach sign.
        if (mUserInfo != null) {
            params.put("channelId", antiConfig.getChannelId());
            params.put("subChannelId", antiConfig.getSubChannelId());
            params.put("channelUserId", mUserInfo.getGameUserId());
            params.put("verifiedAges", mUserInfo.getAge());
            params.put("payAmount", mMoney);
        }

        sign(params);
        return params;
    }
}
