/*
 * Builds the signed request for the payment window's product configuration. It combines the
 * product and role from a PayBean with app, package, source, network and version values. The map
 * holds only non-null values, so every entry must resolve to a value before sign is called.
 */
package com.renlara.sdk.function.pay.request

import android.app.Dialog
import com.renlara.sdk.common.util.AppUtils
import com.renlara.sdk.common.util.NetWorkUtils
import com.renlara.sdk.function.CommonRequest
import com.renlara.sdk.function.init.InitManager
import com.renlara.sdk.function.pay.bean.PayBean
import com.renlara.sdk.function.pay.bean.PaymentBean
import java.util.HashMap

/**
 * 获取商品列表
 */
internal class GetProductListRequest(private val payBean: PayBean,
                                     dialog: Dialog) : CommonRequest<PaymentBean>(dialog) {

    override fun getParams(): HashMap<String, Any> {
        val map: HashMap<String, Any> = HashMap()
        map["productName"] = payBean.productName
        map["appId"] = InitManager.getAppId()
        map["packageId"] = InitManager.getPackageId()
        map["source"] = InitManager.getSource()
        // network is 1 when Wi-Fi is not connected and 0 when it is.
        map["network"] = if (!NetWorkUtils.isWifiConnect()) 1 else 0
        map["version"] = AppUtils.getVersionName()
        map["userId"] = payBean.userId
        map["roleId"] = payBean.roleBean.roleId
        map["level"] = payBean.roleBean.roleLevel
        // exInfo may be null, and the map's non-null Any value type needs the empty-string
        // fallback.
        map["exInfo"] = payBean.exInfo ?: ""
        sign(map)
        return map
    }

    // 自定义解析结果
    override fun isCustomResult(): Boolean {
        return true
    }

    override fun getUrl(): String {
        return "config-sdk/road7/config/paywindow/cn/get"
    }
}
