/*
 * Runs the payment flow as a singleton. createOrder appends channel payment info, rejects a new
 * order while one is pending, posts an order-creation request and, on a 200 response, copies the
 * server's order fields into the params before handing them to PocketPayComponent to start the
 * channel payment. One pay state, held in this object, goes from NONE to WAITING when an order
 * request starts, and back to NONE when changePayState receives FINISHED or a timer runs out.
 * gameCoinPayment is a separate path: for game-coin orders it first asks the server to deduct
 * platform coin, then reports the outcome to the game through GameCallBackHelper.
 */
package com.meltevia.integrate.helper;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.meltevia.integrate.analysis.AbsProcessEventHelper;
import com.meltevia.integrate.api.SDKMeltevia;
import com.meltevia.integrate.bean.AbsExceptionOrderBean;
import com.meltevia.integrate.bean.PayParams;
import com.meltevia.integrate.callback.GameCoinPaymentCallback;
import com.meltevia.integrate.component.PocketPayComponent;
import com.meltevia.integrate.constant.PayState;
import com.meltevia.integrate.floatview.LoadingDialog;
import com.meltevia.integrate.manager.SDKConfigManager;
import com.meltevia.integrate.network.request.AbsCreateOrderRequest;
import com.meltevia.integrate.network.request.AbsExceptionOrderFinishRequest;
import com.meltevia.integrate.network.request.AbsPlatformCoinRequest;
import com.meltevia.integrate.util.ErrorMessageUtil;
import com.renlara.sdk.common.network.RequestCallBack;
import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.data.config.Constants;

import org.json.JSONObject;

/**
 * 支付帮助类
 * <p>
 * 支付状态：
 * 空闲状态NONE：可以开始支付                  ---> 支付中状态WAITING
 * 支付中状态WAITING:不允许再次支付，但可以重置  --> 空闲状态NONE
 * 支付中状态WAITING:通过重置或渠道回调命中支付完成FINISHED --> 空闲状态NONE
 * 支付中状态WAITING:超过配置时长(默认30s)后自动重置状态  --> 空闲状态NONE
 */
public class PayHelper {
    /**
     * 默认超时时间30s
     */
    private static final long DEFAULT_DELAY_TIME = 30 * 1000;
    //当前支付状态
    private PayState currentPayState = PayState.NONE;
    //支付参数
    private PayParams payParams;
    //超时定时器
    private CountDownTimer timeoutTimer;

    /**
     * Private, so the only instance is the one built in Holder and returned by getInstance.
     */
    private PayHelper() {
    }

    public static PayHelper getInstance() {
        return PayHelper.Holder.INSTANCE;
    }

    /**
     * Delegates straight to PocketPayComponent and neither reads nor changes the pay state.
     */
    public void queryProductList(Activity context) {
        PocketPayComponent.getInstance().queryProductList(context);
    }

    /**
     * 解析并保存合作方支付参数
     *
     * @param payParams 支付参数
     */
    private PayParams appendChannelPayInfo(PayParams payParams) {
        //上报支付开始事件
        AbsProcessEventHelper.trackProcessEvent(51000);
        // The params returned by the component replace the argument, and createOrder uses this
        // returned object from then on. Event 51000 is reported before the call and 52000 after
        // it, so 52000 is not sent if appendPayInfo throws.
        payParams = PocketPayComponent.getInstance().appendPayInfo(payParams);
        //上报支付结束事件
        AbsProcessEventHelper.trackProcessEvent(52000, Constants.getSuccessExtraMap());
        return payParams;
    }

