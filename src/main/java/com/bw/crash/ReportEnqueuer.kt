/*
 * Queues one report on the batch sender and flushes at once when spot-crash upload is on or no
 * runtime state exists. If an Exception occurs at any point, the report's pending entry is marked
 * complete with false.
 */
package com.bw.crash

import com.bw.crash.model.CrashReport

internal class ReportEnqueuer(private val safeReport: CrashReport) : () -> Unit {

    public override operator fun invoke() {
        try {
            // Because of !!, a missing batch sender throws here and ends up in the catch block.
            BWCrash.batchSender!!.addAndSend(safeReport)
            val runtimeState = BWCrash.runtimeState
            if (runtimeState == null || runtimeState.uploadSpotCrash) {
                val batchSender = BWCrash.batchSender
                if (batchSender != null) {
                    batchSender.flush()
                }
            }
        } catch (e: Exception) {
            val protectionManager = BWCrash.protectionManager
            if (protectionManager != null) {
                protectionManager.completePending(safeReport.deviceId, safeReport.fingerprint, false)
            }
        }
    }
}
