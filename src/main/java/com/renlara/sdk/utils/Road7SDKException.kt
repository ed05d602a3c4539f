package com.renlara.sdk.utils

/**
 * SDK 异常：带错误码和错误信息
 */
open class Road7SDKException(
    open val code: Int,
    override val message: String,
    cause: Throwable?
) : Exception(message, cause)
