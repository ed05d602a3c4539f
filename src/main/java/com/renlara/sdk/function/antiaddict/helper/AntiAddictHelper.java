/*
 * Runs anti-addiction checks for a game: the login check decides by age and a server request, the
 * pay check reuses the user recorded at login, and a one-time background job rechecks the
 * remaining playtime. initAntiSDK must be called first, because every request takes its config
 * from the stored InitAntiParam. The singleton keeps the current user, the minor flag and the
 * latest login and pay callbacks, so showAntiDialog can report a blocking result after the user
 * closes the tip dialog. doWorkResult takes Data carrying the ANTI_USER_UID key that
 * openDelayWorker puts in the job, reruns the login check, and then either schedules the next job
 * or forces the player offline.
 */
package com.renlara.sdk.function.antiaddict.helper;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.renlara.sdk.common.Road7CommonLib;
import com.renlara.sdk.common.network.RequestCallBack;
import com.renlara.sdk.common.util.ActivityStackUtils;
import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.function.antiaddict.bean.AntiBean;
import com.renlara.sdk.function.antiaddict.bean.AntiErrorCode;
import com.renlara.sdk.function.antiaddict.bean.AntiUserInfo;
import com.renlara.sdk.function.antiaddict.bean.InitAntiParam;
import com.renlara.sdk.function.antiaddict.callback.AntiAddictCallback;
import com.renlara.sdk.function.antiaddict.callback.LoginCheckCallback;
import com.renlara.sdk.function.antiaddict.callback.PayCheckCallback;
import com.renlara.sdk.function.antiaddict.request.LoginCheckRequest;
import com.renlara.sdk.function.antiaddict.request.PayCheckRequest;
import com.renlara.sdk.function.antiaddict.worker.DelayWorker;
import com.renlara.sdk.ui.dialog.LoadingDialog;
import com.renlara.sdk.utils.DialogUtil;
import com.renlara.sdk.utils.Util;

import java.util.concurrent.TimeUnit;

/**
 * @Description (防沉迷相关接口)
 */
public class AntiAddictHelper implements IAntiAddict {

    /**
     * Used both as the tag for cancelling and as the unique work name, so at most one recheck job
     * is pending under it.
     */
    private static final String WORKER_TAG = "DelayWorker";
    /**
     * Kept so showAntiDialog can call forbidLogin after its dialog closes; each newer loginCheck
     * replaces it.
     */
    private LoginCheckCallback mLoginCheckCallback;
    private PayCheckCallback mPayCheckCallback;
    // 延时任务输入数据中的用户id键
    public static final String ANTI_USER_UID = "anti_user_uid";
    /**
     * These states tell showAntiDialog which callback to notify when its dialog closes.
     */
    private static final int LOGIN_STATE = 0;
    private static final int PAY_STATE = 1;
    private static final int GAME_STATE = 2;
    /**
     * Created lazily on the first getInstance call and never reset afterwards.
     */
    private static AntiAddictHelper instance;
    /**
     * Stays false until loginCheck sees an age under 18; payCheck reads it to let adults through
     * without a request.
     */
    private boolean enableAnti;
    private AntiAddictCallback antiAddictCallback;
    /**
     * Set by initAntiSDK. Each request reads its config, so it must be set before a minor's login
     * or pay check or any recheck.
     */
    private InitAntiParam initAntiParam;
    /**
     * User from the latest loginCheck; payCheck and doWorkResult compare their user id with it.
     */
    private AntiUserInfo antiUserInfo;

    private AntiAddictHelper() {
        enableAnti = false;
    }

    public static AntiAddictHelper getInstance() {
        if (instance == null) {
            instance = new AntiAddictHelper();
        }
        return instance;
    }

    @Override
    public void initAntiSDK(InitAntiParam initAntiParam, AntiAddictCallback addictCallback) {
        // Only stores both arguments; nothing is sent until a check runs.
        this.initAntiParam = initAntiParam;
        this.antiAddictCallback = addictCallback;
    }

