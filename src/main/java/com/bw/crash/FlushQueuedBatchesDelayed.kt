/*
 * Reads BWCrash.batchSender at call time and flushes it when present, discarding any Exception the
 * flush throws.
 */
package com.bw.crash

internal object FlushQueuedBatchesDelayed : () -> Unit {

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
