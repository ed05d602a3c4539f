/*
 * Base class for the SDK's HTTP requests: it adds the SDK version and device number headers, takes
 * default parameters from Util, signs parameter maps with an MD5 over the encoded parameters
 * followed by the app key, and resolves each subclass's getUrl against the configured client URL.
 * A relative path is joined to the base with exactly one slash, and an address starting with
 * "http" is used unchanged.
 */
package com.renlara.sdk.function;

import android.app.Dialog;
import android.text.TextUtils;

import com.renlara.sdk.common.network.BaseEasyRequest;
import com.renlara.sdk.common.util.CryptogramUtils;
import com.renlara.sdk.common.util.DeviceUtils;
import com.renlara.sdk.function.init.InitManager;
import com.renlara.sdk.utils.Util;

import java.util.HashMap;
import java.util.Map;

public abstract class CommonRequest<R> extends BaseEasyRequest<R> {

    protected abstract String getUrl();

    public CommonRequest(Dialog dialog) {
        super(dialog);
    }

    @Override
    public boolean isCustomResult() {
        return false;
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("sdkVersion", InitManager.INSTANCE.getSDKVersion());
        headers.put("sdkdeviceheader", DeviceUtils.getDeviceNo());
        return headers;
    }


    /**
     * 获取请求参数
     */
    protected Map<String, Object> mergeMap() {
        return Util.getParams();
    }

    /**
     * Call only after every parameter is in the map, since anything added later is left out of the
     * signature; the digest is stored under "sign".
     */
    protected void sign(Map<String, Object> params) {
        String code = CryptogramUtils.genCode(params);
        params.put("sign", CryptogramUtils.encryptMD5(code + InitManager.INSTANCE.getAppKey()));
    }

    @Override
    public String getRelativeUrl() {
        // An empty path yields the base URL itself; a base of "host/" with path "pay" becomes
        // "host/pay", since the base is trimmed and one slash is added.
        String url = getUrl();
        if (TextUtils.isEmpty(url)) {
            return getBaseUrl();
        }
        if (!url.startsWith("http") && !url.startsWith("https")) {
            if (!url.startsWith("/")) {
                url = "/" + url;
            }
            return getBaseUrl() + url;
        }
        return url;
    }

    protected String getBaseUrl() {
        String baseUrl = InitManager.INSTANCE.getClientUrl();
        // Strips every trailing slash, so "host//" becomes "host"; InitManager must already hold a
        // client URL, because a null value throws here.
        while (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        return baseUrl;
    }
}
