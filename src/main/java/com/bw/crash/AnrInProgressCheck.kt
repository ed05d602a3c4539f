/*
 * Reports whether an ANR is in progress, and answers false whenever BWCrash has no runtime state.
 */
package com.bw.crash

internal object AnrInProgressCheck : () -> Boolean {

    public override operator fun invoke(): Boolean {
        val runtimeState = BWCrash.runtimeState
        return runtimeState != null && runtimeState.isAnrInProgress()
    }
}
