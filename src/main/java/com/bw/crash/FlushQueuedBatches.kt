/*
 * Flushes BWCrash's current batch sender if one exists, and swallows any Exception the flush
 * throws.
 */
package com.bw.crash

internal object FlushQueuedBatches : () -> Unit {

    public override operator fun invoke() {
        try {
            val batchSender = BWCrash.batchSender
            if (batchSender != null) {
                batchSender.flush()
            }
        } catch (e: Exception) {
        }
    }
}
