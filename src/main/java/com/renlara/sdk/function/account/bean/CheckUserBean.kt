/*
 * Pairs a nullable contact string with an integer contactType that defaults to zero.
 */
package com.renlara.sdk.function.account.bean

data class CheckUserBean(
    var contact: String? = null,
    var contactType: Int = 0
)
