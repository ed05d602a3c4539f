/*
 * Holds an optional hook that can replace a native crash report; with no hook set,
 * enrichNativeReport returns the report unchanged.
 */
package com.bw.crash

import com.bw.crash.model.CrashReport

/** 在上报流程中允许自定义扩展 */
object CrashRuntimeHooks {
    /**
     * Volatile, so a hook set or cleared on one thread is seen by others.
     */
    @Volatile
    var nativeReportEnricher: ((CrashReport) -> CrashReport)? = null

    fun enrichNativeReport(report: CrashReport): CrashReport {
        return nativeReportEnricher?.invoke(report) ?: report
    }

    fun clear() {
        nativeReportEnricher = null
    }
}