    /**
     * 防沉迷登录校验
     */
    @Override
    public void loginCheck(AntiUserInfo antiUserInfo, LoginCheckCallback loginCheckCallback) {
        // Stored before the age test so that later pay checks can match the user id for adults
        // too.
        this.antiUserInfo = antiUserInfo;
        mLoginCheckCallback = loginCheckCallback;
        // For example, age 17 enables the checks, while age 18 lets login pass at once.
        enableAnti = antiUserInfo.getAge() < 18;
        LogUtils.d(enableAnti ? "未成年，启动防成谜功能" : "已成年，不需要防沉迷");
        // 已成年直接通过
        if (!enableAnti) {
            loginCheckCallback.allowLogin();
            return;
        }
        // A loading dialog on the top activity is handed to the request; the background recheck
        // passes null instead.
        Dialog loadingDialog = new LoadingDialog(ActivityStackUtils.getTopActivity());
        new LoginCheckRequest(antiUserInfo, loadingDialog, initAntiParam.getAntiConfig()).enqueue(new RequestCallBack<AntiBean>() {
            @Override
            public void onSuccess(AntiBean data) {
                // 防沉迷弹窗
                if (!TextUtils.isEmpty(data.getMsg())) {
                    DialogUtil.showAntiAddictTipsDialog(ActivityStackUtils.getTopActivity(), data.getMsg(),
                            () -> {
                                // 不阻止登录
                                if (loginCheckCallback != null) {
                                    loginCheckCallback.allowLogin();
                                }
                                return null;
                            });
                } else {
                    if (loginCheckCallback != null) {
                        loginCheckCallback.allowLogin();
                    }
                }
                // 验证成功后，启动延时工作，用于在游戏内防沉迷下线通知
                final int nextCheckTime = data.getNextCheckTime();
                if (nextCheckTime > 0) {
                    openDelayWorker(antiUserInfo.getGameUserId(), nextCheckTime);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtils.d("loginCheck--- code :" + code + " message :" + message);
                if (loginCheckCallback != null) {
                    // 不满足时，强制拦截登录
                    if (code >= AntiErrorCode.ANTI_CODE_240 && code <= AntiErrorCode.ANTI_CODE_249) {
                        showAntiDialog(LOGIN_STATE, code, message);
                    } else {
                        // 其他如网络错误等，不阻止登录
                        loginCheckCallback.allowLogin();
                    }
                }
            }
        });
    }

    /**
     * 防沉迷支付校验
     */
    @Override
    public void payCheck(String gameUserId, String money, PayCheckCallback payCheckCallback) {
        // 校验用户信息是否与登录时一致
        if (checkEmptyUserInfo(gameUserId)) {
            payCheckCallback.forbidPay(-3, "AntiUserInfo 为空或登录信息不一致 !");
            return;
        }
        LogUtils.d(enableAnti ? "未成年，启动防成谜功能" : "已成年，不需要防沉迷");
        // 已成年直接通过
        if (!enableAnti) {
            payCheckCallback.allowPay();
            return;
        }
        // Set only on the minor path, since only that path can reach showAntiDialog with
        // PAY_STATE.
        mPayCheckCallback = payCheckCallback;
        // 调用接口
        new PayCheckRequest(antiUserInfo, money, initAntiParam.getAntiConfig()).enqueue(new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (payCheckCallback != null) {
                    payCheckCallback.allowPay();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtils.e("payCheck fail--- code :" + code + " message :" + message);
                if (payCheckCallback != null) {
                    // 不满足时，强制拦截支付
                    if (code >= AntiErrorCode.ANTI_CODE_240 && code <= AntiErrorCode.ANTI_CODE_249) {
                        showAntiDialog(PAY_STATE, code, message);
                    } else {
                        // 其他如网络错误等，不阻止支付
                        payCheckCallback.allowPay();
                    }
                }
            }
        });
    }

    @Override
    public void unRegisterWorkManager() {
        // 取消所有延时工作
        WorkManager.getInstance(Road7CommonLib.getContext()).cancelAllWorkByTag(WORKER_TAG);
    }

