/*
 * A phone number paired with the verification code entered for it.
 */
package com.renlara.sdk.widgets

data class VerifyCodeInfo(val phoneNumber: String, val verifyCode: String)
