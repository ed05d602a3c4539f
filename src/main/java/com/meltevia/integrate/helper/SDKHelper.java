/*
 * Receives results that the channel layer reports and passes them on toward the game. Every method
 * except onPrivacyAgreed hands its result on through a task posted with
 * ThreadManager.runOnUIThread. Init, login and payment results are first tracked with
 * AbsProcessEventHelper and then passed to InitHelper, LoginHelper, PayHelper or
 * GameCallBackHelper. Every other result goes straight to the listener that SDKListenerManager
 * holds for that kind of event, and is only logged as an error when no listener is registered. The
 * failure paths of init, login and payment replace the channel's error code with the fixed code
 * 200000 and fold the original code and message into the text given to the game.
 */
package com.meltevia.integrate.helper;

import android.util.Log;

import com.meltevia.integrate.MelteviaState;
import com.meltevia.integrate.analysis.AbsProcessEventHelper;
import com.meltevia.integrate.api.SDKMeltevia;
import com.meltevia.integrate.bean.AbsExceptionOrderBean;
import com.meltevia.integrate.bean.BindAccResult;
import com.meltevia.integrate.bean.BindInfoResult;
import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.bean.PayParams;
import com.meltevia.integrate.bean.ProductBean;
import com.meltevia.integrate.bean.TalkMemberChange;
import com.meltevia.integrate.bean.TransResult;
import com.meltevia.integrate.callback.AskPermissionCallBack;
import com.meltevia.integrate.callback.BannerAdCallback;
import com.meltevia.integrate.callback.CheckPermissionCallBack;
import com.meltevia.integrate.callback.GameBackPressedCallBack;
import com.meltevia.integrate.callback.GameBindCallBack;
import com.meltevia.integrate.callback.GameCheckBindCallBack;
import com.meltevia.integrate.callback.GameDeleteAccountCallBack;
import com.meltevia.integrate.callback.GameDeleteAccountCheckCallBack;
import com.meltevia.integrate.callback.GameInitCallBack;
import com.meltevia.integrate.callback.GameLogoutCallBack;
import com.meltevia.integrate.callback.GameProductsCallBack;
import com.meltevia.integrate.callback.GameQueryRegionCallback;
import com.meltevia.integrate.callback.GameShareCallBack;
import com.meltevia.integrate.callback.GameSubmitDataCallBack;
import com.meltevia.integrate.callback.GameSwitchCallBack;
import com.meltevia.integrate.callback.GameTalkCallBack;
import com.meltevia.integrate.callback.GameTransCallback;
import com.meltevia.integrate.callback.OpenAchievementSystemCallback;
import com.meltevia.integrate.callback.OpenCustomerServiceCallback;
import com.meltevia.integrate.callback.OpenEvaluationSystemCallback;
import com.meltevia.integrate.callback.OpenPersonalCenterCallback;
import com.meltevia.integrate.callback.RegisterPushCallBack;
import com.meltevia.integrate.callback.SavePhotoCallBack;
import com.meltevia.integrate.callback.ScreenShotCallBack;
import com.meltevia.integrate.callback.UnBindAccCallback;
import com.meltevia.integrate.callback.VideoAdsCallBack;
import com.meltevia.integrate.manager.SDKConfigManager;
import com.meltevia.integrate.manager.SDKListenerManager;
import com.meltevia.integrate.plugins.DataLogPlugin;
import com.meltevia.integrate.util.ErrorMessageUtil;
import com.renlara.sdk.common.callback.Result;
import com.renlara.sdk.common.network.ThreadManager;
import com.renlara.sdk.common.util.JsonUtils;
import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.common.util.PrivacyUtils;
import com.renlara.sdk.data.config.Constants;

import java.util.List;
import java.util.Map;

/**
 * 渠道sdk的helper类,实现sdk和渠道sdk交互的桥梁
 */
public class SDKHelper {

    /**
     * Marks privacy consent in two places, PrivacyUtils first and then DataLogPlugin, which always
     * receives true. No method in this class passes false. It runs on whatever thread calls it.
     * initSuccess calls it on the UI thread before its first tracking event.
     */
    public static void onPrivacyAgreed(){
        PrivacyUtils.onPrivacyAgreed();
        DataLogPlugin.getInstance().updatePrivacyState(true);
    }

    /**
     * 初始化成功
     */
    public static void initSuccess() {
        // The whole success path, including the logging, runs inside one posted task. The caller
        // returns at once, and the steps run later on the UI thread in the order written.
        ThreadManager.getInstance().runOnUIThread(() -> {
            LogUtils.d("====渠道初始化成功====");
            Log.i("MelteviaSDK", "====channel initSuccess====");
            // 先置获取隐私用户授权
            SDKHelper.onPrivacyAgreed();
            // 1、数据上报
            AbsProcessEventHelper.trackProcessEvent(16000, Constants.getSuccessExtraMap());
            // 2、渠道注入
            SDKMeltevia meltevia = SDKMeltevia.getInstance();
            // Which path runs depends on SDKMeltevia.isAbstractFirst(). When it is true, the game's
            // init success callback is called straight away. When it is false, the abstract layer
            // is initialised here with the init params held by SDKConfigManager, and
            // GameCallBackHelper.initSuccess is not called from this method.
            if (meltevia.isAbstractFirst()) {
                GameCallBackHelper.initSuccess();
            } else {
                // The init params are read from SDKConfigManager when the posted task runs, not
                // when initSuccess was called, so a change made in between is what absInit
                // receives.
                InitHelper.getInstance().absInit(SDKConfigManager.getInstance().getInitParams());
            }
        });
    }

