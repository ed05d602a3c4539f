/*
 * Runs WeChat login as a process-wide singleton. Either init or the first wxLogin creates and
 * registers the API for an app id. wxLogin checks for WeChat on a worker thread, then sends the
 * authorization request on the UI thread. handleOnResp, called from WechatLoginActivity, turns the
 * response into a callback. The callback, the API and isAuthorizing are shared state, and a
 * 5-second main-thread timeout clears the flag if no response arrives.
 */
package com.renlara.plugin.login.wechat;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.renlara.sdk.common.util.LogUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatManager {
    /**
     * Passed to onError only from wxLogin, when the installation check fails.
     */
    public static final int LOGIN_ERROR_WX_UN_INSTALL = 111111;

    private static final String STATE = "wechat_sdk_login";
    /**
     * It is static so init can skip repeated setup, and it is reset when setup throws so the next
     * init or wxLogin retries.
     */
    private static volatile boolean isInitialized = false;
    private static final long AUTH_TIMEOUT_MS = 5000;
    /**
     * True from sendReq until a SENDAUTH response or the timeout; while it is set, wxLogin sends
     * nothing.
     */
    private volatile boolean isAuthorizing = false;
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so removeCallbacks matches the same Runnable instance that was posted.
     */
    private final Runnable resetStateRunnable = this::resetAuthState;
    private IWXAPI api;
    private IWXAPICallBack callBack;
    private String appId;

    private WechatManager() {
    }

    private static final class InstanceHolder {
        static final WechatManager instance = new WechatManager();
    }

    public static WechatManager getInstance() {
        return InstanceHolder.instance;
    }

    public static void init(Application application, String appId){
        if (isInitialized) return;

        initWeChatSDK(application, appId);
    }

    /**
     * 微信登录
     */
    public void wxLogin(Activity activity, String clientKey, IWXAPICallBack callBack){
        // Stored before any check so even the not-installed error reaches this caller; a later
        // call replaces it for any pending response.
        this.callBack = callBack;
        if (!isInitialized) {
            initWeChatSDK(activity.getApplicationContext(),clientKey);
        }

        new Thread(() -> {

            boolean isWxInstalled = api.isWXAppInstalled();
            if(!isWxInstalled){
                activity.runOnUiThread(() -> {
                    if (this.callBack != null) {
                        this.callBack.onError(LOGIN_ERROR_WX_UN_INSTALL ,"用户未安装微信!");
                    }
                });
                return;
            }

            activity.runOnUiThread(() -> {
                // Drops the request while one is pending. For example, a second tap 2 s after the
                // first finds the flag still set, while a tap 6 s later finds it cleared by the
                // timeout.
                if (isAuthorizing) {
                    return;
                }
                cancelAuthTimeout();

                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = STATE;
                api.sendReq(req);
                isAuthorizing = true;
                startAuthTimeout();
            });
        }).start();
    }


    /**
     * 微信sdk初始化
     */

    private static void initWeChatSDK(Context application, String clientKey) {

        try {

            WechatManager instance = WechatManager.getInstance();
            instance.appId = clientKey;
            // The API is created only once, so a later call with another key updates appId but
            // keeps the first registration.
            if(instance.api == null){
                instance.api = WXAPIFactory.createWXAPI(application, clientKey, true);
                instance.api.registerApp(clientKey);
            }

            // Re-registers the app id whenever WeChat, another app, broadcasts a refresh.
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    instance.api.registerApp(clientKey);
                }
            };
            IntentFilter filter = new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP);
            // Android 13 and later require an exported flag on receivers registered at runtime,
            // and this broadcast comes from outside the app.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                application.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            }else{
                application.registerReceiver(receiver, filter);
            }
            LogUtils.d("微信SDK初始化成功，ClientKey: " + clientKey);
            isInitialized = true;
        } catch (Exception e) {
            LogUtils.e("微信SDK初始化失败", e.toString());
            isInitialized = false;
        }
    }


    public void handleOnReq(BaseReq req){
       LogUtils.d("==== wxLogin OnReq ===" + req);
    }


    public void handleOnResp(BaseResp resp){
        // Other response types are ignored. For SENDAUTH, the timeout is cancelled and the flag
        // cleared before the callback, so the callback can start a new login.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            cancelAuthTimeout();
            LogUtils.d("==== wxLogin onResp ===" + resp.errCode);
            isAuthorizing = false;
            // An errCode of 0 carries the auth code and -2 means the user cancelled. Any other
            // value is reported as an error, with a null message turned into an empty string.
            if (resp.errCode == 0) {
                LogUtils.d("授权成功");
                if (callBack != null) {
                    callBack.onSuccess(((SendAuth.Resp) resp).code);
                }
            } else if (resp.errCode == -2) {
                LogUtils.d("用户取消授权");
                if (callBack != null) {
                    callBack.onCancel();
                }
            } else {
                LogUtils.d("授权失败，errorCode:" + resp.errCode + ", errorMsg: " + resp.errStr);
                if (callBack != null) {
                    callBack.onError(resp.errCode, resp.errStr == null ? "" :resp.errStr);
                }
            }
        }
    }

    public String getAppId(){
        return appId;
    }


    private void startAuthTimeout() {
        // Removing first keeps at most one pending reset, so the 5 s counts from the latest
        // request.
        cancelAuthTimeout();
        timeoutHandler.postDelayed(resetStateRunnable, AUTH_TIMEOUT_MS);
    }

    private void cancelAuthTimeout() {
        timeoutHandler.removeCallbacks(resetStateRunnable);
    }

    private void resetAuthState() {
        isAuthorizing = false;
    }
}
