/*
 * Builds the signed parameter map for the order-creation call by copying purchase details out of a
 * PayBean and its roleBean, and sends it to the order-create path. getParams starts from
 * mergeMap(), adds the order, role, device and locale fields, then passes the map to sign before
 * returning it. The OrderInfo type parameter names the result this request expects.
 */
package com.renlara.sdk.function.pay.request

import android.app.Dialog
import com.renlara.sdk.common.util.NetWorkUtils
import com.renlara.sdk.function.CommonRequest
import com.renlara.sdk.function.pay.bean.OrderInfo
import com.renlara.sdk.function.pay.bean.PayBean
import com.renlara.sdk.utils.ReadProperties
import java.util.Locale

/**
 * 创建订单
 */
internal class CreateOrderRequest(private val payBean: PayBean,
                                  dialog: Dialog) : CommonRequest<OrderInfo>(dialog) {

    override fun getParams(): Map<String, Any?> {
        // The !! throws a NullPointerException if mergeMap() returns null, so the request fails
        // instead of sending an empty map.
        val params = mergeMap()!!

        payBean.run {
            params["gameUserId"] = gameUserId                       // 游戏方的用户 ID
            params["userId"] = userId                               // 平台的用户 ID
            params["gameZoneId"] = roleBean.gameZoneId              // 游戏方的区服 ID
            params["roleId"] = roleBean.roleId                      // 游戏方的角色 ID
            params["roleName"] = roleBean.roleName                  // 游戏方的角色名称
            params["vipLevel"] = roleBean.vipLevel                  // 角色 VIP 等级
            params["level"] = roleBean.roleLevel                    // 游戏方的角色等级
            params["gameOrderId"] = gameOrderId                     // 游戏方订单 ID
            params["productName"] = productName                     // 商品名称
            params["channel"] = payChannel                          // 支付通道
            // The channel and code keys both carry the same payChannel value.
            params["code"] = payChannel                             // 支付通道
            params["amount"] = money                                // 金额
            // Currency is the PayBean's, CNY when it holds none; item type and isOfficial are fixed.
            params["currency"] = currency ?: "CNY"                  // 支付货币
            params["itemType"] = 0                                  // 商品类型
            params["isOfficial"] = 0
            params["isp"] = NetWorkUtils.getNetOperator()           // 运营商
            params["report"] = ReadProperties.getProperties("game_id.properties")
            // Joins language and country with a hyphen, so zh and CN give zh-CN; an empty country
            // leaves a trailing hyphen.
            params["language"] = Locale.getDefault().language + "-" + Locale.getDefault().country
            params["gameExt"] = exInfo ?: ""
        }
        // sign receives the finished map, so any new field belongs above this call.
        sign(params)
        return params
    }

    override fun getUrl(): String {
        return "pay-sdk/road7/pay/order/create"
    }
}
