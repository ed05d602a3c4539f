/*
 * Builds the signed request for the device activation URL: the map from mergeMap gets the network
 * operator and the game_id.properties contents added, and sign runs on it last.
 */
package com.renlara.sdk.function.init.request

import com.renlara.sdk.common.util.NetWorkUtils
import com.renlara.sdk.function.CommonRequest
import com.renlara.sdk.utils.ReadProperties

/**
 * 功能描述:激活接口请求
 */
class ActiveRequest : CommonRequest<Any>(null) {
    override fun getUrl(): String {
        return "extend-sdk/road7/report/device/activation"
    }

    override fun getParams(): MutableMap<String, Any> {
        return mergeMap()!!.apply {
            put("isp", NetWorkUtils.getNetOperator())
            put("report", ReadProperties.getProperties("game_id.properties"))
            sign(this)
        }
    }
}
