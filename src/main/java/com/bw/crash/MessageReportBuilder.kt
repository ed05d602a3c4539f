/*
 * Builds a MESSAGE-type CrashReport for a logged message, filling in device, user, session,
 * breadcrumb and custom data from BWCrash at the moment of invocation rather than at construction.
 */
package com.bw.crash

import com.bw.crash.model.CrashReport
import com.bw.crash.model.CrashType
import com.bw.crash.screenshot.ScreenshotResult

internal class MessageReportBuilder : (ScreenshotResult?) -> CrashReport {

    public override operator fun invoke(screenshot: ScreenshotResult?): CrashReport {
        // configManager, deviceCollector and sessionManager must already be set, because each is
        // read with !!, which throws NullPointerException otherwise. The message gets a level
        // prefix, so a level named X with the message "boom" becomes "[X] boom". The stack is
        // empty, and customData is null when there is no custom data, as in CustomDataProvider.
        return CrashReport(
            appId = BWCrash.configManager!!.appId,
            appVersion = BWCrash.configManager!!.appVersion,
            sdkVersion = "1.0.6",
            type = CrashType.MESSAGE,
            message = "[" + this.level.name + "] " + this.message,
            stack = "",
            fingerprint = this.fingerprint,
            deviceId = BWCrash.deviceCollector!!.deviceId,
            device = BWCrash.deviceCollector!!.deviceInfo,
            user = BWCrash.user,
            breadcrumbs = BWCrash.getBreadcrumbs(),
            customData = if (BWCrash.customData.isEmpty()) null else BWCrash.customData.toMap(),
            metadata = BWCrash.buildMessageMetadata(this.level, screenshot),
            timestamp = System.currentTimeMillis(),
            sessionId = BWCrash.sessionManager!!.sessionId,
            screenshot = screenshot
        )
    }

    constructor(level: LogLevel, message: String, fingerprint: String)
    {
        this.level = level
        this.message = message
        this.fingerprint = fingerprint
    }

    private final val fingerprint: String
    private final val level: LogLevel
    private final val message: String

}
