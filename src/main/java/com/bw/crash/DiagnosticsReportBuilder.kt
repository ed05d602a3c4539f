/*
 * Wraps another report-building function so that its CrashReport passes through
 * BWCrash.withRuntimeDiagnostics together with runtime metrics captured at construction. The
 * optional screenshot goes to the wrapped builder unchanged, and the metrics may be null.
 */
package com.bw.crash

import com.bw.crash.model.CrashReport
import com.bw.crash.screenshot.ScreenshotResult
import kotlinx.serialization.json.JsonObject

internal class DiagnosticsReportBuilder : (ScreenshotResult?) -> CrashReport {

    public override operator fun invoke(screenshot: ScreenshotResult?): CrashReport {
        return BWCrash.withRuntimeDiagnostics(this.reportBuilder(screenshot), this.runtimeMetrics)
    }

    constructor(reportBuilder: (ScreenshotResult?) -> CrashReport, runtimeMetrics: JsonObject?)
    {
        this.reportBuilder = reportBuilder
        this.runtimeMetrics = runtimeMetrics
    }

    private final val reportBuilder: (ScreenshotResult?) -> CrashReport
    private final val runtimeMetrics: JsonObject?

}
