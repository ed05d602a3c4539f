package com.renlara.sdk.function.submit.request

import com.renlara.sdk.function.CommonRequest
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.submit.bean.GameRoleBean

/**
 * 角色信息/游戏事件上报
 */
class SubmitRoleRequest(
    private val type: Int,
    private val userInfo: UserInfo?,
    private val roleBean: GameRoleBean?,
    private val exInfo: String?
) : CommonRequest<Any>(null) {

    override fun getParams(): MutableMap<String, Any?> {
        return mergeMap()!!.apply {
            this["type"] = type
            this["userId"] = userInfo?.userId ?: 0
            this["gameUserId"] = userInfo?.gameUserId ?: ""
            this["gameZoneId"] = roleBean?.gameZoneId ?: ""
            this["roleId"] = roleBean?.roleId ?: ""
            this["roleName"] = roleBean?.roleName ?: ""
            this["level"] = roleBean?.roleLevel ?: 0
            this["vipLevel"] = roleBean?.vipLevel ?: 0
            this["roleCreateTime"] = roleBean?.createRoleTime ?: ""
            this["exInfo"] = exInfo ?: roleBean?.getrExInfo() ?: ""
            sign(this)
        }
    }

    override fun getUrl(): String = "extend-sdk/road7/game/roleinfo/submit"
}