    /**
     * 初始化 失败
     *
     * @param errorCode 错误code
     * @param errorMsg  错误原因
     */
    public static void initFail(int errorCode, String errorMsg) {
        // Uses the same event id 16000 as initSuccess. Only the extra map from Constants, here
        // built from the channel's own errorCode and errorMsg, tells failure apart from success.
        ThreadManager.getInstance().runOnUIThread(() -> {
            LogUtils.d("====渠道初始化失败====:" + errorCode + "," + errorMsg);
            Log.i("MelteviaSDK", "====channel initFail====" + errorCode + "," + errorMsg);
            AbsProcessEventHelper.trackProcessEvent(16000, Constants.getFailExtraMap(errorCode, errorMsg));
            int target = 200000;
            // The game never sees errorCode itself. For example, a channel failure (7, "timeout")
            // is tracked with 7 in the fail map, while GameCallBackHelper.initFail gets 200000 and
            // the text that ErrorMessageUtil.errorToString builds from 7 and "timeout".
            GameCallBackHelper.initFail(target, ErrorMessageUtil.errorToString(errorCode, errorMsg));
        });
    }

    /**
     * 登录成功
     *
     * @param loginResult 登录成功返回至游戏端 LoginResult
     */
    public static void loginSuccess(LoginResult loginResult) {
        // The login result is not passed to the game here. After tracking event 34000, it goes
        // only to LoginHelper.absLogin. JsonUtils.toJson serialises the whole result just for the
        // debug log.
        ThreadManager.getInstance().runOnUIThread(() -> {
            LogUtils.d("====渠道登录成功====:" + JsonUtils.toJson(loginResult));
            Log.i("MelteviaSDK", "====channel loginSuccess====");
            // 1、数据上报
            AbsProcessEventHelper.trackProcessEvent(34000, Constants.getSuccessExtraMap());
            // 2、渠道注入
            LoginHelper.getInstance().absLogin(loginResult);
        });
    }

    /**
     * 登录失败
     *
     * @param errorCode 错误 code
     * @param errorMsg  错误原因
     */
    public static void loginFail(int loginWay, int errorCode, String errorMsg) {
        // loginWay is forwarded unchanged, while errorCode is replaced by 200000. The original
        // code survives only in the tracking extra map and inside the message string.
        ThreadManager.getInstance().runOnUIThread(() -> {
            LogUtils.d("====渠道登录失败====:" + errorCode + "," + errorMsg);
            Log.i("MelteviaSDK", "====channel loginFail====:" + errorCode + "," + errorMsg);
            // 1、数据上报
            Map<String, Object> extraMap = Constants.getFailExtraMap(errorCode, errorMsg);
            AbsProcessEventHelper.trackProcessEvent(34000, extraMap);
            // 2、渠道注入
            int code = 200000;
            GameCallBackHelper.loginFail(loginWay, code, ErrorMessageUtil.errorToString(errorCode, errorMsg));
        });
    }

    /**
     * 切换账号回调
     *
     * @param isNeedToLogin 是否重启后重新登录
     */
    public static void doSwitch(boolean isNeedToLogin) {
        // Unlike the methods further down, the listener is looked up inside the posted task.
        // Whatever GameSwitchCallBack is registered when the task runs receives the flag. If none
        // is registered, the switch is only logged as an error and dropped.
        ThreadManager.getInstance().runOnUIThread(() -> {
            LogUtils.d("====渠道切换账号成功====:" + isNeedToLogin);
            Log.i("MelteviaSDK", "====channel doSwitch====");
            GameSwitchCallBack gameSwitchCallBack = SDKListenerManager.getInstance().getGameSwitchCallBack();
            if (gameSwitchCallBack != null) {
                gameSwitchCallBack.doSwitch(isNeedToLogin);
            } else {
                LogUtils.e("SDKListenerManager.getInstance().getGameSwitchCallBack() == null");
            }
        });
    }

    /**
     * 退出登录成功
     */
    public static void logoutSuccessCallback() {
        // The cached login result is cleared even when no logout listener is registered, so the
        // cleared state does not depend on the game having listened.
        ThreadManager.getInstance().runOnUIThread(() -> {
            LogUtils.d("====渠道登出成功====");
            Log.i("MelteviaSDK", "====channel logoutSuccessCallback====");
            // 1、清除QianqiState loginResult缓存
            MelteviaState.getInstance().setResult(null);
            // 2、通知登出
            GameLogoutCallBack gameLogoutCallBack = SDKListenerManager.getInstance().getGameLogoutCallBack();
            // The cached login result in MelteviaState is cleared before this call, so a game
            // listener that reads MelteviaState inside logoutSuccessCallback sees no login result.
            if (gameLogoutCallBack != null) {
                gameLogoutCallBack.logoutSuccessCallback();
            } else {
                LogUtils.e("SDKListenerManager.getInstance().getGameLogoutCallBack() == null");
            }
        });
    }

