/*
 * Wraps two server requests for code-based activation, a captcha fetch and the activation itself,
 * and turns each reply into a call on the caller's InnerCallback. Both success handlers read the
 * JSON reply's "code": 200 counts as success, and any other value is passed to the same anonymous
 * callback's onFailure, as is a parse error with code 111101. Logging and the user-facing message
 * are therefore produced in one place per request. A single lazily created instance is shared
 * through the holder class.
 */
package com.meltevia.integrate.helper;

import com.meltevia.integrate.network.request.AbsActiveRequest;
import com.meltevia.integrate.network.request.AbsCaptchaRequest;
import com.meltevia.integrate.util.ErrorMessageUtil;
import com.renlara.sdk.common.callback.InnerCallback;
import com.renlara.sdk.common.network.RequestCallBack;
import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.common.util.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationCodeHelper {

    private ActivationCodeHelper() {
    }

    private static class Holder {
        private static final ActivationCodeHelper INSTANCE = new ActivationCodeHelper();
    }

    public static ActivationCodeHelper getInstance() {
        return Holder.INSTANCE;
    }

    public void getCaptcha(String thirdUserId, final InnerCallback<String> callback) {

        AbsCaptchaRequest request = new AbsCaptchaRequest(thirdUserId);
        request.enqueue(new RequestCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // optInt yields 0 when "code" is absent, so such a reply is treated as a
                    // failure, with the whole body as the logged message.
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        callback.onSucceed(jsonObject.optString("data"));
                    } else {
                        onFailure(code, data);
                    }
                } catch (JSONException e) {
                    onFailure(111101, e.getMessage());
                }
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtils.e("AbsCaptchaRequest fail:" + ErrorMessageUtil.errorToString(code, message));
                // Whatever the code, the caller gets the same generic network-error text; the code
                // and raw message only go to the log.
                callback.onFailed(code, ResourceUtils.getString("cg_net_error"));

            }
        });
    }

    public void active(String thirdUserId, String card, String captcha, final InnerCallback<Void> callback) {
        AbsActiveRequest request = new AbsActiveRequest(thirdUserId, card, captcha);
        request.enqueue(new RequestCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    int code = object.optInt("code");
                    if (code == 200) {
                        callback.onSucceed(null);
                    } else {
                        onFailure(code, data);
                    }
                } catch (Exception e) {
                    onFailure(111101, e.getMessage());
                }
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtils.e("AbsActiveRequest fail:" + ErrorMessageUtil.errorToString(code, message));
                String errorMsg;
                // Maps server codes to user messages: 104 or 105 gives the "used" text, and 5006
                // the same text as 1. Unlisted codes, including 0 and 111101, fall back to the
                // network-error text.
                switch (code) {
                    case 1:
                    case 5006:
                        errorMsg = ResourceUtils.getString("cg_active_error");
                        break;
                    case 104:
                    case 105:
                        errorMsg = ResourceUtils.getString("cg_active_used");
                        break;
                    case 106:
                        errorMsg = ResourceUtils.getString("cg_active_invalid");
                        break;
                    case 5007:
                        errorMsg = ResourceUtils.getString("cg_code_invalid");
                        break;
                    default:
                        errorMsg = ResourceUtils.getString("cg_net_error");
                        break;
                }
                callback.onFailed(code, errorMsg);
            }
        });
    }

}
