/*
 * Passes each report, with the configuration given at construction, to
 * BWCrash.enqueueHistoricalExitInfoReport and returns that call's Boolean.
 */
package com.bw.crash

import com.bw.crash.model.CrashReport

/** ANR 历史上报：将历史ANR信息上报 */
internal class AnrHistoricalReporter(
    private val configuration: BWCrashConfig,
) : (CrashReport) -> Boolean {

    override fun invoke(report: CrashReport): Boolean =
        BWCrash.enqueueHistoricalExitInfoReport(configuration, report)
}
