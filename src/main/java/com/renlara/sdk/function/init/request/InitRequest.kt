/*
 * Builds the signed init config request with the same parameters as the activation request: the
 * mergeMap result plus the network operator and game_id.properties contents, signed after both are
 * added.
 */
package com.renlara.sdk.function.init.request

import com.renlara.sdk.common.util.NetWorkUtils
import com.renlara.sdk.function.CommonRequest
import com.renlara.sdk.function.init.bean.InitBean
import com.renlara.sdk.utils.ReadProperties

/**
 * 功能描述:初始化接口请求
 */
class InitRequest : CommonRequest<InitBean>(null) {
    override fun getUrl(): String {
        return "config-sdk/road7/config/init"
    }

    override fun getParams(): MutableMap<String, Any> {
        return mergeMap()!!.apply {
            put("isp", NetWorkUtils.getNetOperator())
            put("report", ReadProperties.getProperties("game_id.properties"))
            sign(this)
        }
    }
}
