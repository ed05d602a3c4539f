/*
 * Holds the mutable runtime settings, seeded once from a BWCrashConfig, plus SDK extra data and an
 * ANR deadline. The setting fields are volatile, so a write on one thread is seen by others
 * without locking. The extra-data map is guarded by the instance lock and is handed out only as
 * copies.
 */
package com.bw.crash.core

import com.bw.crash.BWCrashConfig
import com.bw.crash.HttpProxyConfig

class RuntimeState(configuration: BWCrashConfig) {

    @Volatile
    var sessionIntervalMs: Long = configuration.sessionIntervalMs

    @Volatile
    var uploadSpotCrash: Boolean = configuration.uploadSpotCrash

    @Volatile
    var userInfoEnabled: Boolean = configuration.enableUserInfo

    @Volatile
    var recordUserInfoOnceADay: Boolean = configuration.recordUserInfoOnceADay

    @Volatile
    var userInfoActivityClassName: String? = configuration.userInfoActivityClassName

    @Volatile
    var collectPrivacyInfo: Boolean = configuration.collectPrivacyInfo

    @Volatile
    var obtainDeviceId: Boolean = configuration.obtainDeviceId

    @Volatile
    var developmentDevice: Boolean = configuration.isDevelopmentDevice

    @Volatile
    var httpProxy: HttpProxyConfig? = configuration.httpProxy?.copy()

    @Volatile
    var nativeDumpDirectory: String? = configuration.nativeDumpDirectory

    @Volatile
    var handleNativeCrashInJava: Boolean = configuration.handleNativeCrashInJava

    @Volatile
    var nativeLogUploadEnabled: Boolean = configuration.enableNativeLogUpload

    @Volatile
    var nativeLogBufferEnabled: Boolean = configuration.enableNativeLogBuffer

    @Volatile
    var syncNativeForegroundState: Boolean = configuration.syncNativeForegroundState

    @Volatile
    var isForeground: Boolean = true

    private val sdkExtraData = mutableMapOf<String, String>()
    @Volatile
    private var anrInProgressUntilMs: Long = 0L

    @Synchronized
    fun putSdkExtraData(key: String, value: String) {
        sdkExtraData[key] = value
    }

    @Synchronized
    fun removeSdkExtraData(key: String): String? = sdkExtraData.remove(key)

    /**
     * Returns a LinkedHashMap copy, so callers can iterate it without holding the lock while other
     * threads change the map.
     */
    @Synchronized
    fun snapshotSdkExtraData(): Map<String, String> = LinkedHashMap(sdkExtraData)

    /**
     * Each call overwrites the deadline rather than extending it. With the defaults, a call at
     * 1000 ms keeps isAnrInProgress true through 61000 ms.
     */
    fun markAnrInProgress(nowMs: Long = System.currentTimeMillis(), windowMs: Long = 60_000L) {
        anrInProgressUntilMs = nowMs + windowMs
    }

    /**
     * The end is inclusive, so a time equal to the deadline still counts.
     */
    fun isAnrInProgress(nowMs: Long = System.currentTimeMillis()): Boolean {
        return nowMs <= anrInProgressUntilMs
    }
}
