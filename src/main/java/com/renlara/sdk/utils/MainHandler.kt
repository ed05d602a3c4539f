/*
 * Holds one Handler bound to the main looper, shared by all callers.
 */
package com.renlara.sdk.utils

import android.os.Handler
import android.os.Looper

/**
 *    @desc   : handler在主线程的全局实例。方便单线程化任务
 */
internal object MainHandler {
    val instance by lazy { Handler(Looper.getMainLooper()) }
}
