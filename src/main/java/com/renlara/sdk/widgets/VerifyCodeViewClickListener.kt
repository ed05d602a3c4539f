/*
 * Asked to send a verification code to the given phone number.
 */
package com.renlara.sdk.widgets

interface VerifyCodeViewClickListener {
    fun sendVerifyCode(phoneNumber: String)
}
