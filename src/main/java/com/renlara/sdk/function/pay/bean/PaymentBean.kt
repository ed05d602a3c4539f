/*
 * Serializable holder of a PayChannelBean list, a code defaulting to 0 and an error message.
 */
package com.renlara.sdk.function.pay.bean

import java.io.Serializable
import java.util.ArrayList

data class PaymentBean constructor(
    var payments: ArrayList<PayChannelBean>? = null,
    val code: Int = 0,
    val error_msg: String? = null
) : Serializable
