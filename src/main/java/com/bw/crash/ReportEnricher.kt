/*
 * Enriches a crash report in two stages: runtime overrides from BWCrash come first, then, if a
 * crash context enricher is set, that enricher's result for the given source, thread name and
 * fatal flag.
 */
package com.bw.crash

import com.bw.crash.model.CrashReport

internal object ReportEnricher : Function4<CrashReport, CrashCallbackSource, String?, Boolean, CrashReport> {

    public override operator fun invoke(report: CrashReport, source: CrashCallbackSource, threadName: String?, isFatal: Boolean): CrashReport {
        var enrichedReport = BWCrash.applyRuntimeOverrides(report, isFatal)
        val crashContextEnricher = BWCrash.crashContextEnricher
        if (crashContextEnricher != null) {
            // Only fatal reports get a log preview attached
            val enriched = crashContextEnricher.enrich(enrichedReport, source, threadName, isFatal,
                if (isFatal) BWCrash.buildFatalLogPreview(threadName, enrichedReport) else null)
            // A null result from enrich keeps the overridden report instead of discarding it.
            if (enriched != null) {
                enrichedReport = enriched
            }
        }
        return enrichedReport
    }
}
