/*
 * Carries a login through the server step: absLogin sends an AbsLoginRequest that shows a
 * LoadingDialog, parseLoginResult fills the caller's LoginResult from the JSON reply, and
 * dispatchResult picks the outcome from the server code. Codes 5005 and 5006 first require
 * activation through ActiveDialog. The two real-name codes show a notice before ending as failure
 * 111104. Success passes through PocketUserComponent.loginSuccess before GameCallBackHelper tells
 * the game, and every failure goes through PocketUserComponent.loginFail. Events 35000 to 38000
 * are tracked at successive steps, and the type field keeps the login way for the failure report.
 */
package com.meltevia.integrate.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.meltevia.integrate.MelteviaSDK;
import com.meltevia.integrate.analysis.AbsProcessEventHelper;
import com.meltevia.integrate.api.SDKMeltevia;
import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.callback.LoginExCallback;
import com.meltevia.integrate.component.PocketUserComponent;
import com.meltevia.integrate.floatview.ActiveDialog;
import com.meltevia.integrate.floatview.LoadingDialog;
import com.meltevia.integrate.floatview.SimpleDialog;
import com.meltevia.integrate.network.request.AbsLoginRequest;
import com.renlara.sdk.common.network.RequestCallBack;
import com.renlara.sdk.common.util.JsonUtils;
import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.common.util.ResourceUtils;
import com.renlara.sdk.common.util.SafetyDialogUtils;
import com.renlara.sdk.data.config.Constants;

import java.util.Map;

import org.json.JSONObject;

/**
 * 登录工具类
 */
public class LoginHelper {

    /**
     * Login way from the most recent absLogin, -1 before the first; only backFail reads it.
     */
    private int type;
    private static final int CODE_SUCCESS = 200;
    private static final int CODE_ACTIVE_0 = 5005;
    private static final int CODE_ACTIVE_1 = 5006;
    private static final int CODE_REAL_NAME_MISSING = 205001;
    private static final int CODE_REAL_NAME_NOT_ADULT = 205002;

    private LoginHelper() {
        type = -1;
    }

    private static class Holder {
        private static final LoginHelper INSTANCE = new LoginHelper();
    }

    public static LoginHelper getInstance() {
        return Holder.INSTANCE;
    }