    /**
     * Schedules a single recheck job nextCheckTime minutes from now, carrying the user id.
     */
    private void openDelayWorker(String gameUserId, long nextCheckTime) {
        LogUtils.d("用户：" + gameUserId + " 剩余游戏时长：" + nextCheckTime + "分钟");

        Context context = Road7CommonLib.getContext();
        WorkManager instance = WorkManager.getInstance(context);
        // 开始之前，先取消掉其它的工作
        instance.cancelAllWorkByTag(WORKER_TAG);

        // doWorkResult reads this user id back under the same key.
        Data builder = new Data.Builder().putString(ANTI_USER_UID, gameUserId).build();
        // 倒计时间
        OneTimeWorkRequest build = new OneTimeWorkRequest.Builder(DelayWorker.class)
                .setInitialDelay(nextCheckTime, TimeUnit.MINUTES)
                .addTag(WORKER_TAG)
                .setInputData(builder)
                .build();
        LogUtils.d("启动延时任务，" + nextCheckTime + "分钟后重新查询防成谜信息");
        instance.enqueueUniqueWork(WORKER_TAG, ExistingWorkPolicy.KEEP, build);
    }


    /**
     * Reruns the login check for the user in data, without a loading dialog; a missing or
     * mismatched id stops the chain without scheduling another job.
     */
    public void doWorkResult(Data data) {
        LogUtils.d("查询防沉迷状态");
        String gameUserId = data.getString(ANTI_USER_UID);
        if (Util.isEmpty(gameUserId) || checkEmptyUserInfo(gameUserId)) {
            LogUtils.e("用户信息异常");
            return;
        }
        new LoginCheckRequest(antiUserInfo, null, initAntiParam.getAntiConfig()).enqueue(new RequestCallBack<AntiBean>() {
            @Override
            public void onSuccess(AntiBean data) {
                final int nextCheckTime = data.getNextCheckTime();
                // 没有时间时，需要拦截下线
                if (nextCheckTime > 0) {
                    openDelayWorker(gameUserId, nextCheckTime);
                } else {
                    onFailure(AntiErrorCode.ANTI_CODE_240, "根据《关于防止未成年人沉迷网络游戏的通知》，您今日累计登录时间已达上限。请合理安排游戏时间，享受健康生活。");
                }

            }

            @Override
            public void onFailure(int code, String message) {
                LogUtils.d("syncAntiAddictStatus--- code :" + code + " msg :" + message);
                // 不满足时，强制拦截下线
                if (code >= AntiErrorCode.ANTI_CODE_240 && code <= AntiErrorCode.ANTI_CODE_249) {
                    showAntiDialog(GAME_STATE, code, message);
                }
                // 其他不做任何处理
            }
        });
    }

    /**
     * 弹出防沉迷提示，关闭后按状态回调
     */
    private void showAntiDialog(int state, int code, String message) {
        // The verdict is sent from the dialog's close action, not at once. Login and pay use the
        // callbacks stored by the latest checks, and the game state uses the callback from
        // initAntiSDK.
        DialogUtil.showAntiAddictTipsDialog(ActivityStackUtils.getTopActivity(), message,
                () -> {
                    if (state == LOGIN_STATE) {
                        if (mLoginCheckCallback != null)
                            mLoginCheckCallback.forbidLogin(code, message);
                    } else if (state == PAY_STATE) {
                        if (mPayCheckCallback != null)
                            mPayCheckCallback.forbidPay(code, message);
                    } else if (state == GAME_STATE) {
                        antiAddictCallback.offLine(code, message);
                    }
                    return null;
                });
    }

    /**
     * Returns true on any problem: a null id, no prior loginCheck, or an id different from the one
     * at login. For example, logging in as u1 and then paying as u2 returns true.
     */
    private boolean checkEmptyUserInfo(String gameUserId) {
        if (gameUserId == null) {
            LogUtils.e("userId不能为空！");
            return true;
        }
        if (antiUserInfo == null) {
            LogUtils.e("mUserInfo不能为空！");
            return true;
        }
        if (!gameUserId.equals(antiUserInfo.getGameUserId())) {
            LogUtils.e("当前userId和登录时不一致！");
            return true;
        }
        return false;
    }
}
