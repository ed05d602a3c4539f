/*
 * Wraps a BWCrashConfig and exposes its settings through read-only accessors. It also builds the
 * report and minidump upload URLs from the configured endpoint. Both URLs go through apiUrl, so
 * they share one base no matter how the endpoint was written.
 */
package com.bw.crash.core

import com.bw.crash.BWCrashConfig
import com.bw.crash.PrivacyMode
import com.bw.crash.UploadProtection

internal class ConfigManager(
    private val config: BWCrashConfig
) {
    val rawConfig: BWCrashConfig get() = config
    val appId: String get() = config.appId
    fun getAppKey(): String = config.appKey
    fun getEndpoint(): String = config.endpoint
    val appVersion: String get() = config.appVersion
    fun getPrivacyMode(): PrivacyMode = config.privacyMode
    /**
     * A null region is returned as an empty string, so callers never see null here.
     */
    fun getRegion(): String = config.region.orEmpty()
    fun getUploadProtection(): UploadProtection = config.uploadProtection
    fun isNativeCrashEnabled(): Boolean = config.enableNativeCrash
    fun isANRDetectionEnabled(): Boolean = config.enableANRDetection
    val anrTimeout: Long get() = config.anrTimeout
    fun getMaxEventsPerMinute(): Int = config.maxEventsPerMinute
    fun getMaxEventsPerDay(): Int = config.maxEventsPerDay
    fun getDedupeInterval(): Int = config.dedupeInterval
    val maxQueueSize: Int get() = config.maxQueueSize
    fun getMaxRetries(): Int = config.maxRetries
    fun getBatchInterval(): Long = config.batchInterval

    fun getReportUrl(): String {
        return apiUrl("/api/v1/crash/report")
    }

    fun getMinidumpUploadUrl(): String {
        return apiUrl("/api/v1/crash/minidump")
    }

    // The endpoint may already point at the report path; strip it so other API paths resolve against the base.
    private fun apiUrl(path: String): String {
        // trimEnd removes every trailing slash, not just one, so the suffix check below still
        // matches an endpoint written as base/api/v1/crash/report/.
        val base = getEndpoint().trimEnd('/')
        // Only the exact report path is stripped. An endpoint ending in any other path keeps it,
        // and the new path is appended after it.
        val withoutReportSuffix = if (base.endsWith("/api/v1/crash/report")) {
            base.removeSuffix("/api/v1/crash/report")
        } else {
            base
        }
        // Example: the endpoint base/api/v1/crash/report/ is trimmed to base/api/v1/crash/report,
        // stripped to base, and returned as base/api/v1/crash/minidump.
        return withoutReportSuffix + path
    }
}
