/*
 * Single-method callback that receives a Result; callable as a Kotlin or Java lambda.
 */
package com.renlara.sdk.common.callback

fun interface ResultCallback<in T> {
    fun onComplete(result: Result<@JvmSuppressWildcards T>)
}
