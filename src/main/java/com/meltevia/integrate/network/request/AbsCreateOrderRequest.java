/*
 * Creates a payment order from a PayParams: common params plus user, product, price, currency and
 * pass-through fields, optional role details and merged channel extras, closed by a signature. The
 * user id comes from MelteviaState, not from the PayParams.
 */
package com.meltevia.integrate.network.request;

import android.app.Dialog;
import android.text.TextUtils;

import com.meltevia.integrate.MelteviaState;
import com.meltevia.integrate.bean.PayParams;
import com.meltevia.integrate.bean.RoleParams;
import com.meltevia.integrate.manager.SDKConfigManager;
import com.meltevia.integrate.network.CommonRequest;
import com.renlara.sdk.common.util.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AbsCreateOrderRequest extends CommonRequest {

    private final PayParams param;

    public AbsCreateOrderRequest(Dialog progressDialog, PayParams payParams) {
        super(progressDialog);
        this.param = payParams;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = getCommonParams();

        params.put("thirdUserId", MelteviaState.getInstance().getThirdUserId());
        params.put("gameOrderId", param.getOrderId());
        params.put("amount", param.getMoney());//现金
        params.put("productId", param.getProductId());
        params.put("productName", param.getProductName());
        params.put("productDesc", param.getProductDesc());//商品描述
        params.put("currency", param.getCoinType());//币种
        params.put("showCoin", param.getShowCoin());
        params.put("gameCoin", param.getGameCoin());
        params.put("gameCoinCurrency", param.getVirtualCoinType());
        params.put("gameExInfo", param.getGameExInfo());//游戏透传参数
        params.put("exInfo", param.getoExInfo());//透传参数

        // Added only when getChannelExtra returns a non-empty JSON string; otherwise the key is
        // left out.
        String channelExtra = getChannelExtra(param.getChannelExtraParamsMap());
        if (!TextUtils.isEmpty(channelExtra)) {
            params.put("channelExInfo", channelExtra);//渠道透传参数
        }

        RoleParams roleParams = param.getRoleParams();
        // Without role params the five role keys are absent, so the roleId and gameZoneId slots in
        // the signature become the text "null".
        if (roleParams != null) {

            params.put("gameZoneId", roleParams.getServerId());//大区或者服务器
            params.put("roleId", roleParams.getRoleId());
            params.put("roleName", roleParams.getRoleName());
            params.put("roleLevel", roleParams.getRoleLevel());//角色等级
            params.put("vipLevel", roleParams.getVipLevel());
        }

        // This argument order is the order of the signed string; reordering gives a different
        // hash.
        params.put("sign", sign(
                params.get("packageId"),
                params.get("thirdUserId"),
                params.get("currency"),
                params.get("roleId"),
                params.get("timestamp"),
                params.get("appId"),
                params.get("productName"),
                params.get("amount"),
                params.get("gameOrderId"),
                params.get("gameZoneId"),
                params.get("exInfo")));//md5
        return params;
    }

    @Override
    public String getPath() {
        return "/order-abstract/abstract/order/add/v1";
    }

    /**
     * Merges the configured channelExInfo JSON with the caller's map, map entries overwriting
     * equal keys; e.g. config {"a":1} with map {a=2, b=3} gives an object holding a=2 and b=3. A
     * null map counts as empty; returns null when both sources are empty, or when building the
     * JSON throws (such as invalid config text), after logging.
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
