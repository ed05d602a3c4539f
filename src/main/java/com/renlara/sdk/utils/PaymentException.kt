/*
 * Payment error with a code and message, passed upward with a null cause.
 */
package com.renlara.sdk.utils

internal data class PaymentException(
    override val code: Int,
    override val message: String
): Road7SDKException(code, message, null)
