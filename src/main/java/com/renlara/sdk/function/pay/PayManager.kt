/*
 * Runs a payment as a chain of asynchronous steps: the user ids are filled into the PayBean, the
 * anti-addiction check must pass, the channel list is fetched, and PayDialog is shown with it. The
 * dialog's result goes to the server through finishPay and to SubmitManager, then becomes a
 * success, cancel or fail call on the stored payCallBack. Each step records a tracking node, from
 * 55100 up to 55900. A failure at any step ends the chain in handlePaymentFailure.
 */
package com.renlara.sdk.function.pay

import android.app.Activity
import android.text.TextUtils
import com.renlara.sdk.analysis.Road7ProcessEventHelper
import com.renlara.sdk.common.callback.Result
import com.renlara.sdk.common.callback.ResultCallback
import com.renlara.sdk.common.network.RequestCallBack
import com.renlara.sdk.common.util.LogUtils
import com.renlara.sdk.data.config.Constants
import com.renlara.sdk.function.account.AccountManager
import com.renlara.sdk.function.antiaddict.AntiAddictManager
import com.renlara.sdk.function.antiaddict.callback.PayCheckCallback
import com.renlara.sdk.function.pay.bean.PayBean
import com.renlara.sdk.function.pay.bean.PayChannelBean
import com.renlara.sdk.function.pay.bean.PayResultBean
import com.renlara.sdk.function.pay.bean.PaymentBean
import com.renlara.sdk.function.pay.request.FinishPayRequest
import com.renlara.sdk.function.pay.request.GetProductListRequest
import com.renlara.sdk.function.submit.SubmitManager
import com.renlara.sdk.interfaces.PayCallBack
import com.renlara.sdk.ui.dialog.LoadingDialog
import com.renlara.sdk.ui.dialog.PayDialog
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util

/**
 * 功能描述:支付流程管理类
 */
object PayManager {

    /**
     * Holds the callback of the latest startPay and is replaced on every call, so results of an
     * earlier payment still in flight reach the newer caller.
     */
    private var payCallBack: PayCallBack? = null


    fun startPay(activity: Activity, payBean: PayBean, callBack: PayCallBack) {
        this.payCallBack = callBack

        // 获取用户信息
        val userInfo = AccountManager.getLoginInfo()
        // Without a logged-in user the flow stops before any tracking event and reports -111111
        // straight to the given callback.
        if (userInfo == null) {
            callBack.payFail(-111111, "userInfo is null")
            return
        }

        // 完善支付参数
        payBean.userId = userInfo.userId
        payBean.gameUserId = userInfo.gameUserId

        // 开始拉起支付
        trackPayProcessEvent(55100)

        // Each step answers through a ResultCallback, so the next step starts only inside the
        // previous one's callback. Any data other than true, null included, goes to
        // handlePaymentFailure with the step's code and message.
        checkPaymentAntiAddiction(payBean) { result ->
            if (result.data == true) {
                getProductList(activity, payBean) { pResult ->
                    val list = pResult.data
                    // getProductList already turns an empty channel list into code 6012, so this
                    // branch passes that code or a request failure on to the caller.
                    if (list.isNullOrEmpty()) {
                        handlePaymentFailure(pResult.code, pResult.message)
                    } else {
                        // 展示支付
                        PayDialog.newInstance(activity, payBean, list) { result ->
                            val finishPayData = result.data as PayResultBean
                            // The server is notified before the caller hears the outcome, whatever
                            // the payStatus is.
                            finishPay(finishPayData)
                            SubmitManager.onPayEvent(payBean.roleBean)
                            handlePaymentResult(finishPayData)
                        }.show()
                    }
                }
            } else {
                handlePaymentFailure(result.code, result.message)
            }
        }
    }

    /**
     * 步骤 1: 检查游戏支付防沉迷
     */
    private fun checkPaymentAntiAddiction(payBean: PayBean, callback: ResultCallback<Boolean?>) {
        trackPayProcessEvent(55200)

        val gameUserId = payBean.gameUserId
        // Yuan to cents as a string, e.g. "6.5" gives "650"; empty or unparsable money gives "0".
        val moneyInCent = Math.round(parseMoney(payBean.money) * 100).toString()

        // The !! throws if the login info had no gameUserId. allowPay and forbidPay each end this
        // step with one callback.
        AntiAddictManager.payCheck(gameUserId!!, moneyInCent, object : PayCheckCallback {
            override fun allowPay() {
                LogUtils.d("支付防成迷通过")
                trackPayProcessEvent(55300)
                callback.onComplete(Result(true))
            }

            override fun forbidPay(code: Int, message: String?) {
                LogUtils.e("支付防成迷拦截:$code,----$message")
                val failMap = Constants.getFailExtraMap(
                    4,
                    "支付防成迷校验失败：$code,message:$message"
                )
                trackPayProcessEvent(55300, failMap)
                // A null message is replaced by fixed text, so this step never reports a null
                // message.
                callback.onComplete(Result(code, message ?: "支付防成迷校验失败"))
            }
        })
    }

