/*
 * Holds the crash SDK's settings as mutable properties and brings them into a checked, consistent
 * state before use. Callers set the properties, then call validate, which runs validateBase and
 * then adds the BWTP v2 transport checks. validateBase also writes to the object. It first merges
 * privacyMode and dataPolicy through applyDataPolicyDefaults, then normalizes region, then
 * replaces endpoint with the resolved URL. The companion object holds the region and URL rules
 * these checks share, and copy builds a new config object from the current values.
 */
package com.bw.crash

import com.bw.crash.transport.HttpTransport
import java.net.URI

/**
 * SDK 配置类
 */
class BWCrashConfig {

    /**
     * Every region lookup goes through normalizeRegion first, so the endpoint lookup only ever
     * sees GLOBAL_REGION or DEFAULT_REGION.
     */
    companion object {
        /**
         * The canonical global name; normalizeRegion also accepts "overseas" as an alias for it.
         */
        private const val GLOBAL_REGION = "global"
        private const val DEFAULT_REGION = "cn"
        private const val GLOBAL_ENDPOINT = ""
        /** The cn collector: the setting bwcrash.endpoint, by default the collector on this machine. */
        private val CN_ENDPOINT: String
            get() = System.getProperty("bwcrash.endpoint") ?: "http://127.0.0.1:18765"
        /**
         * Default for sessionIntervalMs; validateBase only requires the value to be positive.
         */
        const val DEFAULT_SESSION_INTERVAL_MS = 30_000L
        /**
         * Default for crashCallbackType; no check in this class limits its value.
         */
        const val DEFAULT_CALLBACK_TYPE = 31

        @JvmStatic
        fun normalizeRegion(region: String?): String {
            // Trims and lowercases before matching, so " Global " and "OVERSEAS" both give
            // "global". Null, blank and unknown names such as "us" all fall to "cn", so the result
            // is always one of the two known regions.
            return when (region?.trim()?.lowercase()) {
                GLOBAL_REGION, "overseas" -> GLOBAL_REGION
                "", DEFAULT_REGION -> DEFAULT_REGION
                else -> DEFAULT_REGION
            }
        }

        private fun defaultEndpointForRegion(region: String?): String {
            val normalized = normalizeRegion(region)
            // Any region other than global, including null, gets CN_ENDPOINT, whose getter reads
            // the bwcrash.endpoint property again on each call.
            return if (normalized == GLOBAL_REGION) GLOBAL_ENDPOINT else CN_ENDPOINT
        }

        @JvmStatic
        fun resolveEndpointForRegion(region: String?): String {
            // Ignores any explicitly configured endpoint; resolveEndpoint is the method that
            // prefers the configured value.
            return defaultEndpointForRegion(region)
        }

        @JvmStatic
        internal fun isSupportedEndpoint(url: String): Boolean {
            // Trimming here lets a URL with surrounding spaces pass the check.
            val normalized = url.trim()
            return normalized.startsWith("https://", ignoreCase = true) ||
                isLocalHttpEndpoint(normalized)
        }

        /**
         * Receives the trimmed URL from isSupportedEndpoint; any scheme other than http returns
         * false before parsing.
         */
        private fun isLocalHttpEndpoint(url: String): Boolean {
            if (!url.startsWith("http://", ignoreCase = true)) {
                return false
            }
            val host = runCatching {
                URI(url).host?.lowercase()
            }.getOrNull() ?: return false
            // Only these four exact hosts count, compared after lowercasing; subdomains and other
            // addresses do not match.
            return host == "localhost" ||
                host == "127.0.0.1" ||
                host == "10.0.2.2" ||
                host == "10.0.3.2"
        }
    }

    // ==================== 必填参数 ====================

