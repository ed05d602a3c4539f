/*
 * Serializable record of an order's ids, money, currency, product name and integer state.
 */
package com.renlara.sdk.function.pay.bean

import java.io.Serializable

data class QueryResult constructor(
    var gameOrderId: String? = null,
    var money: String? = null,
    var roleId: String? = null,
    var currency: String? = null,
    var state: Int,
    var userId: String? = null,
    var transactionId: String? = null,
    var productName: String? = null
) : Serializable
