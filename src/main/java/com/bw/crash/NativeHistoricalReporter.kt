/*
 * Queues a historical native crash report through BWCrash.enqueueHistoricalExitInfoReport with
 * this configuration and returns that call's Boolean.
 */
package com.bw.crash

import com.bw.crash.model.CrashReport

/** 收集历史 native 崩溃：将历史native crash收集并上报 */
internal class NativeHistoricalReporter(
    private val configuration: BWCrashConfig,
) : (CrashReport) -> Boolean {

    override fun invoke(report: CrashReport): Boolean =
        BWCrash.enqueueHistoricalExitInfoReport(configuration, report)
}