    var appId: String = ""
    var appKey: String = ""
    /**
     * If this is left blank, validateBase fills it from region through resolveEndpoint and writes
     * the resolved URL back here.
     */
    var endpoint: String = ""
    /**
     * Optional. validateBase trims it, turns a blank value into null, and applies the same URL
     * rule as endpoint when a value remains.
     */
    var backupEndpoint: String? = null
    /**
     * Nothing in this class calls these callbacks; copy hands the same function objects to the new
     * config.
     */
    var onCrashHandleStart: ((CrashCallbackContext) -> Unit)? = null
    var onCrashHandleExtras: ((CrashCallbackContext) -> Map<String, String>)? = null
    var onCrashHandleExtraData: ((CrashCallbackContext) -> ByteArray?)? = null

    // ==================== 隐私配置 ====================

    /**
     * SDK 隐私模式。
     *
     * STRICT 时 [resolveDataPolicy] 会将数据策略视为 PRIVACY。
     */
    var privacyMode: PrivacyMode = PrivacyMode.STANDARD

    /**
     * 数据治理策略。
     *
     * PRIVACY 会强制隐私模式、关闭截图、关闭 minidump 上传与隐私信息采集，并要求 SDK 本地存储保护;
     * STANDARD 保持默认行为。
     */
    var dataPolicy: DataPolicy = DataPolicy.STANDARD

    /**
     * SDK 区域。
     *
     * normal:
     * - cn -> CN endpoint
     * - global -> platform-configured endpoint; no public default is embedded
     *
     * 如需覆盖特定 endpoint,可显式设置 [endpoint]。
     */
    var region: String? = DEFAULT_REGION

    // ==================== 隐私协议与加密传输 ====================

    /** 是否需要用户同意后才允许本地采集与上传 */
    var consentRequired: Boolean = false

    /** 当前用户是否已同意隐私协议 */
    var hasUserConsent: Boolean = true

    /** 是否要求 SDK 私有落盘内容启用本地保护 */
    var localStorageProtectionRequired: Boolean = false

    /**
     * Core-managed transport protection mode.
     *
     * Defaults to [UploadProtection.NONE]. [TransportProtocol.BWTP_V2] requires
     * [UploadProtection.ENCRYPTED].
     */
    var uploadProtection: UploadProtection = UploadProtection.NONE

    /** Preferred transport compatibility protocol for legacy JSON or encrypted v2 envelopes. */
    var transportProtocol: TransportProtocol = TransportProtocol.LEGACY_V1

    /** Transport key reference for BWTP envelopes. */
    var transportKeyId: String? = null

    /** BWTP 传输密钥。 */
    var transportSecret: String? = null

    // ==================== 客户端身份 ====================

    /**
     * 应用版本号
     */
    var appVersion: String = ""

    // ==================== 崩溃策略配置 ====================

    /** 是否开启 Native 层崩溃监控 */
    var enableNativeCrash: Boolean = true

    /** 是否上传 minidump */
    var minidumpUploadEnabled: Boolean = true

    /** 是否上传 Bugly 日志 */
    var buglyLogUploadEnabled: Boolean = true

    /** SDK 版本废弃/更新策略 */
    var sdkDeprecated: Boolean = false
    var sdkVersionPolicyAction: String? = null
    var sdkVersionPolicyMessage: String? = null

    /** 默认开启远程配置拉取和启动覆盖；调用方仍可显式关闭或覆盖。 */
    var autoFetchConfig: Boolean = true

    /** 远程配置拉取超时时间（毫秒）。 */
    var remoteConfigTimeoutMs: Long = 1500L

    /** 是否开启 ANR 检测 */
    var enableANRDetection: Boolean = true

    /** 是否开启 Java 层崩溃捕获（未捕获异常） */
    var enableJavaCrash: Boolean = true

    /** 是否开启手动崩溃上报 API */
    var enableManualCrash: Boolean = true

    /** 是否开启脚本崩溃捕获 */
    var enableScriptCrash: Boolean = true

    /** ANR 检测超时时间（毫秒） */
    var anrTimeout: Long = 5000L

