/*
 * Holds one crash event as a kotlinx-serializable record; eventId and timestamp get fresh values
 * at each construction, while copy() keeps the existing ones, and the nullable fields default to
 * null.
 */
package com.bw.crash.model

import com.bw.crash.screenshot.ScreenshotResult
import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class CrashReport(
    val eventId: String = UUID.randomUUID().toString(),
    val appId: String,
    val appVersion: String,
    val sdkVersion: String,
    val platform: String = "android",
    val type: CrashType,
    val message: String,
    val stack: String,
    val fingerprint: String,
    val deviceId: String,
    val device: DeviceInfo,
    val user: UserInfo? = null,
    val breadcrumbs: List<Breadcrumb> = emptyList(),
    val customData: Map<String, String>? = null,
    val metadata: Map<String, JsonElement>? = null,
    val timestamp: Long = System.currentTimeMillis(),
    val sessionId: String,
    val minidumpPath: String? = null,
    val screenshot: ScreenshotResult? = null
) {
    companion object {
        /**
         * This is not a default for sdkVersion, so callers must pass a value, such as this
         * constant, themselves.
         */
        const val SDK_VERSION = "1.0.6"
    }
}
