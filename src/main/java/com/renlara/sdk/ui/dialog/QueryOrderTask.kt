/*
 * Runs one order-status query per invoke; the success and failure paths both end in next(), which
 * decides whether to poll again. If the dialog is no longer showing, polling ends; if closeFlag
 * equals 1, the dialog closes with its result; otherwise dialog.queryOrder queues another query
 * after delay. A paid state calls resultShow(0) but still goes through next().
 */
package com.renlara.sdk.ui.dialog

import com.renlara.sdk.common.network.RequestCallBack
import com.renlara.sdk.common.util.LogUtils
import com.renlara.sdk.function.pay.bean.QueryResult
import com.renlara.sdk.function.pay.request.QueryOrderRequest

/**
 * 查询一次订单状态：已支付（state 200）显示成功；弹窗已点关闭时回传结果并关闭，否则 delay 后再查
 */
class QueryOrderTask(
    private val transactionId: String,
    private val dialog: PayDialog,
    private val delay: Long
) : () -> Unit {

    override fun invoke() {
        QueryOrderRequest(transactionId).enqueue(object : RequestCallBack<QueryResult>() {
            override fun onSuccess(data: QueryResult?) {
                if (data?.state == PAID) {
                    dialog.resultShow(0)
                }
                next()
            }

            override fun onFailure(code: Int, message: String?) {
                LogUtils.e("query order $transactionId failed: $code,$message")
                next()
            }
        })
    }

    private fun next() {
        if (!dialog.isShowing) return
        if (dialog.closeFlag == 1) {
            dialog.closeWithResult()
        } else {
            dialog.queryOrder(delay)
        }
    }

    companion object {
        const val PAID = 200
    }
}