    /**
     * 检查账号删除结果
     *
     * @param resultCode 结果码
     * @param msg        结果消息
     */
    public static void checkDeleteAccountResult(int resultCode, String msg) {
        // resultCode and msg pass to the listener untouched. There is no tracking event and no
        // 200000 mapping, unlike the init, login and pay failure paths.
        ThreadManager.getInstance().runOnUIThread(() -> {
            LogUtils.d("====检查账号是否可删除====:" + resultCode + "," + msg);
            Log.i("MelteviaSDK", "====channel checkDeleteAccountResult====");
            GameDeleteAccountCheckCallBack gameDeleteAccountCheckCallBack = SDKListenerManager.getInstance().getGameDeleteAccountCheckCallBack();
            if (gameDeleteAccountCheckCallBack != null) {
                gameDeleteAccountCheckCallBack.checkDeleteAccountResult(resultCode, msg);
            } else {
                LogUtils.e("SDKListenerManager.getInstance().getGameDeleteAccountCheckCallBack() == null");
            }
        });
    }

    /**
     * 账号删除结果
     *
     * @param resultCode 结果码
     * @param msg        结果消息
     */
    public static void deleteAccountResult(int resultCode, String msg) {
        // Same shape as checkDeleteAccountResult, but it reads a separate listener slot in
        // SDKListenerManager. Registering one of the two listeners does not deliver results for
        // the other.
        ThreadManager.getInstance().runOnUIThread(() -> {
            LogUtils.d("====删除账号结果====:" + resultCode + "," + msg);
            Log.i("MelteviaSDK", "====channel deleteAccountResult====");
            GameDeleteAccountCallBack gameDeleteAccountCallBack = SDKListenerManager.getInstance().getGameDeleteAccountCallBack();
            if (gameDeleteAccountCallBack != null) {
                gameDeleteAccountCallBack.deleteAccountResult(resultCode, msg);
            } else {
                LogUtils.e("SDKListenerManager.getInstance().getGameDeleteAccountCallBack() == null");
            }
        });
    }

    /**
     * 获取商品列表
     *
     * @param result 商品列表
     */
    public static void queryProductListComplete(Result<List<ProductBean>> result) {
        // The Result wrapper is handed to GameProductsCallBack.onComplete exactly as received, so
        // success or failure is whatever the channel put into it. No tracking event is recorded
        // here.
        ThreadManager.getInstance().runOnUIThread(() -> {
            LogUtils.d("====查询商品列表====:" + JsonUtils.toJson(result));
            Log.i("MelteviaSDK", "====channel queryProductListComplete====");
            GameProductsCallBack gameProductsCallBack = SDKListenerManager.getInstance().getProductsCallBack();
            if (gameProductsCallBack != null) {
                gameProductsCallBack.onComplete(result);
            } else {
                LogUtils.e("SDKListenerManager.getInstance().getProductsCallBack() == null");
            }
        });
    }

    /**
     * 支付成功回调
     *
     * @param payParams 支付参数
     */
    public static void paySuccess(PayParams payParams) {
        // The null check runs on the caller's thread before anything is posted. A null payParams
        // therefore produces only an error log: no tracking event 56000, no payment step and no
        // game callback.
        if (payParams == null) {
            LogUtils.e("MelteviaSDK", "payParams is null in paySuccess");
            return;
        }
        // Success is not reported to the game from here. After tracking, PayHelper.gameCoinPayment
        // receives the same PayParams object that was checked above.
        ThreadManager.getInstance().runOnUIThread(() -> {
            LogUtils.d("====渠道支付成功====:" + JsonUtils.toJson(payParams));
            Log.i("MelteviaSDK", "====channel paySuccess====");
            // 1、数据上报
            AbsProcessEventHelper.trackProcessEvent(56000, Constants.getSuccessExtraMap());
            // 2、渠道支付注入
            PayHelper.getInstance().gameCoinPayment(payParams);
        });
    }

    /**
     * 支付失败回调
     *
     * @param payParams 支付参数
     * @param errorCode 错误码
     * @param errorMsg  错误消息
     */
    public static void payFail(PayParams payParams, int errorCode, String errorMsg) {
        // As in paySuccess, a null payParams stops before posting. This also keeps
        // payParams.getTransactionId below from running on null.
        if (payParams == null) {
            LogUtils.e("MelteviaSDK", "payParams is null in payFail");
            return;
        }
        ThreadManager.getInstance().runOnUIThread(() -> {
            LogUtils.d("====渠道支付失败====:" + errorCode + "," + errorMsg);
            Log.i("MelteviaSDK", "====channel payFail====:" + errorCode + "," + errorMsg);
            // 1、数据上报
            AbsProcessEventHelper.trackProcessEvent(56000, Constants.getFailExtraMap(errorCode, errorMsg));
            // 2、渠道异常回调
            AbsExceptionOrderBean exceptionOrderBean = AbsExceptionOrderBean.getFailExceptionOrder(payParams.getTransactionId(), ErrorMessageUtil.errorToString(errorCode, errorMsg));
            // The exception order is keyed by the transaction id from payParams and carries the
            // same combined error text that the game gets later. Both steps run in one posted
            // task, so the exception order is finished through PayHelper before the game hears of
            // the failure.
            PayHelper.getInstance().finishExceptionOrder(exceptionOrderBean);
            // 3、游戏端支付失败回调
            int code = 200000;
            // The game again sees 200000 rather than errorCode. For example, errorCode 3 with
            // "declined" is tracked with 3 in the fail map, while GameCallBackHelper.payFail gets
            // payParams, 200000 and the text errorToString builds from 3 and "declined".
            GameCallBackHelper.payFail(payParams, code, ErrorMessageUtil.errorToString(errorCode, errorMsg));
        });
    }

