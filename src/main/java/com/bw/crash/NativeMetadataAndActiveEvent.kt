/*
 * Syncs native metadata with BWCrash first, then reports an active event.
 */
package com.bw.crash

internal object NativeMetadataAndActiveEvent : () -> Unit {

    public override operator fun invoke() {
        BWCrash.syncNativeMetadata()
        BWCrash.reportActiveEvent()
    }
}
