/*
 * Builds a manual-source crash report for one caught exception and then adds runtime diagnostics.
 * On invocation it passes the stored exception, the extra data and the screenshot to
 * CrashHandler.createReportForException, tagged CrashCallbackSource.MANUAL. The result then goes
 * through BWCrash.withRuntimeDiagnostics with the metrics fixed at construction.
 */
package com.bw.crash

import com.bw.crash.core.CrashHandler
import com.bw.crash.model.CrashReport
import com.bw.crash.screenshot.ScreenshotResult
import kotlinx.serialization.json.JsonObject

internal class ExceptionReportBuilder : (ScreenshotResult?) -> CrashReport {

    public override operator fun invoke(screenshot: ScreenshotResult?): CrashReport {
        return BWCrash.withRuntimeDiagnostics(this.handler.createReportForException(this.exception, this.extra, screenshot, CrashCallbackSource.MANUAL), this.runtimeMetrics)
    }

    constructor(handler: CrashHandler, exception: Throwable, extra: Map<String, Any?>?, runtimeMetrics: JsonObject?)
    {
        this.handler = handler
        this.exception = exception
        this.extra = extra
        this.runtimeMetrics = runtimeMetrics
    }

    private final val exception: Throwable
    private final val extra: Map<String, Any?>?
    private final val handler: CrashHandler
    private final val runtimeMetrics: JsonObject?

}
