/*
 * Forwards a batch of crash reports and an errors flag to the protection manager's
 * completePending, and does nothing when no protection manager exists.
 */
package com.bw.crash

import com.bw.crash.model.CrashReport

internal object PendingReportCompleter : Function2<List<CrashReport>, Boolean, Unit> {

    public override operator fun invoke(crashes: List<CrashReport>, errors: Boolean) {
        val protectionManager = BWCrash.protectionManager
        if (protectionManager != null) {
            protectionManager.completePending(crashes, errors)
        }
    }
}
