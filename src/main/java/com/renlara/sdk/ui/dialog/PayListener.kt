/*
 * Turns payment-channel callbacks into PayDialog updates. Cancel and failure store the code, plus
 * the failure message, in payResultBean before switching the result panel. Failure also shows its
 * message as a toast, which Toasts skips when the message is empty.
 */
package com.renlara.sdk.ui.dialog

import com.renlara.pay.OnPayListener
import com.renlara.sdk.common.util.LogUtils
import com.renlara.sdk.utils.Toasts

/**
 * 支付渠道结果交给支付弹窗：成功、失败显示结果面板，取消与失败记下错误码，关闭弹窗时回传
 */
class PayListener(private val dialog: PayDialog) : OnPayListener {

    override fun onStartPay() {
        LogUtils.d("onStartPay")
    }

    override fun onPaySuccess() {
        dialog.resultShow(0)
    }

    override fun onPayCancel() {
        // -10001 is the code PayManager reports as payCancel.
        dialog.payResultBean.code = -10001
        dialog.resultShow(6)
    }

    override fun onPayFail(code: Int, message: String?) {
        dialog.payResultBean.code = code
        dialog.payResultBean.message = message
        dialog.resultShow(5)
        Toasts.show(message)
    }
}