    /** 是否在回调中记录主线程完整堆栈 */
    var recordAnrMainStack: Boolean = true

    /** 是否采集所有线程的堆栈信息 */
    var allThreadStackEnabled: Boolean = true

    /**
     * 是否在 Java 崩溃报告中采集所有线程堆栈。
     */
    var javaAllThreadStackEnabled: Boolean = true

    /**
     * 是否在 ANR 报告中采集所有线程堆栈。
     */
    var anrAllThreadStackEnabled: Boolean = true

    /** 是否开启 Android 11+ 历史 ANR 补偿上报 */
    var enableHistoricalAnrCompensation: Boolean = true

    /**
     * 是否附加 ANR trace 摘要。
     */
    var attachAnrTraceSummary: Boolean = true

    /**
     * 是否启用 ANR trace 观察。
     */
    var enableAnrTraceObserver: Boolean = true

    /**
     * 是否启用 ActivityManager ANR 二次校验。
     */
    var enableActivityManagerAnrVerification: Boolean = true

    /**
     * 是否在进入前台后延迟校验 ActivityManager 历史 ANR。
     */
    var enableForegroundAnrVerificationDelay: Boolean = true

    /** UserSession 无活动超时时间（毫秒）。 */
    var sessionIntervalMs: Long = DEFAULT_SESSION_INTERVAL_MS

    /** Crash 回调堆栈包含过滤规则 */
    var crashStackContainsFilter: String? = null

    /** Crash 回调堆栈正则过滤规则 */
    var crashStackRegexFilter: String? = null

    /** Crash 回调类型 */
    var crashCallbackType: Int = DEFAULT_CALLBACK_TYPE

    /** 是否关闭错误回调 */
    var closeErrorCallback: Boolean = false

    /** 是否上传 spot crash 事件 */
    var uploadSpotCrash: Boolean = true

    // ==================== 用户信息配置 ====================

    /** 是否开启用户信息采集 */
    var enableUserInfo: Boolean = true

    /** 是否每天仅记录一次用户信息 */
    var recordUserInfoOnceADay: Boolean = false

    /** 用户信息 Activity 类名。 */
    var userInfoActivityClassName: String? = null

    // ==================== 隐私信息管理 ====================

    /** 是否收集隐私信息 */
    var collectPrivacyInfo: Boolean = true

    /** 是否允许获取设备 ID */
    var obtainDeviceId: Boolean = true

    // ==================== 高级配置 ====================

    /**
     * 是否为开发者设备
     */
    var isDevelopmentDevice: Boolean = false

    /** HTTP 代理 */
    var httpProxy: HttpProxyConfig? = null

    /** Native 崩溃捕获输出目录 */
    var nativeDumpDirectory: String? = null

    /** 是否处理 Native 崩溃的 Java 回调 */
    var handleNativeCrashInJava: Boolean = true

    /** 是否启用 Native log 滑动缓冲。 */
    var enableNativeLogBuffer: Boolean = true

    /** 是否上传 Native log 滑动缓冲。 */
    var enableNativeLogUpload: Boolean = true

    /** native log 保留天数。 */
    var nativeRecordRetentionDays: Int = 7

    /** native log 记录的最大字节数。 */
    var nativeRecordMaxBytes: Int = 262144

    /** 是否同步 Native 前后台状态。 */
    var syncNativeForegroundState: Boolean = true

    /**
     * Optional caller-owned native SO path.
     */
    var libNativeSoPath: String? = null

    // 速率限制
    var maxEventsPerMinute: Int = 10
    /**
     * validateBase only range-checks these rate, dedupe and queue limits: each must be positive,
     * except maxRetries, which may be 0.
     */
    var maxEventsPerDay: Int = 100
    var dedupeInterval: Int = 86400
    var maxQueueSize: Int = 100
    var maxRetries: Int = 3
    /**
     * Must be at least 65536 after validateBase; for example, 65535 fails with the 64KB message.
     */
    var maxReportPayloadBytes: Int = HttpTransport.DEFAULT_MAX_REPORT_PAYLOAD_BYTES
    var batchInterval: Long = 5000L

