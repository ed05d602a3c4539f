/*
 * One account name paired with its password, compared by value.
 */
package com.renlara.sdk.widgets

data class AccountInfo(val account: String, val password: String)
