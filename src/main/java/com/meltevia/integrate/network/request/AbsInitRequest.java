/*
 * Fetches the SDK's remote configuration. getParams signs the app and package ids taken from
 * InitParams; startInit sends the request and hands the caller a parsed SDKConfigData, reporting
 * any null parse result as failure code -1.
 */
package com.meltevia.integrate.network.request;

import com.meltevia.integrate.bean.InitParams;
import com.meltevia.integrate.bean.SDKConfigData;
import com.meltevia.integrate.manager.SDKConfigManager;
import com.meltevia.integrate.network.CommonRequest;
import com.meltevia.integrate.util.AESCoder;
import com.renlara.sdk.common.network.RequestCallBack;
import com.renlara.sdk.common.util.LogUtils;

import java.util.Map;

import org.json.JSONObject;

public class AbsInitRequest extends CommonRequest {

    private final InitParams initParams;

    public AbsInitRequest(InitParams initParams) {
        super(null);
        this.initParams = initParams;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = getCommonParams();
        //应用程序编号
        params.put("appId", initParams.getAppId());

        params.put("packageId", initParams.getPackageId());
        // Unlike the other requests, this signature includes source.
        params.put("sign", sign(params.get("packageId"),
                params.get("timestamp"),
                params.get("source"),
                params.get("appId")));
        return params;
    }

    @Override
    public String getPath() {
        return "/config-abstract/abstract/config/init";
    }

    public void startInit(final RequestCallBack<SDKConfigData> callback) {
        super.enqueue(new RequestCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                // A null here covers a non-200 code and any decode or parse error, all reported as
                // -1 rather than a server code.
                SDKConfigData configData = parseResponse(data);
                if (configData != null) {
                    callback.onSuccess(configData);
                } else {
                    callback.onFailure(-1, "parse init config failed");
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }
        });
    }

    /**
     * AES decryption with the configured key is tried first; if decrypt throws, data keeps the raw
     * response and is parsed as plain JSON.
     */
    private SDKConfigData parseResponse(String data) {
        // 解密失败时按明文解析
        try {
            String encryptKey = SDKConfigManager.getInstance().getEncryptKey();
            data = AESCoder.decrypt(data, encryptKey);
        } catch (Exception e) {
            LogUtils.e("AbsInitRequest decrypt failed: " + e.getMessage());
        }

        try {
            LogUtils.d("AbsInitRequest response :" + data);

            JSONObject jsonObject = new JSONObject(data);
            // getInt throws when code is missing or not numeric, which the catch below turns into
            // null.
            int code = jsonObject.getInt("code");
            if (code != 200) {
                LogUtils.e("AbsInitRequest init failed, code: " + code + ", msg: " + jsonObject.optString("error_msg"));
                return null;
            }

            // The data field holds JSON as a string; if it is missing, optString gives "" which
            // new JSONObject rejects, again ending in null. configInfo itself is passed on as a
            // string.
            return SDKConfigData.parse(
                    new JSONObject(jsonObject
                            .optString("data"))
                            .optString("configInfo"));
        } catch (Exception e) {
            LogUtils.e("AbsInitRequest parse failed: " + e.getMessage());
            return null;
        }
    }


}
