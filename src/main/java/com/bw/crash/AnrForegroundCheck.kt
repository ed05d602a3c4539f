/*
 * Tells whether the app counts as foreground, answering true while BWCrash has no runtime state.
 */
package com.bw.crash

import com.bw.crash.core.RuntimeState

/** 前台检查 */
internal object AnrForegroundCheck : () -> Boolean {
    override fun invoke(): Boolean {
        val runtimeState = BWCrash.runtimeState ?: return true
        return runtimeState.isForeground
    }
}
