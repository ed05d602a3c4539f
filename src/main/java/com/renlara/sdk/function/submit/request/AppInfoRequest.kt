package com.renlara.sdk.function.submit.request

import com.renlara.sdk.function.CommonRequest

/**
 * 已安装应用列表上报
 */
class AppInfoRequest(private val userId: String, private val appInfo: String) : CommonRequest<Any>(null) {

    override fun getParams(): MutableMap<String, Any?> {
        return mergeMap()!!.apply {
            this["userId"] = userId
            this["appInfo"] = appInfo
            sign(this)
        }
    }

    override fun getUrl(): String = "extend-sdk/road7/report/user/installed/app/info"
}