    /**
     * 步骤 2: 获取可支付的支付方式列表
     */
    private fun getProductList(
        activity: Activity,
        payBean: PayBean,
        callback: ResultCallback<ArrayList<PayChannelBean>?>
    ) {
        trackPayProcessEvent(55400)

        val loadingDialog = LoadingDialog(activity)
        GetProductListRequest(payBean, loadingDialog).enqueue(object :
            RequestCallBack<PaymentBean?>() {
            override fun onSuccess(data: PaymentBean?) {
                // When the activity is finishing or destroyed the callback is never called, so the
                // flow stops and payCallBack receives no result.
                if (activity.isFinishing || activity.isDestroyed) return

                LogUtils.e("获取商品详情成功")
                trackPayProcessEvent(55500)

                // Null entries are dropped and an empty result becomes null, so [null, null] is
                // handled like a missing list.
                val payments = data?.payments?.filterNotNull()?.takeIf { it.isNotEmpty() }

                if (payments == null) {
                    // 没有可用的支付方式
                    val errCode = 6012
                    val errMsg = ResourceUtils.getString("txt_pay_not_open")
                    callback.onComplete(Result(errCode, errMsg))
                } else {
                    callback.onComplete(Result(ArrayList(payments)))
                }
            }

            override fun onFailure(code: Int, message: String?) {
                if (activity.isFinishing || activity.isDestroyed) return

                LogUtils.e("获取商品详情失败:$code,----$message")
                // Unlike the no-channel case, this failure shows a toast before it is passed on.
                Toasts.show(Util.getErrorMessage(code, message))
                val failMap = Constants.getFailExtraMap(
                    4,
                    "获取商品详情失败：$code,message:$message"
                )
                trackPayProcessEvent(55500, failMap)
                callback.onComplete(Result(code, message ?: "获取商品详情失败"))
            }
        })
    }

    /**
     * 将支付结果回调给调用方
     */
    private fun handlePaymentResult(payResult: PayResultBean) {
        // Any other payStatus goes to handlePaymentFailure with the bean's own code and message,
        // so a code of -10001 there counts as a cancel.
        if (payResult.payStatus == 0) { // 支付成功 (0 代表成功)
            trackPayProcessEvent(55900)
            payCallBack?.paySuccess(payResult)
        } else {
            handlePaymentFailure(payResult.code, payResult.message)
        }
    }

    /**
     * 将失败结果回调给调用方
     */
    private fun handlePaymentFailure(code: Int, message: String?) {
        // Only -10001 is a cancel; every other code, including those from the anti-addiction and
        // channel steps, becomes payFail with a fail extra map.
        if (code == -10001) { // 用户取消支付
            trackPayProcessEvent(
                55900,
                Constants.getCancelExtraMap()
            )
            payCallBack?.payCancel()
        } else {
            val failMap = Constants.getFailExtraMap(4, message)
            trackPayProcessEvent(55900, failMap)
            payCallBack?.payFail(code, message)
        }
    }

    /**
     * 支付通知接口
     * @param payResultBean
     */
    internal fun finishPay(payResultBean: PayResultBean, retryCount: Int = 0, maxRetries: Int = 3) {
        // Only code 30501 is retried, at once and with the same bean. With the default limit of 3,
        // attempts run with retryCount 0, 1, 2 and 3, so at most four requests are sent before the
        // error is logged. No outcome here reaches payCallBack.
        FinishPayRequest(payResultBean).enqueue(object : RequestCallBack<Any?>() {
            override fun onSuccess(data: Any?) {
                LogUtils.d("FinishPay success")
            }

            override fun onFailure(code: Int, message: String) {
                // 网络连接失败时重试
                if (code == 30501 && retryCount < maxRetries) {
                    val nextRetry = retryCount + 1
                    LogUtils.w("网络连接失败，正在进行第 $nextRetry 次重试...")
                    finishPay(payResultBean, nextRetry, maxRetries)
                } else {
                    LogUtils.e("FinishPay failed, code: $code, msg: $message")
                }
            }
        })
    }

    /**
     * 支付流程埋点
     */
    internal fun trackPayProcessEvent(
        node: Int,
        extra: Map<String, Any?>? = Constants.getSuccessExtraMap()
    ) {
        // Calls that pass no extra map are recorded with the success map from Constants.
        Road7ProcessEventHelper.trackProcessEvent(node, extra)
    }

    /**
     * 价格解析
     */
    private fun parseMoney(money: String): Double {
        return try {
            // Empty or non-numeric input gives 0 after logging.
            if (TextUtils.isEmpty(money)) 0.0 else money.toDouble()
        } catch (e: Exception) {
            LogUtils.e("$money parseMoney error:$e")
            0.0
        }
    }

    /**
     * PAY_SUCCESS has the same value 0 that handlePaymentResult checks on payStatus.
     */
    const val PAY_SUCCESS: Int = 0
    const val PAY_FAIL: Int = 5
    const val PAY_CANCEL: Int = 6
}
