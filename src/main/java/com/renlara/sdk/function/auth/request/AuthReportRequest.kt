/*
 * Builds the parameters for reporting a user action within a session. The base request merges its
 * shared map first, then this class adds the session, user and action fields.
 */
package com.renlara.sdk.function.auth.request

import com.renlara.sdk.function.CommonRequest

class AuthReportRequest(
    /**
     * 会话id
     */
    private val sessionId: String,
    /**
     * 用户id
     */
    private val userId: Long,
    /**
     * 行为类型
     */
    private val actionType: Int
) : CommonRequest<Any>(null) {

    override fun getParams(): MutableMap<String, Any> {
        val params = mergeMap()!!
        params["sessionId"] = sessionId
        params["actionType"] = actionType
        params["userId"] = userId
        // The map is passed to sign only after all three fields are in place.
        sign(params)
        return params
    }


    override fun getUrl(): String {
        return "extend-sdk/road7/user/county/user/action/report"
    }

}