    // 截图配置，默认关闭
    var screenshotEnabled: Boolean = false
    /** 允许截图的用户ID（空集合时由 screenshotEnabled 决定） */
    var screenshotUserIds: Set<String> = emptySet()
    /**
     * validateBase accepts a quality from 0 to 100 inclusive and requires width and timeout above
     * zero; the PRIVACY policy turns screenshotEnabled off but leaves these values unchanged.
     */
    var screenshotQuality: Int = 60
    var screenshotMaxWidth: Int = 720
    var screenshotTimeout: Long = 500L

    /**
     * 基础校验：区域、endpoint 和 ANR/速率/截图参数；不把 transport secret 视为必填。
     */
    fun validateBase() {
        // Runs first so the PRIVACY overrides are in place before any check, and so that a STRICT
        // privacyMode alone is enough to trigger them.
        applyDataPolicyDefaults()
        // Region must be normalized before resolveEndpoint runs, because both its fallback and the
        // error text below depend on region.
        region = normalizeRegion(region)
        // Overwrites endpoint with the resolved value, so a later validateBase keeps this URL even
        // if region changes in between.
        endpoint = resolveEndpoint()

        // Each require throws IllegalArgumentException at the first failed check; the writes made
        // above stay in place.
        require(appId.isNotBlank()) { "appId is required" }
        require(appKey.isNotBlank()) { "appKey is required" }
        require(endpoint.isNotBlank()) {
            // The message depends on region. With region global and no explicit endpoint, the
            // caller is told the global URL is not set.
            if (region == GLOBAL_REGION) "global endpoint is not configured" else "endpoint is required"
        }
        require(isSupportedEndpoint(endpoint)) {
            "endpoint must use HTTPS or a supported local HTTP host"
        }
        // Normalized before the check, so a backup of "  " becomes null and skips the URL rule
        // instead of failing it.
        backupEndpoint = backupEndpoint?.trim()?.takeIf { it.isNotEmpty() }
        backupEndpoint?.let {
            require(isSupportedEndpoint(it)) {
                "backupEndpoint must use HTTPS or a supported local HTTP host"
            }
        }
        // There is no upper bound here; only zero and negative values are refused.
        require(anrTimeout > 0) { "anrTimeout must be positive" }
        require(maxEventsPerMinute > 0) { "maxEventsPerMinute must be positive" }
        require(maxEventsPerDay > 0) { "maxEventsPerDay must be positive" }
        require(dedupeInterval > 0) { "dedupeInterval must be positive" }
        require(maxQueueSize > 0) { "maxQueueSize must be positive" }
        require(maxRetries >= 0) { "maxRetries must be non-negative" }
        require(maxReportPayloadBytes >= 65536) {
            "maxReportPayloadBytes must be at least 64KB"
        }
        require(batchInterval > 0) { "batchInterval must be positive" }
        require(sessionIntervalMs > 0) { "sessionIntervalMs must be positive" }
        require(screenshotQuality in 0..100) { "screenshotQuality must be between 0 and 100" }
        require(screenshotMaxWidth > 0) { "screenshotMaxWidth must be positive" }
        require(screenshotTimeout > 0) { "screenshotTimeout must be positive" }
        require(remoteConfigTimeoutMs > 0) { "remoteConfigTimeoutMs must be positive" }
        require(nativeRecordRetentionDays > 0) { "nativeRecordRetentionDays must be positive" }
        require(nativeRecordMaxBytes > 0) { "nativeRecordMaxBytes must be positive" }
        // Only checked when a proxy is set. The port must lie in 1..65535, so 0 or 70000 fails.
        httpProxy?.let { proxy ->
            require(proxy.host.isNotBlank()) { "httpProxy.host must not be blank" }
            require(proxy.port in 1..65535) { "httpProxy.port must be between 1 and 65535" }
        }
    }

