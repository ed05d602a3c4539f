/*
 * Records app visibility in the runtime state when one exists, then re-syncs native metadata so
 * that it reflects the new foreground flag.
 */
package com.bw.crash

internal object ForegroundSync : (Boolean) -> Unit {

    public override operator fun invoke(visible: Boolean) {
        val runtimeState = BWCrash.runtimeState
        if (runtimeState != null) {
            runtimeState.isForeground = visible
        }
        BWCrash.syncNativeMetadata()
    }
}
