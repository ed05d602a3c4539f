/*
 * Describes one crash for callbacks; threadName defaults to null and isFatal to false.
 */
package com.bw.crash

import com.bw.crash.model.CrashType

data class CrashCallbackContext(
    val source: CrashCallbackSource,
    val type: CrashType,
    val message: String,
    val stack: String,
    val threadName: String? = null,
    val isFatal: Boolean = false
)
