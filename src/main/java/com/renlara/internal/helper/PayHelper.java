/*
 * Turns a game payment request into a Road7Platform payment and reports the outcome back to the
 * integration layer and analytics. pay checks its preconditions, startPay builds a PayBean from
 * the game's PayParams and the logged-in user, and the PayCallBack routes success, failure and
 * cancellation to the matching SDKHelper call plus an analytics pay event. A payment can start
 * only once AccountManager holds login info.
 */
package com.renlara.internal.helper;

import android.app.Activity;

import com.meltevia.integrate.bean.PayParams;
import com.meltevia.integrate.bean.RoleParams;
import com.meltevia.integrate.helper.SDKHelper;
import com.renlara.internal.plugins.AnalysisPlugin;
import com.renlara.sdk.Road7Platform;
import com.renlara.sdk.common.util.IntegerUtils;
import com.renlara.sdk.function.account.AccountManager;
import com.renlara.sdk.function.account.bean.UserInfo;
import com.renlara.sdk.function.pay.bean.PayBean;
import com.renlara.sdk.function.pay.bean.PayResultBean;
import com.renlara.sdk.function.submit.bean.GameRoleBean;
import com.renlara.sdk.interfaces.PayCallBack;

/**
 * 支付处理类
 */
public class PayHelper {
    private static PayHelper instance = null;

    public static PayHelper getInstance() {
        if (instance == null) {
            instance = new PayHelper();
        }
        return instance;
    }

    /**
     * 支付
     */
    public void pay(Activity activity, final PayParams payParams) {
        // Both precondition failures report the same code, 111101, and differ only in message; the
        // game receives the failure through SDKHelper and no platform call is made.
        if (activity == null) {
            SDKHelper.payFail(payParams, 111101, "context is null");
            return;
        }
        //未登录时无法支付
        UserInfo userInfo = AccountManager.INSTANCE.getLoginInfo();
        if (userInfo == null) {
            SDKHelper.payFail(payParams, 111101, "userInfo is null");
            return;
        }
        startPay(activity, payParams, userInfo);
    }

    /**
     * 开始支付
     *  @param activity
     * @param payParams 游戏传入的参数
     * @param userInfo
     */
    private void startPay(Activity activity, final PayParams payParams, final UserInfo userInfo) {
        PayBean payBean = getPayBean(payParams, userInfo);
        Road7Platform.getInstance().onPay(activity, payBean, new PayCallBack() {

            // The order-check notification produces no report; only the three final outcomes reach
            // the game.
            @Override
            public void initCheckOrderSuccess(PayResultBean payResultBean) {
            }

            @Override
            public void paySuccess(PayResultBean payResultBean) {
                SDKHelper.paySuccess(payParams);
                // Analytics receives the platform's transaction id only on success.
                AnalysisPlugin.getInstance().onEventPay(
                        payParams,
                        payResultBean.getTransactionId(),
                        true);
            }

            @Override
            public void payFail(int errorCode, String errorMessage) {
                SDKHelper.payFail(payParams, errorCode, errorMessage);
                // Failure and cancel both log an unsuccessful pay event with an empty transaction
                // id, so analytics cannot tell them apart, while the game still receives distinct
                // payFail and payCancel calls.
                AnalysisPlugin.getInstance().onEventPay(payParams, "", false);
            }

            @Override
            public void payCancel() {
                SDKHelper.payCancel(payParams);
                AnalysisPlugin.getInstance().onEventPay(payParams, "", false);
            }
        });
    }

    /**
     * 获取支付需要的信息
     *
     * @param payParams
     * @param userInfo
     * @return
     */
    private PayBean getPayBean(PayParams payParams, UserInfo userInfo) {
        PayBean payBean = new PayBean();
        payBean.setUserId(userInfo.getUserId());
        payBean.setGameUserId(userInfo.getGameUserId());
        payBean.setMoney(payParams.getMoney());
        payBean.setGameCoin(payParams.getShowCoin());
        payBean.setGameOrderId(payParams.getTransactionId());
        // Fields are renamed on the way: the game's transactionId becomes the platform's game
        // order id, showCoin the game coin, and productId the product name.
        payBean.setProductName(payParams.getProductId());
        payBean.setExInfo(payParams.getGameExInfo());
        RoleParams roleParams = payParams.getRoleParams();
        // Role details are attached only when the game supplied RoleParams; otherwise the PayBean
        // carries no role bean.
        if (roleParams != null) {
            GameRoleBean roleBean = new GameRoleBean();
            roleBean.setGameZoneId(roleParams.getServerId());
            roleBean.setRoleId(roleParams.getRoleId());
            roleBean.setRoleName(roleParams.getRoleName());
            roleBean.setRoleLevel(IntegerUtils.parseInt(roleParams.getRoleLevel(), -10000));
            roleBean.setVipLevel(roleParams.getVipLevel());
            roleBean.setrExInfo(roleParams.getrExInfo());
            payBean.setRoleBean(roleBean);
        }
        return payBean;
    }
}
