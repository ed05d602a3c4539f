package com.renlara.plugin.analysis.bean

/**
 * One pay as the analysis channels see it, built by GameEventProxy from the SDK's PayParams.
 */
class PayEvent {
    var transactionId: String? = null
    var productType: String? = null
    var productName: String? = null
    var productId: String? = null
    var number: Int = 0
    var payChannel: String? = null
    var coinType: String? = null
    var money: Int = 0
    var isSuccess: Boolean = false
}
