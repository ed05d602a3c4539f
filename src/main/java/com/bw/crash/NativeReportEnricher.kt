/*
 * Returns the report unchanged when BWCrash has no context enricher. Otherwise it applies runtime
 * overrides with system attachments, then enriches the result as a fatal NATIVE crash using the
 * previous log snapshot. If enrichment yields null, it returns the original report, without the
 * overrides.
 */
package com.bw.crash

import com.bw.crash.core.CrashContextEnricher
import com.bw.crash.model.CrashReport

/** Native 上报增强 */
internal object NativeReportEnricher : (CrashReport) -> CrashReport {

    override fun invoke(report: CrashReport): CrashReport {
        val enricher: CrashContextEnricher = BWCrash.crashContextEnricher ?: return report
        val enrichedInput = BWCrash.applyRuntimeOverrides(report, includeSystemAttachments = true)
        return enricher.enrich(
            source = CrashCallbackSource.NATIVE,
            isFatal = true,
            report = enrichedInput,
            logPreviewOverride = BWCrash.storage?.loadPreviousLogSnapshot(),
        ) ?: report
    }
}
