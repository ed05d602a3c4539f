/*
 * Pays for a product with platform coin, sending common params plus user, transaction, product,
 * coin amount, pay method and pass-through fields, optional merged channel extras, and a
 * signature. The user id comes from MelteviaState and the pay method from the coinPayMethod config
 * value.
 */
package com.meltevia.integrate.network.request;

import android.text.TextUtils;

import com.meltevia.integrate.MelteviaState;
import com.meltevia.integrate.bean.PayParams;
import com.meltevia.integrate.manager.SDKConfigManager;
import com.meltevia.integrate.network.CommonRequest;
import com.renlara.sdk.common.util.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AbsPlatformCoinRequest extends CommonRequest {

    private final PayParams payParams;

    public AbsPlatformCoinRequest(PayParams payParams) {
        super(null);
        this.payParams = payParams;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = getCommonParams();
        params.put("thirdUserId", MelteviaState.getInstance().getThirdUserId());
        params.put("transactionID", payParams.getTransactionId());
        params.put("productId", payParams.getProductId());
        params.put("payCoin", payParams.getGameCoin());//货币
        // Read from config with "" given as the default; the value is sent and also signed.
        params.put("payMethod", SDKConfigManager.getInstance().getValue("coinPayMethod", ""));
        params.put("gameExInfo", payParams.getGameExInfo());//游戏透传参数
        params.put("exInfo", payParams.getoExInfo());//透传参数

        String channelExtra = getChannelExtra(payParams.getChannelExtraParamsMap());
        if (!TextUtils.isEmpty(channelExtra)) {
            params.put("channelExInfo", channelExtra);//渠道透传参数
        }

        // This signature also covers deviceNo, version and source, which only getCommonParams puts
        // into the map, so it depends on those common fields being present.
        params.put("sign", sign(
                params.get("appId"),
                params.get("packageId"),
                params.get("deviceNo"),
                params.get("payMethod"),
                params.get("transactionID"),
                params.get("timestamp"),
                params.get("thirdUserId"),
                params.get("version"),//应用版本名称
                params.get("source"),
                params.get("payCoin"),
                params.get("productId")));

        return params;
    }

    @Override
    public String getPath() {
        return "/order-abstract/abstract/order/platformcoin/pay/v1";
    }

    /**
     * Same merge as order creation: the configured channelExInfo JSON is the base and map entries
     * overwrite equal keys; e.g. config {"a":1} plus map {b=2} yields a=1 and b=2. A null map
     * counts as empty; both empty gives null, and a JSON error is logged and gives null, so
     * channelExInfo is then omitted.
     */
    private String getChannelExtra(Map<String, Object> channelExtraParamsMap) {
        if (channelExtraParamsMap == null) {
            channelExtraParamsMap = new HashMap<>();
        }

        String configChannelExInfo = SDKConfigManager.getInstance().getValue("channelExInfo", "");
        if (TextUtils.isEmpty(configChannelExInfo) && channelExtraParamsMap.isEmpty()) {
            return null;
        }

        try {
            JSONObject jsonObject;
            if (TextUtils.isEmpty(configChannelExInfo)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(configChannelExInfo);
            }

            Set<Map.Entry<String, Object>> entries = channelExtraParamsMap.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            return jsonObject.toString();
        } catch (Exception e) {
            LogUtils.e("mergeChannelExtra error," + e.getMessage());
            return null;
        }
    }
}
