/*
 * Holds a single nullable uuid string, which stays null until assigned.
 */
package com.renlara.sdk.function.account.bean

data class CheckCodeBean(
    var uuid: String? = null
)