    /**
     * 支付取消回调
     *
     * @param payParams 支付参数
     */
    public static void payCancel(PayParams payParams) {
        if (payParams == null) {
            LogUtils.e("MelteviaSDK", "payParams is null in payCancel");
            return;
        }
        // Cancel follows payFail's order: track, finish the exception order, then notify the game.
        // It has no error code, though. The cancel extra map and the cancel exception order are
        // built without any error text from this method, and GameCallBackHelper.payCancel gets
        // only payParams.
        ThreadManager.getInstance().runOnUIThread(() -> {
            LogUtils.d("====渠道支付取消====");
            Log.i("MelteviaSDK", "====channel payCancel====");
            // 1、数据上报
            AbsProcessEventHelper.trackProcessEvent(56000, Constants.getCancelExtraMap());
            // 2、渠道异常回调
            AbsExceptionOrderBean exceptionOrderBean = AbsExceptionOrderBean.getCancelExceptionOrder(payParams.getTransactionId());
            PayHelper.getInstance().finishExceptionOrder(exceptionOrderBean);
            // 3、游戏端支付取消回调
            GameCallBackHelper.payCancel(payParams);
        });
    }

    /**
     * 注册推送
     *
     * @param code 错误码
     * @param msg  错误原因
     */
    public static void registerPushFail(int code, String msg) {
        // From here on, the listener is fetched on the caller's thread before posting, and both
        // log lines are skipped when it is missing. The lambda holds the listener found at this
        // moment, so a listener registered or replaced before the task runs is not the one called.
        RegisterPushCallBack registerPushCallBack = SDKListenerManager.getInstance().getRegisterPushCallBack();
        if (registerPushCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getRegisterPushCallBack() == null");
            return;
        }
        LogUtils.d("====渠道注册推送失败====:" + code + "," + msg);
        Log.i("MelteviaSDK", "====channel registerPushFail====");
        // code and msg reach onFail unchanged, with no 200000 mapping and no tracking event.
        ThreadManager.getInstance().runOnUIThread(() -> registerPushCallBack.onFail(code, msg));
    }

    /**
     * 截屏回调
     *
     * @param path 文件路径
     * @see ScreenShotCallBack#getScreenShotPath(String path)
     */
    public static void getScreenShotPath(String path) {
        // path is passed on without any check, so a null or empty path reaches getScreenShotPath
        // as it is.
        ScreenShotCallBack screenShotCallBack = SDKListenerManager.getInstance().getScreenShotCallBack();
        if (screenShotCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getScreenShotCallBack() == null");
            return;
        }
        LogUtils.d("====截屏成功====：" + path);
        Log.i("MelteviaSDK", "====channel getScreenShotPath====");
        ThreadManager.getInstance().runOnUIThread(() -> screenShotCallBack.getScreenShotPath(path));
    }

    /**
     * 图片保存到相册回调
     *
     * @param result 是否成功
     * @param msg    msg
     */
    public static void getSavePhotoCallBack(boolean result, String msg) {
        // Delivers the save outcome. result and msg go to SavePhotoCallBack.savePhotoResult on the
        // UI thread, and nothing is returned to the caller.
        SavePhotoCallBack savePhotoCallBack = SDKListenerManager.getInstance().getSavePhotoCallBack();
        if (savePhotoCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getSavePhotoCallBack() == null");
            return;
        }
        LogUtils.d("====图片保存相册====：" + result + "," + msg);
        Log.i("MelteviaSDK", "====channel getSavePhotoCallBack====");
        ThreadManager.getInstance().runOnUIThread(() -> savePhotoCallBack.savePhotoResult(result, msg));
    }

