/*
 * Flushes the given BatchSender and swallows any Exception, so a failed flush does not reach the
 * caller.
 */
package com.bw.crash

import com.bw.crash.queue.BatchSender

internal class FlushHistoricalBatch(private val batchSender: BatchSender) : () -> Unit {

    public override operator fun invoke() {
        try {
            batchSender.flush()
        } catch (e: Exception) {
        }
    }
}
