/*
 * Serializable holder of a code (default 0), a message, a lastTime string and a mutable Order
 * list.
 */
package com.renlara.sdk.function.pay.bean

import java.io.Serializable

data class OrderListMsgBean constructor(
    val code: Int = 0,
    val msg: String? = null,
    var lastTime: String? = null,
    var data: MutableList<Order>? = null
) : Serializable