    /**
     * 玩家角色信息上报成功
     */
    public static void submitDataSuccess() {
        // The three submitData methods share one GameSubmitDataCallBack slot and differ only in
        // which of its methods is posted. None of them carries any detail about the report.
        GameSubmitDataCallBack submitDataCallBack = SDKListenerManager.getInstance().getSubmitDataCallBack();
        if (submitDataCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getSubmitDataCallBack() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel submitDataSuccess====");
        // The method reference is bound to the listener fetched above. It behaves like posting a
        // lambda that calls submitDataSuccess on that object.
        ThreadManager.getInstance().runOnUIThread(submitDataCallBack::submitDataSuccess);
    }

    /**
     * 玩家角色信息上报失败
     */
    public static void submitDataFail() {
        // Failure is reported with no code or message, so the listener learns only that the
        // submission failed.
        GameSubmitDataCallBack submitDataCallBack = SDKListenerManager.getInstance().getSubmitDataCallBack();
        if (submitDataCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getSubmitDataCallBack() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel submitDataFail====");
        ThreadManager.getInstance().runOnUIThread(submitDataCallBack::submitDataFail);
    }

    /**
     * 玩家角色信息上报取消
     */
    public static void submitDataCancel() {
        // Cancel is posted the same way as success and failure, to the same listener slot.
        GameSubmitDataCallBack submitDataCallBack = SDKListenerManager.getInstance().getSubmitDataCallBack();
        if (submitDataCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getSubmitDataCallBack() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel submitDataCancel====");
        ThreadManager.getInstance().runOnUIThread(submitDataCallBack::submitDataCancel);
    }

    /**
     * 物理按键回调
     *
     * @param code 虚拟按键code
     */
    public static void onBackPressed(int code) {
        // code is forwarded untouched to backPressedCallback. This method neither filters the key
        // nor handles it itself.
        GameBackPressedCallBack backPressedCallback = SDKListenerManager.getInstance().getBackPressedCallback();
        if (backPressedCallback == null) {
            LogUtils.e("SDKListenerManager.getInstance().getBackPressedCallback() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel onBackPressed====");
        ThreadManager.getInstance().runOnUIThread(() -> backPressedCallback.backPressedCallback(code));
    }

    /**
     * 游戏查询账号绑定关系回调
     *
     * @param bindInfoResult 账号绑定结果
     */
    public static void checkBindSuccess(List<BindInfoResult> bindInfoResult) {
        // The list is handed to checkBindSuccess as received. An empty or null list is not checked
        // here.
        GameCheckBindCallBack gameCheckBindCallBack = SDKListenerManager.getInstance().getGameCheckBindCallBack();
        if (gameCheckBindCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getGameCheckBindCallBack() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel checkBindSuccess====");
        ThreadManager.getInstance().runOnUIThread(() -> gameCheckBindCallBack.checkBindSuccess(bindInfoResult));
    }

    /**
     * 游戏查询账号绑定关系失败回调
     *
     * @param code 错误码
     * @param msg  错误消息
     */
    public static void checkBindFail(int code, String msg) {
        // Shares the GameCheckBindCallBack slot with checkBindSuccess. code and msg are not mapped
        // to 200000 the way login and pay failures are.
        GameCheckBindCallBack gameCheckBindCallBack = SDKListenerManager.getInstance().getGameCheckBindCallBack();
        if (gameCheckBindCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getGameCheckBindCallBack() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel checkBindFail====");
        ThreadManager.getInstance().runOnUIThread(() -> gameCheckBindCallBack.checkBindFail(code, msg));
    }

    /**
     * 游戏账号绑定回调
     *
     * @param result 账号绑定结果
     */
    public static void bindSuccess(BindInfoResult result) {
        // Delivers a single BindInfoResult to GameBindCallBack, whereas checkBindSuccess delivers
        // a list to a different listener.
        GameBindCallBack gameBindCallBack = SDKListenerManager.getInstance().getGameBindCallBack();
        if (gameBindCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getGameBindCallBack() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel bindSuccess====");
        ThreadManager.getInstance().runOnUIThread(() -> gameBindCallBack.bindSuccess(result));
    }

    /**
     * 游戏绑定失败回调
     *
     * @param channel   绑定渠道
     * @param errorCode 错误码
     * @param errorMsg  错误消息
     */
    public static void bindFail(int channel, int errorCode, String errorMsg) {
        // channel, errorCode and errorMsg reach the listener unchanged. Only the log line here
        // also shows the code and message.
        GameBindCallBack gameBindCallBack = SDKListenerManager.getInstance().getGameBindCallBack();
        if (gameBindCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getGameBindCallBack() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel bindFail====:" + errorCode + "," + errorMsg);
        ThreadManager.getInstance().runOnUIThread(() -> gameBindCallBack.bindFail(channel, errorCode, errorMsg));
    }

    /**
     * 游戏解绑回调
     *
     * @param result 解绑结果
     */
    public static void unBindAccSuccess(BindAccResult result) {
        // Uses the UnBindAccCallback slot, which is separate from the bind listener, and hands the
        // BindAccResult to unBindSuccess.
        UnBindAccCallback unBindAccCallback = SDKListenerManager.getInstance().getUnBindAccCallback();
        if (unBindAccCallback == null) {
            LogUtils.e("SDKListenerManager.getInstance().getUnBindAccCallback() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel unBindAccSuccess====");
        ThreadManager.getInstance().runOnUIThread(() -> unBindAccCallback.unBindSuccess(result));
    }

    /**
     * 游戏解绑失败回调
     *
     * @param channel   解绑渠道
     * @param errorCode 错误码
     * @param errorMsg  错误消息
     */
    public static void unBindAccFail(int channel, int errorCode, String errorMsg) {
        // Same argument order as bindFail (channel, code, message), but posted to
        // UnBindAccCallback.unBindFail.
        UnBindAccCallback unBindAccCallback = SDKListenerManager.getInstance().getUnBindAccCallback();
        if (unBindAccCallback == null) {
            LogUtils.e("SDKListenerManager.getInstance().getUnBindAccCallback() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel unBindAccFail====");
        ThreadManager.getInstance().runOnUIThread(() -> unBindAccCallback.unBindFail(channel, errorCode, errorMsg));
    }

    /**
     * 游戏分享启动回调
     *
     * @param channel 分享渠道
     */
    public static void onShareStart(String channel) {
        // The four share methods use one GameShareCallBack slot. Start, success and cancel pass
        // the share channel string, while failure passes a code and message instead.
        GameShareCallBack gameShareCallBack = SDKListenerManager.getInstance().getGameShareCallBack();
        if (gameShareCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getGameShareCallBack() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel onShareStart====");
        ThreadManager.getInstance().runOnUIThread(() -> gameShareCallBack.onShareStart(channel));
    }

    /**
     * 游戏分享成功回调
     *
     * @param channel 分享渠道
     */
    public static void onShareSuccess(String channel) {
        GameShareCallBack gameShareCallBack = SDKListenerManager.getInstance().getGameShareCallBack();
        if (gameShareCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getGameShareCallBack() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel onShareSuccess====");
        ThreadManager.getInstance().runOnUIThread(() -> gameShareCallBack.onShareSuccess(channel));
    }

    /**
     * 游戏分享失败回调
     *
     * @param code 错误码
     * @param msg  错误消息
     */
    public static void onShareFail(int code, String msg) {
        // No share channel is passed on failure, so the listener cannot tell from this call which
        // channel failed.
        GameShareCallBack gameShareCallBack = SDKListenerManager.getInstance().getGameShareCallBack();
        if (gameShareCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getGameShareCallBack() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel onShareFail====");
        ThreadManager.getInstance().runOnUIThread(() -> gameShareCallBack.onShareFail(code, msg));
    }

    /**
     * 游戏分享取消回调
     *
     * @param channel 分享渠道
     */
    public static void onShareCancel(String channel) {
        GameShareCallBack gameShareCallBack = SDKListenerManager.getInstance().getGameShareCallBack();
        if (gameShareCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getGameShareCallBack() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel onShareCancel====");
        ThreadManager.getInstance().runOnUIThread(() -> gameShareCallBack.onShareCancel(channel));
    }

    /**
     * 扩展参数回调
     *
     * @param jsonString 扩展json
     */
    public static void exInfoBack(String jsonString) {
        // Extra info travels through the init listener, so it is delivered only if a
        // GameInitCallBack is registered. The JSON string is not parsed here.
        GameInitCallBack gameInitCallBack = SDKListenerManager.getInstance().getGameInitCallBack();
        if (gameInitCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getGameInitCallBack() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel exInfoBack====");
        ThreadManager.getInstance().runOnUIThread(() -> gameInitCallBack.exInfoBack(jsonString));
    }

    /**
     * 本地商品回调
     *
     * @param jsonString 本地商品信息
     */
    public static void localGoodsCallback(String jsonString) {
        // Also uses the init listener, not the products listener that queryProductListComplete
        // uses. The JSON string goes through unparsed.
        GameInitCallBack gameInitCallBack = SDKListenerManager.getInstance().getGameInitCallBack();
        if (gameInitCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getGameInitCallBack() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel localGoodsCallback====");
        ThreadManager.getInstance().runOnUIThread(() -> gameInitCallBack.localGoodsCallback(jsonString));
    }

    /**
     * 打开个人中心回调
     *
     * @param resultCode 打开结果
     * @param message    扩展信息
     */
    public static void openPersonalCenterCallback(int resultCode, String message) {
        // resultCode and message pass through unchanged to openPersonalCenterBack.
        OpenPersonalCenterCallback openPersonalCenterCallback = SDKListenerManager.getInstance().getOpenPersonalCenterCallback();
        if (openPersonalCenterCallback == null) {
            LogUtils.e("SDKListenerManager.getInstance().getOpenPersonalCenterCallback() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel openPersonalCenterCallback====");
        ThreadManager.getInstance().runOnUIThread(() -> openPersonalCenterCallback.openPersonalCenterBack(resultCode, message));
    }

    /**
     * 打开成就系统回调
     *
     * @param state      成就系统状态
     * @param resultCode 打开结果
     * @param message    扩展信息
     */
    public static void openAchievementSystemCallback(int state, int resultCode, String message) {
        // state comes first, ahead of resultCode and message, in the same order as the listener
        // method's parameters.
        OpenAchievementSystemCallback openAchievementSystemCallback = SDKListenerManager.getInstance().getOpenAchievementSystemCallback();
        if (openAchievementSystemCallback == null) {
            LogUtils.e("SDKListenerManager.getInstance().getOpenAchievementSystemCallback() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel openAchievementSystemCallback====");
        ThreadManager.getInstance().runOnUIThread(() ->
                openAchievementSystemCallback.openAchievementSystemBack(state, resultCode, message));
    }

    /**
     * 获取客服数据回调
     *
     * @param serviceType 客服类型
     * @param resultCode  结果码
     * @param message     扩展信息
     */
    public static void openCustomerServiceCallback(int serviceType, int resultCode, String message) {
        // serviceType leads the arguments, followed by resultCode and message, all unchanged.
        OpenCustomerServiceCallback openCustomerServiceCallback = SDKListenerManager.getInstance().getOpenCustomerServiceCallback();
        if (openCustomerServiceCallback == null) {
            LogUtils.e("SDKListenerManager.getInstance().getOpenCustomerServiceCallback() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel openCustomerServiceCallback====");
        ThreadManager.getInstance().runOnUIThread(() ->
                openCustomerServiceCallback.openCustomerServiceBack(serviceType, resultCode, message));
    }

    /**
     * 获取评价系统回调
     *
     * @param resultCode 结果码
     * @param message    扩展信息
     */
    public static void openEvaluationSystemCallback(int resultCode, String message) {
        // Posts resultCode and message to openEvaluationSystemBack, with no mapping or tracking.
        OpenEvaluationSystemCallback openEvaluationSystemCallback = SDKListenerManager.getInstance().getOpenEvaluationSystemCallback();
        if (openEvaluationSystemCallback == null) {
            LogUtils.e("SDKListenerManager.getInstance().getOpenEvaluationSystemCallback() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel openEvaluationSystemCallback====");
        ThreadManager.getInstance().runOnUIThread(() ->
                openEvaluationSystemCallback.openEvaluationSystemBack(resultCode, message));
    }

    /**
     * 加载激励视频广告成功回调
     */
    public static void onRewardVideoLoaded() {
        // The reward video methods share one VideoAdsCallBack slot. Each posts a single
        // no-argument method of it, except onVideoAdDontReward, which also forwards a string.
        VideoAdsCallBack videoAdsCallBack = SDKListenerManager.getInstance().getVideoAdsCallBack();
        if (videoAdsCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getVideoAdsCallBack() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel onRewardVideoLoaded====");
        ThreadManager.getInstance().runOnUIThread(videoAdsCallBack::onRewardVideoLoaded);
    }

    /**
     * 激励视频广告被点击
     */
    public static void VideoAdClicked() {
        VideoAdsCallBack videoAdsCallBack = SDKListenerManager.getInstance().getVideoAdsCallBack();
        if (videoAdsCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getVideoAdsCallBack() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel VideoAdClicked====");
        ThreadManager.getInstance().runOnUIThread(videoAdsCallBack::VideoAdClicked);
    }

    /**
     * 激励视频广告关闭
     */
    public static void onVideoAdClosed() {
        VideoAdsCallBack videoAdsCallBack = SDKListenerManager.getInstance().getVideoAdsCallBack();
        if (videoAdsCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getVideoAdsCallBack() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel onVideoAdClosed====");
        ThreadManager.getInstance().runOnUIThread(videoAdsCallBack::onVideoAdClosed);
    }

    /**
     * 激励视频广告展示成功
     */
    public static void onVideoAdDisplayed() {
        VideoAdsCallBack videoAdsCallBack = SDKListenerManager.getInstance().getVideoAdsCallBack();
        if (videoAdsCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getVideoAdsCallBack() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel onVideoAdDisplayed====");
        ThreadManager.getInstance().runOnUIThread(videoAdsCallBack::onVideoAdDisplayed);
    }

    /**
     * 激励视频广告有效观看
     */
    public static void onVideoAdReward() {
        // Reward and no-reward are separate entry points. This method does not check whether the
        // other one was already reported for the same ad.
        VideoAdsCallBack videoAdsCallBack = SDKListenerManager.getInstance().getVideoAdsCallBack();
        if (videoAdsCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getVideoAdsCallBack() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel onVideoAdReward====");
        ThreadManager.getInstance().runOnUIThread(videoAdsCallBack::onVideoAdReward);
    }

    /**
     * 激励视频广告不发放奖励回调
     */
    public static void onVideoAdDontReward(String string) {
        // The string is forwarded as received and is neither parsed nor checked here.
        VideoAdsCallBack videoAdsCallBack = SDKListenerManager.getInstance().getVideoAdsCallBack();
        if (videoAdsCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getVideoAdsCallBack() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel onVideoAdDontReward====");
        ThreadManager.getInstance().runOnUIThread(() -> videoAdsCallBack.onVideoAdDontReward(string));
    }

    /**
     * 加载banner广告成功回调
     */
    public static void onAdLoaded() {
        // Banner events use a BannerAdCallback slot separate from the reward video listener, so
        // each ad type must be registered on its own to receive events.
        BannerAdCallback bannerAdCallback = SDKListenerManager.getInstance().getBannerAdCallback();
        if (bannerAdCallback == null) {
            LogUtils.e("SDKListenerManager.getInstance().getBannerAdCallback() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel onAdLoaded====");
        ThreadManager.getInstance().runOnUIThread(bannerAdCallback::onAdLoaded);
    }

    /**
     * banner广告展示成功
     */
    public static void onAdShow() {
        BannerAdCallback bannerAdCallback = SDKListenerManager.getInstance().getBannerAdCallback();
        if (bannerAdCallback == null) {
            LogUtils.e("SDKListenerManager.getInstance().getBannerAdCallback() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel onAdShow====");
        ThreadManager.getInstance().runOnUIThread(bannerAdCallback::onAdShow);
    }

    /**
     * 申请权限回调
     *
     * @param jsonString 回调结果
     */
    public static void askPermissionCallback(String jsonString) {
        // The permission result arrives as a JSON string and is passed to result unparsed.
        AskPermissionCallBack askPermissionCallBack = SDKListenerManager.getInstance().getAskPermissionCallBack();
        if (askPermissionCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getAskPermissionCallBack() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel askPermissionCallback====");
        ThreadManager.getInstance().runOnUIThread(() -> askPermissionCallBack.result(jsonString));
    }

    /**
     * 检查权限回调
     *
     * @param jsonString 回调结果
     */
    public static void checkPermissionCallback(String jsonString) {
        // Asking for and checking permissions use two listener types whose methods are both named
        // result. This one reads the CheckPermissionCallBack slot.
        CheckPermissionCallBack checkPermissionCallBack = SDKListenerManager.getInstance().getCheckPermissionCallBack();
        if (checkPermissionCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getCheckPermissionCallBack() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel checkPermissionCallback====");
        ThreadManager.getInstance().runOnUIThread(() -> checkPermissionCallBack.result(jsonString));
    }

    /**
     * Forwards a talk event to the shared GameTalkCallBack. param is an untyped Object passed on
     * as it is, so any cast is left to the listener. The final parameters are captured by the
     * posted lambda.
     */
    public static void talkOnEvent(final int iEventType, final int iErrorCode, final String strChannelID, final Object param) {
        GameTalkCallBack gameTalkCallBack = SDKListenerManager.getInstance().getGameTalkCallBack();
        if (gameTalkCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getGameTalkCallBack() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel talkOnEvent====");
        ThreadManager.getInstance().runOnUIThread(() -> gameTalkCallBack.onEvent(iEventType, iErrorCode, strChannelID, param));
    }

    /**
     * Carries the request id, error code, query and result string of a REST request back to the
     * same talk listener, all unchanged.
     */
    public static void talkOnRequestRestAPI(final int iRequestID, final int iErrorCode, final String strQuery, final String strResult) {
        GameTalkCallBack gameTalkCallBack = SDKListenerManager.getInstance().getGameTalkCallBack();
        if (gameTalkCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getGameTalkCallBack() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel talkOnRequestRestAPI====");
        ThreadManager.getInstance().runOnUIThread(() -> gameTalkCallBack.onRequestRestAPI(iRequestID, iErrorCode, strQuery, strResult));
    }

    /**
     * The member array and bUpdate are handed over as received. No null or length check is made
     * here.
     */
    public static void talkOnMemberChange(final String channelID, final TalkMemberChange[] arrMember, final boolean bUpdate) {
        GameTalkCallBack gameTalkCallBack = SDKListenerManager.getInstance().getGameTalkCallBack();
        if (gameTalkCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getGameTalkCallBack() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel talkOnMemberChange====");
        ThreadManager.getInstance().runOnUIThread(() -> gameTalkCallBack.onMemberChange(channelID, arrMember, bUpdate));
    }

    /**
     * The broadcast type, channel id, subject, body and attach param are passed to onBroadcast in
     * the same order.
     */
    public static void talkOnBroadcast(final int youMeBroadcastType, final String channelID, final String subject, final String body, final String strAttachParam) {
        GameTalkCallBack gameTalkCallBack = SDKListenerManager.getInstance().getGameTalkCallBack();
        if (gameTalkCallBack == null) {
            LogUtils.e("SDKListenerManager.getInstance().getGameTalkCallBack() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel talkOnBroadcast====");
        ThreadManager.getInstance().runOnUIThread(() -> gameTalkCallBack.onBroadcast(youMeBroadcastType, channelID, subject, body, strAttachParam));
    }

    /**
     * 转账成功回调
     */
    public static void transSuccess(TransResult result) {
        // Transfer results have their own GameTransCallback slot, and the TransResult is forwarded
        // unchanged.
        GameTransCallback gameTransCallback = SDKListenerManager.getInstance().getGameTransCallback();
        if (gameTransCallback == null) {
            LogUtils.e("SDKListenerManager.getInstance().getGameTransCallback() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel transSuccess====");
        ThreadManager.getInstance().runOnUIThread(() -> gameTransCallback.transSuccess(result));
    }

    /**
     * 转账失败回调
     */
    public static void transFail(int code, String msg) {
        // code and msg reach transFail without the 200000 mapping used for init, login and pay
        // failures.
        GameTransCallback gameTransCallback = SDKListenerManager.getInstance().getGameTransCallback();
        if (gameTransCallback == null) {
            LogUtils.e("SDKListenerManager.getInstance().getGameTransCallback() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel transFail====");
        ThreadManager.getInstance().runOnUIThread(() -> gameTransCallback.transFail(code, msg));
    }

    /**
     * 查询大区主体回调
     *
     * @param code   状态码
     * @param result 查询结果
     */
    public static void queryRegionComplete(int code, String result) {
        // code and result go to GameQueryRegionCallback.onComplete as received. result is a raw
        // string that is not parsed here.
        GameQueryRegionCallback gameQueryRegionCallback = SDKListenerManager.getInstance().getQueryRegionCallback();
        if (gameQueryRegionCallback == null) {
            LogUtils.e("SDKListenerManager.getInstance().getQueryRegionCallback() == null");
            return;
        }
        Log.i("MelteviaSDK", "====channel queryRegionComplete====");
        ThreadManager.getInstance().runOnUIThread(() -> gameQueryRegionCallback.onComplete(code, result));
    }
}