    /**
     * Either flag is enough on its own. dataPolicy STANDARD with privacyMode STRICT still gives
     * PRIVACY; only both set to STANDARD gives STANDARD.
     */
    fun resolveDataPolicy(): DataPolicy {
        return if (
            dataPolicy == DataPolicy.PRIVACY ||
            privacyMode == PrivacyMode.STRICT
        ) {
            DataPolicy.PRIVACY
        } else {
            DataPolicy.STANDARD
        }
    }

    /**
     * Makes the two flags agree and, under PRIVACY, forces the privacy switches off. It only ever
     * turns privacy on. After one PRIVACY run, privacyMode stays STRICT even if dataPolicy is set
     * back to STANDARD, so the next call resolves to PRIVACY again. The switches it disabled are
     * never turned back on here.
     */
    fun applyDataPolicyDefaults() {
        dataPolicy = resolveDataPolicy()
        privacyMode = if (dataPolicy == DataPolicy.PRIVACY) {
            PrivacyMode.STRICT
        } else {
            PrivacyMode.STANDARD
        }
        if (dataPolicy == DataPolicy.PRIVACY) {
            screenshotEnabled = false
            localStorageProtectionRequired = true
            minidumpUploadEnabled = false
            collectPrivacyInfo = false
            obtainDeviceId = false
        }
    }

    /**
     * 用户白名单非空时，仅允许名单内的用户截图。
     */
    internal fun isScreenshotAllowedForUser(userId: String?): Boolean {
        // The PRIVACY policy refuses every user. Otherwise, with an empty list, screenshotEnabled
        // decides. With a non-empty list, screenshotEnabled
        // is not read, the id is trimmed and null or blank ids are refused. For example, list
        // {"u1"} and " u1 " gives true even when screenshotEnabled is false.
        if (resolveDataPolicy() == DataPolicy.PRIVACY) return false
        if (screenshotUserIds.isEmpty()) return screenshotEnabled
        val normalizedUserId = userId?.trim()?.takeIf { it.isNotEmpty() } ?: return false
        return normalizedUserId in screenshotUserIds
    }

    /** 校验必填参数和本地 transport 参数 */
    fun validate() {
        validateBase()
        // The transport checks apply only to BWTP_V2; LEGACY_V1 accepts any uploadProtection and
        // empty key fields.
        if (transportProtocol == TransportProtocol.BWTP_V2) {
            require(uploadProtection == UploadProtection.ENCRYPTED) {
                "BWTP v2 requires uploadProtection=ENCRYPTED"
            }
            // isNullOrBlank means a key id made only of spaces is refused just like null; the same
            // holds for the secret below.
            require(!transportKeyId.isNullOrBlank()) {
                "BWTP v2 requires transportKeyId"
            }
            require(!transportSecret.isNullOrBlank()) {
                "BWTP v2 requires transportSecret"
            }
        }
    }

    fun resolveEndpoint(): String {
        return endpoint.trim().takeIf { it.isNotEmpty() }
            ?: resolveEndpointForRegion(region)
    }

