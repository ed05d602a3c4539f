/*
 * Builds the signed query for a user's order list from appId, userId and the lastTime string
 * passed in, and sends it to the v2 order-list path with a dialog handed to CommonRequest.
 */
package com.renlara.sdk.function.pay.request

import android.app.Dialog
import com.renlara.sdk.function.CommonRequest
import com.renlara.sdk.function.init.InitManager
import com.renlara.sdk.function.pay.bean.OrderListMsgBean
import java.util.HashMap

/**
 * 获取订单列表
 */
internal class GetOrderListRequest(private val mLastTime: String,
                                   private val userId: Long,
                                   dialog: Dialog) : CommonRequest<OrderListMsgBean>(dialog) {

    override fun getParams(): HashMap<String, Any?> {
        // Starts from an empty HashMap rather than mergeMap(), so only these three keys reach
        // sign.
        val map: HashMap<String, Any?> = HashMap()
        map["appId"] = InitManager.getAppId()
        map["userId"] = userId
        map["lastTime"] = mLastTime
        sign(map)
        return map
    }

    // 自定义解析结果
    override fun isCustomResult(): Boolean {
        return true
    }


    override fun getUrl(): String {
        return "pay-sdk/road7/pay/order/list/v2"
    }
}
