package com.bw.crash

import com.bw.crash.model.CrashReport

internal object ReportEnricher : Function4<CrashReport, CrashCallbackSource, String?, Boolean, CrashReport> {

    public override operator fun invoke(report: CrashReport, source: CrashCallbackSource, crashSymbolicator: String?, additionalData: Boolean): CrashReport {
        // Runtime overrides are applied first, so the enricher receives the overridden report.
        var registry = BWCrash.applyRuntimeOverrides(report, additionalData)
        val crashContextEnricher = BWCrash.crashContextEnricher
        if (crashContextEnricher != null) {
            // Only fatal reports get a log preview attached
            val crashContextEnricher2 = crashContextEnricher.enrich(registry, source, crashSymbolicator, additionalData,
                if (additionalData) BWCrash.buildFatalLogPreview(crashSymbolicator, registry) else null)
            // A null result from enrich keeps the overridden report instead of dropping it.
            if (crashContextEnricher2 != null) {
                registry = crashContextEnricher2
            }
        }
        return registry
    }
}
