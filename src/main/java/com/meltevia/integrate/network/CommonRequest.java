/*
 * Base for the SDK's HTTP requests: each subclass takes the map from getCommonParams, adds its own
 * fields, passes chosen values from that map to sign, and supplies a path. Headers, host and
 * backup URLs all come from SDKConfigManager, and the host and backup URL lookups read its data
 * object directly.
 */
package com.meltevia.integrate.network;

import android.app.Dialog;
import android.os.Build;

import com.meltevia.integrate.manager.SDKConfigManager;
import com.renlara.sdk.common.network.StringResponseRequest;
import com.renlara.sdk.common.util.AppUtils;
import com.renlara.sdk.common.util.CryptogramUtils;
import com.renlara.sdk.common.util.DateUtils;
import com.renlara.sdk.common.util.DeviceUtils;
import com.renlara.sdk.common.util.NetWorkUtils;

import java.util.List;
import java.util.Map;

public abstract class CommonRequest extends StringResponseRequest {

    /**
     * The dialog goes straight to StringResponseRequest; the subclasses that show none pass null
     * here.
     */
    public CommonRequest(Dialog progressDialog) {
        super(progressDialog);
    }

    /**
     * 为Http设置请求头
     */
    @Override
    public Map<String, String> getRequestHeaders() {
        return SDKConfigManager.getInstance().getRequestHeaders();
    }

    /**
     * 获取通用参数
     */
    protected Map<String, Object> getCommonParams() {
        // Device, app and time fields are added on top of the config params; a config key with the
        // same name is replaced by the value put here.
        Map<String, Object> params = SDKConfigManager.getInstance().getRequestConfigParams();
        params.put("source", 1);
        //运营商
        params.put("isp", NetWorkUtils.getNetOperator());
        //分辨率
        params.put("resolution", DeviceUtils.getResolution());
        //时区
        params.put("tz", DateUtils.getTz());
        //手机品牌
        params.put("brand", Build.BRAND);
        //手机制造商
        params.put("manufacturer", Build.MANUFACTURER);
        //网络类型，wifi为0，其他为1
        params.put("network", NetWorkUtils.isWifiConnect() ? 0 : 1);
        //手机型号
        params.put("model", Build.MODEL);
        //手机操作系统版本
        params.put("operatorOs", DeviceUtils.getOperatorOs());
        //硬件设备号
        params.put("deviceNo", DeviceUtils.getDeviceNo());
        //手机设备信息
        params.put("device", DeviceUtils.getDeviceInfo());
        //应用包名
        params.put("packageName", AppUtils.getPackageName());
        //应用版本名称
        params.put("version", AppUtils.getVersionName());
        //当前时间
        params.put("clientTime", DateUtils.getCurrentTime());
        // Milliseconds since the epoch; subclasses include it in their signatures, so a rebuilt
        // request gets a new signature.
        params.put("timestamp", System.currentTimeMillis());
        return params;
    }

    /**
     * 加密验证
     */
    protected String sign(Object... params) {
        // Values are joined in argument order with no separator, the app key is appended and the
        // result is hashed; e.g. sign("a", 1) hashes "a1" followed by the key. A null argument
        // appends the text "null", and a different argument order gives a different hash.
        StringBuilder md5Str = new StringBuilder();
        for (Object temp : params) {
            md5Str.append(temp);
        }
        md5Str.append(SDKConfigManager.getInstance().getAppKey());
        return CryptogramUtils.encryptMD5(md5Str.toString());
    }

    @Override
    public List<String> getBackupUrls() {
        // Both this and getHost call getData() without a null check, so SDK config data must
        // already be loaded.
        return SDKConfigManager.getInstance().getData().getGameUrlList();
    }

    @Override
    public String getHost() {
        return SDKConfigManager.getInstance().getData().getAbstractHost();
    }
}