    /**
     * 游戏币扣款流程
     *
     * @param payParams 支付参数
     */
    public void gameCoinPayment(PayParams payParams) {
        Activity activity = SDKMeltevia.getInstance().getContext();
        // The deduction does not need the current Activity, so a missing one is only logged.
        if (activity == null) LogUtils.w("gameCoinPayment: no current Activity");
        // Both branches below use this one callback. onSucceed reports event 58000 only when the
        // params it receives are game-coin. onFailed always reports 58000 with the error, and
        // passes the outer payParams to payFail because it has no params argument of its own.
        GameCoinPaymentCallback paymentCallback = new GameCoinPaymentCallback() {
            @Override
            public void onSucceed(PayParams payParams) {
                LogUtils.d("====聚合层扣款成功====:");
                if (payParams.isGameCoin())
                    AbsProcessEventHelper.trackProcessEvent(58000, Constants.getSuccessExtraMap());
                GameCallBackHelper.paySuccess(payParams);
            }

            @Override
            public void onFailed(int errorCode, String errMsg) {
                LogUtils.d("====聚合层扣款失败====:" + errorCode + "," + errMsg);
                AbsProcessEventHelper.trackProcessEvent(58000, Constants.getFailExtraMap(errorCode, errMsg));
                GameCallBackHelper.payFail(payParams, errorCode, errMsg);
            }
        };
        // Orders not paid in game coin skip the server deduction and go straight to the
        // component's success handler with the callback. Only game-coin orders report 57000 and
        // send the deduction request.
        if (!payParams.isGameCoin()) {
            PocketPayComponent.getInstance().onGameCoinPaymentSuccess(payParams, paymentCallback);
            return;
        }
        AbsProcessEventHelper.trackProcessEvent(57000);
        new AbsPlatformCoinRequest(payParams).enqueue(new RequestCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jb = new JSONObject(data);
                    // optInt yields 0 when "code" is missing, so such a body counts as a failure.
                    // Any non-200 code is passed on with the whole response body as the message.
                    int code = jb.optInt("code");
                    if (code == 200) {
                        PocketPayComponent.getInstance().onGameCoinPaymentSuccess(payParams, paymentCallback);
                    } else {
                        onFailure(code, data);
                    }
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                    // Unparseable JSON, or an exception thrown by the success handler inside the
                    // try, is reported as error 111101 with the exception text.
                    onFailure(111101, e.toString());
                }
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
                paymentCallback.onFailed(errorCode, errMsg);
            }
        });
    }

    /**
     * 完成异常单，关闭异常单
     */
    public void finishExceptionOrder(AbsExceptionOrderBean exceptionOrderBean) {
        new AbsExceptionOrderFinishRequest(exceptionOrderBean).enqueue(new RequestCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                LogUtils.d("finishExceptionOrder onSuccess:" + data);
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
                LogUtils.d("finishExceptionOrder onFailure:" +
                        ErrorMessageUtil.errorToString(errorCode, errMsg));
            }
        });
    }

    /**
     * 设置支付状态
     *
     * @param payState 支付状态
     */
    public void changePayState(PayState payState) {
        // The new state is stored first, and only WAITING and FINISHED have side effects. Any
        // other state, such as NONE, just replaces the value and leaves a running timer in place.
        this.currentPayState = payState;
        if (currentPayState == PayState.WAITING) {
            long delay = DEFAULT_DELAY_TIME;
            String value = SDKConfigManager.getInstance().getValue("payIntervalTime");
            //默认30s
            if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                delay = Long.parseLong(value) * 1000;
            }
            // Cancelling the previous timer makes each new WAITING restart the full countdown, and
            // stops a timer from an earlier payment from resetting a later one.
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
            // The tick interval equals the total length, so ticks carry no meaning and only
            // onFinish acts.
            timeoutTimer = new CountDownTimer(delay, delay) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // The reset happens only if the state is still WAITING when time runs out. If
                    // the state was set to NONE meanwhile, the finishing timer changes nothing.
                    if (currentPayState == PayState.WAITING) {
                        LogUtils.d("支付超时，自动重置状态");
                        currentPayState = PayState.NONE;
                    }
                }
            };
            timeoutTimer.start();
        } else if (currentPayState == PayState.FINISHED) {
            LogUtils.d("支付完成重置状态");
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
            // FINISHED is never kept as the current state. It cancels the timer and drops straight
            // to NONE, so isPaying turns false at once.
            currentPayState = PayState.NONE;
        }
    }

    public boolean isPaying() {
        return currentPayState == PayState.WAITING;
    }

    public PayParams getPayParams() {
        return payParams;
    }

    /**
     * 创建支付[ABStractOrder]
     *
     * @param payParams 支付参数
     */
    public void createOrder(final Activity activity, final PayParams payParams) {
        // Channel info is appended, and events 51000 and 52000 are reported, before the WAITING
        // check, so they also fire for a call that is rejected just below.
        final PayParams newPayParams = appendChannelPayInfo(payParams);
        if (currentPayState == PayState.WAITING) {
            LogUtils.w("PayState is WAITING, do not createOrder");
            // The rejection reaches the game through payFail with code 111102, and no order
            // request is sent.
            GameCallBackHelper.payFail(newPayParams, 111102, "正在支付中");
            return;
        }
        // WAITING is set before the request so repeat calls during the network round trip are
        // rejected. It stays until the order's outcome (any payFail, payCancel or paySuccess sets
        // FINISHED) or the timeout.
        changePayState(PayState.WAITING);
        new AbsCreateOrderRequest(new LoadingDialog(activity), newPayParams).enqueue(new RequestCallBack<String>() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    int code = root.optInt("code");
                    // Only code 200 parses the nested "data" string as a second JSON object.
                    // transactionId and channelResponse are always copied, with optString giving
                    // "" when absent. Product id, product type, currency and money replace the
                    // current values only when the response holds a non-empty value.
                    if (code == 200) {
                        String json = root.optString("data");
                        JSONObject object = new JSONObject(json);
                        newPayParams.setTransactionId(object.optString("transactionId"));
                        newPayParams.setoExInfo(object.optString("channelResponse"));
                        String channelProductId = object.optString("channelProductId");
                        if (!TextUtils.isEmpty(channelProductId)) {
                            newPayParams.setProductId(channelProductId);
                        }
                        String channelProductType = object.optString("channelProductType");
                        if (!TextUtils.isEmpty(channelProductType)) {
                            newPayParams.setChannelProductType(channelProductType);
                        }
                        String currency = object.optString("currency");
                        if (!TextUtils.isEmpty(currency)) {
                            newPayParams.setCoinType(currency);
                        }
                        String gameMoney = object.optString("gameMoney");
                        if (!TextUtils.isEmpty(gameMoney)) {
                            newPayParams.setMoney(gameMoney);
                        }
                        try {
                            String showGameCoin = object.optString("showGameCoin");
                            if (!TextUtils.isEmpty(showGameCoin)) {
                                // A showGameCoin that is not a plain integer, such as "12.5",
                                // makes parseInt throw. The inner catch drops it, and the order
                                // goes on without setting show coin.
                                newPayParams.setShowCoin(Integer.parseInt(showGameCoin));
                            }
                        } catch (Exception ignored) {
                        }
                        // An exception thrown while createOrderSuccess starts the channel payment
                        // falls into the outer catch and is reported as failure 111101.
                        createOrderSuccess(activity, newPayParams);
                        return;
                    }
                    // getString throws when "error_msg" is absent, so such a response lands in the
                    // catch and is reported as 111101 rather than with the server's code.
                    onFailure(code, "abstract create order error:" + root.getString("error_msg"));
                } catch (Exception e) {
                    onFailure(111101, "abstract create order exception--" + e.getMessage());
                }
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
                LogUtils.e(ErrorMessageUtil.errorToString(errorCode, errMsg));
                createOrderFailure(payParams, errorCode, errMsg);
            }
        });

    }

    /**
     * 创建订单成功
     *
     * @param activity  activity
     * @param payParams 支付参数
     */
    private void createOrderSuccess(Activity activity, PayParams payParams) {
        LogUtils.d("====聚合层创建订单成功====:");
        // The params are kept in the field so getPayParams can return them. Event 54000 is then
        // reported with a success map, followed by 55000, before PocketPayComponent.pay is called.
        this.payParams = payParams;
        AbsProcessEventHelper.trackProcessEvent(54000, Constants.getSuccessExtraMap());
        AbsProcessEventHelper.trackProcessEvent(55000);
        PocketPayComponent.getInstance().pay(activity, payParams);
    }

    /**
     * 创建订单失败
     *
     * @param payParams 支付参数
     * @param errorCode 错误码
     * @param errMsg    错误信息
     */
    private void createOrderFailure(PayParams payParams, int errorCode, String errMsg) {
        LogUtils.d("====聚合层创建订单失败====:" + errorCode + "," + errMsg);
        // On failure the params are stored too, so getPayParams then returns the failed order's
        // params. The game receives, through payFail, the same code and message that 54000
        // reports.
        this.payParams = payParams;
        AbsProcessEventHelper.trackProcessEvent(54000, Constants.getFailExtraMap(errorCode, errMsg));
        GameCallBackHelper.payFail(payParams, errorCode, errMsg);
    }

    /**
     * The nested holder lets the JVM build the single instance on the first getInstance call and
     * never again.
     */
    private static class Holder {
        private static final PayHelper INSTANCE = new PayHelper();
    }
}
