/*
 * Delivers init, login and payment outcomes to the callbacks the game registered in
 * SDKListenerManager, and records a tracking event for each outcome. Before notifying, several
 * methods update shared state: initSuccess sets the init flag in MelteviaState, loginSuccess
 * stores the login result there, and each payment method moves PayHelper to PayState.FINISHED,
 * whether the payment succeeded, failed or was cancelled. A missing callback is only logged; the
 * event is still tracked, so tracking does not depend on the game having registered a listener.
 * Event ids pair up by phase, 19000 for init, 39000 for login and 59000 for payment, each sent
 * with a success, failure or cancel extra map.
 */
package com.meltevia.integrate.helper;

import android.util.Log;

import com.meltevia.integrate.MelteviaState;
import com.meltevia.integrate.analysis.AbsProcessEventHelper;
import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.bean.PayParams;
import com.meltevia.integrate.callback.GameInitCallBack;
import com.meltevia.integrate.callback.GameLoginCallBack;
import com.meltevia.integrate.callback.GamePayCallBack;
import com.meltevia.integrate.constant.PayState;
import com.meltevia.integrate.manager.SDKListenerManager;
import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.data.config.Constants;

/**
 * 回调SDK接入方的回调接口工具类
 */
public class GameCallBackHelper {
    private static final String TAG = "MelteviaSDK";
    public static void initSuccess() {
        Log.i(TAG, "====initSuccess====");
        // The flag is set before the game callback runs, so code triggered from that callback
        // already sees the SDK as initialised.
        MelteviaState.getInstance().setInit(true);
        GameInitCallBack callBack = SDKListenerManager.getInstance().getGameInitCallBack();
        if (null != callBack) {
            callBack.initSuccess();
        } else {
            LogUtils.e("SDKListenerManager.getInstance().getGameInitCallBack() == null");
        }
        AbsProcessEventHelper.trackProcessEvent(19000,Constants.getSuccessExtraMap());
    }

    public static void initFail(int errorCode, String msg) {
        Log.e(TAG, "====initFail====");
        GameInitCallBack callBack = SDKListenerManager.getInstance().getGameInitCallBack();
        if (null != callBack) {
            // The error code and message are passed to the game unchanged and reused in the
            // tracked failure extras.
            callBack.initFail(errorCode, msg);
        } else {
            LogUtils.e("SDKListenerManager.getInstance().getGameInitCallBack() == null");
        }
        AbsProcessEventHelper.trackProcessEvent(19000,Constants.getFailExtraMap(errorCode, msg));
    }

    public static void loginSuccess(LoginResult loginResult) {
        Log.i(TAG, "====loginSuccess====");
        // The result is stored in MelteviaState before the game is told.
        MelteviaState.getInstance().setResult(loginResult);
        GameLoginCallBack callBack = SDKListenerManager.getInstance().getGameLoginCallBack();
        if (null != callBack) {
            callBack.loginSuccess(loginResult);
        } else {
            LogUtils.e("SDKListenerManager.getInstance().getGameLoginCallBack() == null");
        }
        AbsProcessEventHelper.trackProcessEvent(39000,Constants.getSuccessExtraMap());

    }

    /**
     * loginWay is passed through to the game only; the tracked event carries just the code and
     * message.
     */
    public static void loginFail(int loginWay,int errorCode, String msg) {
        Log.e(TAG, "====loginFail====");
        GameLoginCallBack callBack = SDKListenerManager.getInstance().getGameLoginCallBack();
        if (null != callBack) {
            callBack.loginFail(loginWay,errorCode, msg);
        } else {
            LogUtils.e("SDKListenerManager.getInstance().getGameLoginCallBack() == null");
        }
        AbsProcessEventHelper.trackProcessEvent(39000,Constants.getFailExtraMap(errorCode, msg));
    }

    public static void paySuccess(PayParams params) {
        Log.i(TAG, "====paySuccess====");
        // The state changes before the game callback and independently of it, so it reaches
        // FINISHED even when no pay callback is registered.
        PayHelper.getInstance().changePayState(PayState.FINISHED);
        GamePayCallBack callBack = SDKListenerManager.getInstance().getGamePayCallback();
        if (null != callBack) {
            // Success and cancel hand the game params.orderIdJsonString(), while payFail passes
            // pay way and order id as separate arguments.
            callBack.paySuccess(params.orderIdJsonString());
        } else {
            LogUtils.e("SDKListenerManager.getInstance().getGamePayCallback() == null");
        }
        AbsProcessEventHelper.trackProcessEvent(59000,Constants.getSuccessExtraMap());
    }

    public static void payFail(PayParams params, int errorCode, String msg) {
        Log.e(TAG, "====payFail====");
        PayHelper.getInstance().changePayState(PayState.FINISHED);
        GamePayCallBack callBack = SDKListenerManager.getInstance().getGamePayCallback();
        if (null != callBack) {
            callBack.payFail(params.getPayWay(), errorCode, msg, params.getOrderId());
        } else {
            LogUtils.e("SDKListenerManager.getInstance().getGamePayCallback() == null");
        }
        AbsProcessEventHelper.trackProcessEvent(59000,Constants.getFailExtraMap(errorCode, msg));
    }

    public static void payCancel(PayParams params) {
        Log.e(TAG, "====payCancel====");
        PayHelper.getInstance().changePayState(PayState.FINISHED);
        GamePayCallBack callBack = SDKListenerManager.getInstance().getGamePayCallback();
        if (null != callBack) {
            callBack.payCancel(params.orderIdJsonString());
        } else {
            LogUtils.e("SDKListenerManager.getInstance().getGamePayCallback() == null");
        }
        AbsProcessEventHelper.trackProcessEvent(59000,Constants.getCancelExtraMap());
    }
}
