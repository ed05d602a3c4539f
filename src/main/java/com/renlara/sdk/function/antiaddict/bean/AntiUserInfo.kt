package com.renlara.sdk.function.antiaddict.bean

import java.io.Serializable

/**
 * @Description: 防沉迷检查参数
 */
data class AntiUserInfo(
        val gameUserId: String, // 游戏用户id
        val age: Int, // 用户年龄
): Serializable
