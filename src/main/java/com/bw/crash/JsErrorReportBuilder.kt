/*
 * Builds a script-error crash report and adds runtime diagnostics. Construction captures the
 * handler, the raw error type string, the message, the stack, the extra data and the metrics. On
 * invocation the type string is mapped through BWCrash.mapJSErrorType, and everything is passed
 * with the screenshot to CrashHandler.createReportForJSError, tagged CrashCallbackSource.SCRIPT.
 * The result is then wrapped with BWCrash.withRuntimeDiagnostics. The extra data and the metrics
 * may be null.
 */
package com.bw.crash

import com.bw.crash.core.CrashHandler
import com.bw.crash.model.CrashReport
import com.bw.crash.screenshot.ScreenshotResult
import kotlinx.serialization.json.JsonObject

internal class JsErrorReportBuilder : (ScreenshotResult?) -> CrashReport {

    public override operator fun invoke(screenshot: ScreenshotResult?): CrashReport {
        return BWCrash.withRuntimeDiagnostics(this.handler.createReportForJSError(BWCrash.mapJSErrorType(this.type), this.message, this.stack, this.enrichedExtra, screenshot, CrashCallbackSource.SCRIPT), this.runtimeMetrics)
    }

    constructor(handler: CrashHandler, type: String, message: String, stack: String, enrichedExtra: Map<String, Any?>?, runtimeMetrics: JsonObject?)
    {
        this.handler = handler
        this.type = type
        this.message = message
        this.stack = stack
        this.enrichedExtra = enrichedExtra
        this.runtimeMetrics = runtimeMetrics
    }

    private final val enrichedExtra: Map<String, Any?>?
    private final val handler: CrashHandler
    private final val message: String
    private final val runtimeMetrics: JsonObject?
    private final val stack: String
    private final val type: String

}