    public void absLogin(final LoginResult result) {
        final Activity activity = SDKMeltevia.getInstance().getContext();
        // Without an activity nothing is sent, and no callback reaches the game or
        // PocketUserComponent.
        if (activity == null) {
            return;
        }
        type = result.getLoginWay();

        AbsProcessEventHelper.trackProcessEvent(35000);
        AbsLoginRequest request = new AbsLoginRequest(new LoadingDialog(activity), result);
        request.enqueue(new RequestCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                parseLoginResult(activity, data, result);
            }

            @Override
            public void onFailure(int code, String message) {
                absLoginOnFailure(code, message);
            }
        });
    }

    /**
     * 聚合登录成功回调
     *
     * @param data 登录结果
     */
    private void absLoginOnSuccess(LoginResult data) {
        LogUtils.d("====聚合层登录成功====" + JsonUtils.toJson(data));
        Map<String, Object> extra = Constants.getSuccessExtraMap();
        AbsProcessEventHelper.trackProcessEvent(36000, extra);

        backSuccess(data);
    }


    /**
     * 聚合登录失败回调
     *
     * @param code    服务器状态码
     * @param message 返回信息
     */

    private void absLoginOnFailure(int code, String message) {
        LogUtils.d("====聚合层登录失败====" + ":" + code + "," + message);
        Map<String, Object> extra = Constants.getFailExtraMap(code, message);
        AbsProcessEventHelper.trackProcessEvent(36000, extra);
        backFail(code, message);
    }

    private void parseLoginResult(Activity activity, String data, LoginResult loginResult) {
        try {
            LoginResult result = null;
            JSONObject object = new JSONObject(data);
            // A reply without "code" gets -1 and falls to the default failure branch.
            int code = object.optInt("code", -1);
            if (code == CODE_SUCCESS
                    // 需要激活
                    || code == CODE_ACTIVE_0
                    || code == CODE_ACTIVE_1
                    ) {
                // If "data" is missing, optString gives "" and this constructor throws, ending in
                // failure 111101.
                JSONObject dataObject = new JSONObject(object.optString("data"));
                // The caller's LoginResult is updated in place, so fields it already held, such as
                // the login way, stay unless overwritten below.
                result = loginResult;
                result.setUserId(dataObject.optString("thirdUserId"));
                result.setToken(dataObject.optString("token"));

                result.setChannelUserId(dataObject.optString("channelUserId"));
                result.setBindAccArray(dataObject.optString("bindAccArray"));

                String exInfo = dataObject.optString("exInfo");
                if (!TextUtils.isEmpty(exInfo)) {
                    result.setExInfo(exInfo);
                    JSONObject exInfoObject = new JSONObject(exInfo);
                    // exInfo must itself be a JSON object string; lastLoginTime defaults to 0 when
                    // absent.
                    result.setLastLoginTime(exInfoObject.optLong("lastLoginTime", 0));
                }

            } else {
                // For other codes, data is replaced by the server message (or "unknown error") and
                // result stays null. For example, {"code":205001,"message":"m"} reaches
                // dispatchResult with message "m" and a null result.
                data = object.optString("message", "unknown error");
            }
            dispatchResult(activity, code, data, result);
        } catch (Exception e) {
            LogUtils.e("parseLoginResult error: " + e.getMessage());
            absLoginOnFailure(111101, e.getMessage());
        }
    }


    private void dispatchResult(Activity activity, int code, String message, LoginResult result) {
        switch (code) {
            case CODE_SUCCESS:
                absLoginOnSuccess(result);
                break;
            case CODE_ACTIVE_0:
                showActiveDialog(activity, 0, result);
                break;
            case CODE_ACTIVE_1:
                showActiveDialog(activity, 1, result);
                break;
            case CODE_REAL_NAME_MISSING:
                showAntiAddictDialog(activity, code, ResourceUtils.getString(activity, "cg_real_auth_no_name"));
                break;
            case CODE_REAL_NAME_NOT_ADULT:
                showAntiAddictDialog(activity, code, ResourceUtils.getString(activity, "cg_real_auth_not_adult"));
                break;
            default:
                absLoginOnFailure(code, message);
                break;
        }
    }

    private void showAntiAddictDialog(Activity activity, int code, String tips) {
        if (activity != null) {
            // With clientAntiaddictionShow set to "0", no dialog appears and the login fails at
            // once with the same 111104 the dialog's confirm button would give.
            if ("0".equals(MelteviaSDK.getData().getValue("clientAntiaddictionShow"))) {
                absLoginOnFailure(111104, "sdk server code is" + code);
            } else {
                SimpleDialog simpleDialog = new SimpleDialog(activity);
                simpleDialog.setTitle(ResourceUtils.getString(activity, "cg_kind_tips"))
                        .setTips(tips)
                        .setConfirmClick(() -> {
                            absLoginOnFailure(111104, "sdk server code is" + code);
                            SafetyDialogUtils.closeDialogSafety(activity, simpleDialog);
                        });
                SafetyDialogUtils.showDialogSafety(activity, simpleDialog);
            }
        }
    }

    private void showActiveDialog(Activity activity, int type, LoginResult result) {
        if (activity != null) {

            // ActiveDialog gets type 0 for 5005 and 1 for 5006, together with the already parsed
            // result.
            ActiveDialog activeDialog = new ActiveDialog(activity, type, result);

            activeDialog.setShowActiveDialogCallback(new ActiveDialog.IShowActiveDialogCallback() {
                @Override
                public void success() {
                    SafetyDialogUtils.closeDialogSafety(activity, activeDialog);
                    // A completed activation re-enters dispatchResult as code 200, taking the
                    // normal success path with the parsed result.
                    dispatchResult(activity, CODE_SUCCESS, "", result);
                }

                @Override
                public void fail() {

                }

                @Override
                public void close() {
                    SafetyDialogUtils.closeDialogSafety(activity, activeDialog);
                    // Without an activation the login ends as cancelled by the user.
                    absLoginOnFailure(111103, "activation cancelled");
                }
            });

            SafetyDialogUtils.showDialogSafety(activity, activeDialog);
        }
    }


    private void backSuccess(LoginResult result) {
        AbsProcessEventHelper.trackProcessEvent(37000);
        // Event 37000 marks the hand-over. Event 38000 is tracked with the outcome
        // PocketUserComponent reports, and its failure joins the common backFail path.
        PocketUserComponent.getInstance().loginSuccess(result, new LoginExCallback() {
            @Override
            public void loginExSuccess(LoginResult result) {
                Map<String, Object> extra = Constants.getSuccessExtraMap();
                AbsProcessEventHelper.trackProcessEvent(38000, extra);

                GameCallBackHelper.loginSuccess(result);
            }

            @Override
            public void loginExFail(int code, String msg) {
                Map<String, Object> extra = Constants.getFailExtraMap(code, msg);
                AbsProcessEventHelper.trackProcessEvent(38000, extra);
                backFail(code, msg);
            }
        });
    }

    private void backFail(int code, String message) {
        // The game hears of a failure only after PocketUserComponent.loginFail calls back, with
        // the code and message that component passes on.
        PocketUserComponent.getInstance().loginFail(code, message,
                (errorCode, msg) -> GameCallBackHelper.loginFail(type, errorCode, msg));
    }
}