    /** 创建配置副本 */
    fun copy(): BWCrashConfig {
        // Assigns properties one at a time, so any property added to the class must also be added
        // here, or the copy keeps its default. No validation runs: endpoint is copied as it
        // stands, which is the resolved URL if the source was validated and possibly blank if not.
        return BWCrashConfig().also { target ->
            target.appId = appId
            target.appKey = appKey
            target.endpoint = endpoint
            target.backupEndpoint = backupEndpoint
            // These three callbacks end up as the same function objects in both configs.
            target.onCrashHandleStart = onCrashHandleStart
            target.onCrashHandleExtras = onCrashHandleExtras
            target.onCrashHandleExtraData = onCrashHandleExtraData
            target.privacyMode = privacyMode
            target.dataPolicy = dataPolicy
            target.region = region
            target.uploadProtection = uploadProtection
            target.transportProtocol = transportProtocol
            target.consentRequired = consentRequired
            target.hasUserConsent = hasUserConsent
            target.localStorageProtectionRequired = localStorageProtectionRequired
            target.transportKeyId = transportKeyId
            target.transportSecret = transportSecret
            target.appVersion = appVersion
            target.enableNativeCrash = enableNativeCrash
            target.minidumpUploadEnabled = minidumpUploadEnabled
            target.buglyLogUploadEnabled = buglyLogUploadEnabled
            target.sdkDeprecated = sdkDeprecated
            target.sdkVersionPolicyAction = sdkVersionPolicyAction
            target.sdkVersionPolicyMessage = sdkVersionPolicyMessage
            target.autoFetchConfig = autoFetchConfig
            target.remoteConfigTimeoutMs = remoteConfigTimeoutMs
            target.enableANRDetection = enableANRDetection
            target.enableJavaCrash = enableJavaCrash
            target.enableManualCrash = enableManualCrash
            target.enableScriptCrash = enableScriptCrash
            target.anrTimeout = anrTimeout
            target.recordAnrMainStack = recordAnrMainStack
            target.allThreadStackEnabled = allThreadStackEnabled
            target.javaAllThreadStackEnabled = javaAllThreadStackEnabled
            target.anrAllThreadStackEnabled = anrAllThreadStackEnabled
            target.enableHistoricalAnrCompensation = enableHistoricalAnrCompensation
            target.attachAnrTraceSummary = attachAnrTraceSummary
            target.enableAnrTraceObserver = enableAnrTraceObserver
            target.enableActivityManagerAnrVerification = enableActivityManagerAnrVerification
            target.enableForegroundAnrVerificationDelay = enableForegroundAnrVerificationDelay
            target.sessionIntervalMs = sessionIntervalMs
            target.crashStackContainsFilter = crashStackContainsFilter
            target.crashStackRegexFilter = crashStackRegexFilter
            target.crashCallbackType = crashCallbackType
            target.closeErrorCallback = closeErrorCallback
            target.uploadSpotCrash = uploadSpotCrash
            target.enableUserInfo = enableUserInfo
            target.recordUserInfoOnceADay = recordUserInfoOnceADay
            target.userInfoActivityClassName = userInfoActivityClassName
            target.collectPrivacyInfo = collectPrivacyInfo
            target.obtainDeviceId = obtainDeviceId
            target.isDevelopmentDevice = isDevelopmentDevice
            target.httpProxy = httpProxy?.copy()
            target.nativeDumpDirectory = nativeDumpDirectory
            target.handleNativeCrashInJava = handleNativeCrashInJava
            target.enableNativeLogBuffer = enableNativeLogBuffer
            target.enableNativeLogUpload = enableNativeLogUpload
            target.nativeRecordRetentionDays = nativeRecordRetentionDays
            target.nativeRecordMaxBytes = nativeRecordMaxBytes
            target.syncNativeForegroundState = syncNativeForegroundState
            target.libNativeSoPath = libNativeSoPath
            target.maxEventsPerMinute = maxEventsPerMinute
            target.maxEventsPerDay = maxEventsPerDay
            target.dedupeInterval = dedupeInterval
            target.maxQueueSize = maxQueueSize
            target.maxRetries = maxRetries
            target.maxReportPayloadBytes = maxReportPayloadBytes
            target.batchInterval = batchInterval
            target.screenshotEnabled = screenshotEnabled
            target.screenshotUserIds = screenshotUserIds.toSet()
            target.screenshotQuality = screenshotQuality
            target.screenshotMaxWidth = screenshotMaxWidth
            target.screenshotTimeout = screenshotTimeout
        }
    }
}
