/*
 * Schedules lambdas on the shared main-thread Handler; keep the returned Runnable, since
 * removeMainCallback needs it to cancel.
 */
@file:JvmName("MainHandlerKt")

package com.renlara.sdk.utils

/**
 *    @desc   : handler扩展，可用于单线程化任务
 */
fun postDelayedOnMain(delayMillis: Long, action: () -> Unit): Runnable {
    return Runnable {
        action()
    }.also {
        MainHandler.instance.postDelayed(it, delayMillis)
    }
}

fun removeMainCallback(runnable: Runnable?) {
    runnable?.also {
        MainHandler.instance.removeCallbacks(it)
    }
}
