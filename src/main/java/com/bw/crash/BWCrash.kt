/*
 * A process-wide singleton that owns every piece of SDK state and routes crash, ANR, script,
 * message and daily active reports into a persistent upload queue. init either builds the
 * components at once through initializeResolvedConfig or parks the config in pendingConfig until
 * consent is granted or a remote config fetch finishes. Public report calls build a CrashReport.
 * enqueueReport then filters it by stack, merges runtime overrides and metadata, sanitizes it,
 * reserves a slot with ProtectionManager and hands it to BatchSender. Mutable fields are guarded
 * by the object's monitor through @Synchronized and synchronized(this), while a few @Volatile
 * flags are read without it. Reporting calls made before init either throw or return early, and
 * destroy or optOut tear the whole graph down again.
 */
package com.bw.crash

import android.app.Application
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import com.bw.crash.anr.ANRCollector
import com.bw.crash.anr.ANRTraceSummary
import com.bw.crash.anr.ExitInfoCollector
import com.bw.crash.anr.ThreadStackSample
import com.bw.crash.collector.DeviceCollector
import com.bw.crash.collector.FingerprintGenerator
import com.bw.crash.collector.RuntimeDiagnosticsCollector
import com.bw.crash.collector.RuntimeMetadataDetector
import com.bw.crash.core.ConfigManager
import com.bw.crash.core.CrashContextEnricher
import com.bw.crash.core.CrashHandler
import com.bw.crash.core.CrashStackFilter
import com.bw.crash.core.RuntimeState
import com.bw.crash.core.SessionManager
import com.bw.crash.core.UserInfoController
import com.bw.crash.log.AndroidLogcatSnapshot
import com.bw.crash.log.CrashLogBuffer
import com.bw.crash.model.Breadcrumb
import com.bw.crash.model.CrashReport
import com.bw.crash.model.CrashType
import com.bw.crash.model.DeviceInfo
import com.bw.crash.model.UserInfo
import com.bw.crash.privacy.PrivacySanitizer
import com.bw.crash.protection.ProtectionManager
import com.bw.crash.queue.BatchSender
import com.bw.crash.queue.EventQueue
import com.bw.crash.remote.RemoteConfigFetcher
import com.bw.crash.screenshot.ActivityTracker
import com.bw.crash.screenshot.ScreenshotCapture
import com.bw.crash.screenshot.ScreenshotResult
import com.bw.crash.storage.CrashStorage
import com.bw.crash.transport.HttpTransport
import com.bw.crash.transport.TransportResult
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * BWCrash SDK main entry.
 */
object BWCrash {
    
    private const val TAG = "BWCrash"
    private const val SDK_VERSION = "1.0.6"
    /**
     * Ring size for breadcrumbs; addBreadcrumb drops the oldest entry once ten are held.
     */
    private const val MAX_BREADCRUMBS = 10
    /**
     * Limits for putUserData and setSdkExtraData: at most 50 distinct keys, keys up to 50
     * characters, values cut to 200 characters.
     */
    private const val MAX_USER_DATA_ENTRIES = 50
    private const val MAX_USER_DATA_KEY_LENGTH = 50
    private const val MAX_USER_DATA_VALUE_LENGTH = 200
    /**
     * setUser trims the id and then keeps only its first 100 characters.
     */
    private const val MAX_USER_ID_LENGTH = 100
    /**
     * Attachment limits: six attachments, 524288 bytes per attachment and 2097152 bytes in total,
     * enforced both when users add attachments and when system attachments are chosen.
     */
    private const val MAX_CRASH_ATTACHMENTS = 6
    private const val MAX_CRASH_ATTACHMENT_BYTES = 512 * 1024
    private const val MAX_CRASH_ATTACHMENT_TOTAL_BYTES = 2 * 1024 * 1024
    /**
     * Upper bound for a merged logPreview; mergeLogPreview keeps the last 131072 characters so the
     * newest lines survive.
     */
    private const val MAX_LOG_PREVIEW_CHARS = 128 * 1024
    /**
     * Default sleep for testANRCrash, raised to twice the configured ANR timeout when that is
     * longer.
     */
    private const val DEFAULT_TEST_ANR_DURATION_MS = 15_000L
    /**
     * Minimum gap between DEBUG or INFO lines forwarded to the native log; warnings and errors
     * bypass it.
     */
    private const val NATIVE_VERBOSE_LOG_INTERVAL_MS = 1_000L
    /**
     * Allowed key characters: ASCII letters, digits, underscore, dot and hyphen, with at least one
     * character.
     */
    private val USER_DATA_KEY_PATTERN = Regex("^[A-Za-z0-9_.-]+$")
    
    private val crashAttachments = mutableListOf<CrashAttachment>()
    /**
     * Gate for sending; init, setUploadProcess and the remote rebuild push it to BatchSender and
     * the native bridge, and resetRuntimeOverrides returns it to true.
     */
    @Volatile
    internal var uploadProcessEnabled = true
    /**
     * Master switch read by every report path; set true at the end of initializeResolvedConfig or
     * by startCrashReport, and false on close, remote disable and destroy.
     */
    @Volatile
    private var crashReportEnabled = false
    /**
     * Tracks whether native reporting is on, so the remote-config path initializes the native
     * module only when moving from off to on.
     */
    @Volatile
    private var nativeReportEnabled = false
    @Volatile
    private var userInfoEnabled = true
    /**
     * One flag drives SDK log previews, native log forwarding and system attachments such as
     * traces and the previous SDK log.
     */
    @Volatile
    private var buglyLogUploadEnabled = true
    /**
     * Delay applied to uploads, in milliseconds; zero sends at once, and scheduleUploadTask reads
     * it when a task is queued.
     */
    @Volatile
    private var appReportDelayMs = 0L
    /**
     * Manual overrides set through the public setters; null means fall back to config, package or
     * collector values, and resetRuntimeOverrides clears all five.
     */
    private var appChannelOverride: String? = null
    private var appPackageOverride: String? = null
    private var appVersionOverride: String? = null
    private var deviceIdOverride: String? = null
    private var deviceModelOverride: String? = null
    /**
     * Registered with the Application for activity lifecycle callbacks; its currentActivity is
     * what screenshots capture.
     */
    private var activityTracker: ActivityTracker? = null
    private var screenshotCapture: ScreenshotCapture? = null
    private var transport: HttpTransport? = null
    internal var deviceCollector: DeviceCollector? = null
    private var runtimeDiagnosticsCollector: RuntimeDiagnosticsCollector? = null
    internal var storage: CrashStorage? = null
    private var userInfoController: UserInfoController? = null
    /**
     * Time of the last low-level line sent to the native log; zero means none has been sent yet.
     */
    @Volatile
    private var lastNativeVerboseLogAtMs = 0L

    /**
     * Public entry point; the lambda fills a fresh BWCrashConfig, so every field not set there
     * keeps its default.
     */
    @Synchronized
    fun init(context: Context, config: BWCrashConfig.() -> Unit) {
        // A second call is ignored both when the SDK is running and when a config is parked
        // waiting for consent or for a remote fetch.
        if (isInitialized || pendingConfig != null) return
        
        // Base validation runs before RemoteConfigFetcher normalizes local values and full
        // validation after it, so a config failing either step throws out of init before any field
        // is stored.
        val sdkConfig = BWCrashConfig().apply(config)
        sdkConfig.validateBase()
        RemoteConfigFetcher.normalizeLocalConfig(sdkConfig)
        sdkConfig.validate()
        applicationContext = context.applicationContext

        // With remote config enabled, the activity tracker is registered even if the SDK then
        // waits for consent; the refresh thread or destroy releases it later.
        if (sdkConfig.autoFetchConfig) {
            ensureActivityTracker(context.applicationContext)
        }
        
        // Without consent, only a copy of the config is kept and nothing is built;
        // setConsentGranted resumes from that copy.
        if (sdkConfig.consentRequired && !sdkConfig.hasUserConsent) {
            pendingConfig = sdkConfig.copy()
            return
        }

        // With autoFetchConfig, the SDK starts on local values now, and the refresh thread later
        // applies remote values through applyRemoteConfigRuntimeLocked because isInitialized is
        // true by then.
        initializeResolvedConfig(context.applicationContext, sdkConfig)
        if (sdkConfig.autoFetchConfig) {
            scheduleRemoteConfigRefresh(sdkConfig.copy(), context.applicationContext)
        }
    }

    /**
     * Granting consent with remote config enabled does not start the SDK here: the copy is parked
     * again with consent set, and the fetch thread starts it whatever the fetch returns, unless
     * the result is DISABLED. Without remote config it starts at once. Denial tears down through
     * optOut, and a grant with nothing parked does nothing.
     */
    @Synchronized
    fun setConsentGranted(granted: Boolean) {
        // The consent flag is written to the parked config before branching, so a denial also
        // leaves it marked as refused.
        pendingConfig?.hasUserConsent = granted
        if (!granted) {
            optOut()
            return
        }
        val context = applicationContext ?: return
        val pending = pendingConfig ?: return
        val resolved = pending.copy().apply { hasUserConsent = true }
        pendingConfig = null
        if (resolved.autoFetchConfig) {
            pendingConfig = resolved.copy()
            scheduleRemoteConfigRefresh(resolved.copy(), context)
        } else {
            initializeResolvedConfig(context, resolved)
        }
    }

    /**
     * Captures the running or parked config before destroy clears both, then restores the context
     * so purgeLocalData can reach storage. The config is parked again with consent false, which
     * keeps init blocked until setConsentGranted(true).
     */
    @Synchronized
    fun optOut() {
        val context = applicationContext
        val resolvedConfig = configManager?.rawConfig?.copy() ?: pendingConfig?.copy()
        destroy()
        applicationContext = context
        val consentBlockedConfig = resolvedConfig?.apply { hasUserConsent = false }
        pendingConfig = consentBlockedConfig
        purgeLocalData()
    }

    /**
     * When components are live their own instances are cleared; after destroy or opt-out,
     * temporary instances are built from the context instead. Returns without doing anything when
     * no context is known, which is the case after destroy.
     */
    @Synchronized
    fun purgeLocalData() {
        val context = applicationContext ?: return
        storage?.clearEvents() ?: CrashStorage(context).clearEvents()
        storage?.clearDedupeRecords() ?: CrashStorage(context).clearDedupeRecords()
        storage?.clearLogSnapshots() ?: CrashStorage(context).clearLogSnapshots()
        deviceCollector?.clearDeviceId() ?: DeviceCollector(context).clearDeviceId()
        sessionManager?.clear() ?: SessionManager(context).clear()
        crashLogBuffer?.clear()
        NativeMetadataBridge.clear()
        CrashRuntimeHooks.clear()
        breadcrumbs.clear()
        crashAttachments.clear()
        user = null
        customData.clear()
        userSceneTag = null
        resetRuntimeOverrides()
    }

    /**
     * Builds the component graph in dependency order: secret, config, session, device, storage,
     * protection, queue, upload pipeline, log buffer, crash handler, native, ANR and user-info
     * hooks. Only then does it flip the report flags and mark the SDK initialized.
     */
    private fun initializeResolvedConfig(context: Context, config: BWCrashConfig) {
        if (isInitialized) return
        
        initTimestampMs = System.currentTimeMillis()
        
        // The same optional secret is given to the session manager, device collector and storage,
        // so all three use the same local protection setting.
        val resolvedStorageSecret = buildLocalStorageSecret(config)
        configManager = ConfigManager(config)
        sessionManager = SessionManager(
            context,
            persistSession = true,
            sessionIntervalMs = config.sessionIntervalMs,
            encryptionSecret = resolvedStorageSecret
        )
        deviceCollector = DeviceCollector(
            context,
            !PrivacySanitizer.isPrivacy(config),
            true,
            resolvedStorageSecret
        )
        runtimeDiagnosticsCollector = RuntimeDiagnosticsCollector(context.applicationContext)
        val crashStorage = CrashStorage(context, true, resolvedStorageSecret)
        storage = crashStorage
        // Snapshot rotation happens before crashLogBuffer exists, and the buffer writes through
        // SnapshotSaver, so rotation cannot run over new log output.
        crashStorage.rotateLogSnapshots()
        buglyLogUploadEnabled = config.buglyLogUploadEnabled
        userInfoEnabled = config.enableUserInfo

        // The runtime state starts in the foreground; resolveAppState trusts this flag over system
        // queries while the state exists.
        val state = RuntimeState(config).also { it.isForeground = true }
        runtimeState = state
        
        protectionManager = ProtectionManager(
            storage = crashStorage,
            dedupeInterval = config.dedupeInterval,
            maxEventsPerMinute = config.maxEventsPerMinute,
            maxEventsPerDay = config.maxEventsPerDay
        )
        
        // Reports left from an earlier run are rewritten with the current config before
        // buildUploadPipeline creates a sender, so none can upload in their old form.
        eventQueue = EventQueue(crashStorage, maxSize = config.maxQueueSize)
        sanitizePendingQueue(config)
        
        // Needs eventQueue set above, because buildUploadPipeline dereferences it with !!.
        buildUploadPipeline(context, config)

        crashLogBuffer = CrashLogBuffer(onSnapshotChanged = SnapshotSaver)
        crashContextEnricher = CrashContextEnricher(
            configProvider = RawConfigProvider,
            logPreviewProvider = LogPreviewProvider
        )

        // The handler is always built, so startCrashReport or remote config can install it later,
        // but it is installed now only when enableJavaCrash is set.
        crashHandler = CrashHandler(
            context = context.applicationContext,
            configManager = configManager!!,
            sessionManager = sessionManager!!,
            deviceCollector = deviceCollector!!,
            storage = crashStorage,
            breadcrumbProvider = BreadcrumbsProvider,
            userProvider = UserInfoProvider,
            customDataProvider = CustomDataProvider,
            screenshotProvider = ScreenshotProvider,
            anrInProgressProvider = AnrInProgressCheck,
            reportEnricher = ReportEnricher
        ).also {
            if (config.enableJavaCrash) {
                it.install()
            }
        }

        // The sender exists here because buildUploadPipeline just created it; the upload flag and
        // delay may have been set by the public setters before init.
        batchSender!!.start()
        batchSender!!.setUploadEnabled(uploadProcessEnabled)
        batchSender!!.setUploadDelay(appReportDelayMs)
        NativeModuleBridge.initialize(context.applicationContext, config, uploadProcessEnabled)
        NativeModuleBridge.setUploadProcessEnabled(uploadProcessEnabled)
        syncNativeMetadata()
        updateNativeReportEnricher()
        startNativeHistoricalCollector(config)
        startAnrCollection(config)
        userInfoController = UserInfoController(
            context.applicationContext,
            sessionManager!!,
            runtimeState!!,
            ForegroundSync,
            ActiveEventTrigger,
            NativeMetadataAndActiveEvent
        ).also { it.install() }
        syncScreenshotCapture(config)

        // Report flags are flipped only after every component exists, so report calls made during
        // setup return early instead of hitting null fields.
        crashReportEnabled = true
        nativeReportEnabled = config.enableNativeCrash
        isInitialized = true

        // The daily active event goes through the upload-delay gate, and pending crashes from
        // storage are queued last.
        scheduleUploadTask(DelayedActiveEventTrigger)
        
        uploadPendingCrashes()
    }

    /**
     * Also called by applyRemoteConfigRuntimeLocked when upload protection changes; the new sender
     * reuses the existing eventQueue, so queued reports carry over.
     */
    private fun buildUploadPipeline(context: Context, config: BWCrashConfig) {
        transport = HttpTransport(
            endpoint = config.endpoint,
            backupEndpoint = config.backupEndpoint,
            appId = config.appId,
            appKey = config.appKey,
            maxRetries = config.maxRetries,
            maxReportPayloadBytes = config.maxReportPayloadBytes,
            uploadProtection = config.uploadProtection,
            transportProtocol = config.transportProtocol,
            transportKeyId = config.transportKeyId,
            transportSecret = config.transportSecret,
            sdkVersion = SDK_VERSION,
            proxy = config.httpProxy
        )
        
        batchSender = BatchSender(
            context.applicationContext,
            eventQueue!!,
            transport!!,
            batchInterval = config.batchInterval,
            onEventsSettled = PendingReportCompleter
        )
    }

    /**
     * Refreshes from the live config; does nothing before init or when autoFetchConfig is off.
     */
    private fun scheduleRemoteConfigRefresh() {
        val current = configManager?.rawConfig ?: return
        if (!current.autoFetchConfig) return
        val configToFetch = current.copy()
        scheduleRemoteConfigRefresh(configToFetch, applicationContext)
    }

    private fun scheduleRemoteConfigRefresh(configToFetch: BWCrashConfig, context: Context?) {
        Thread({
            val result = RemoteConfigFetcher.fetchAndApplyRemoteConfig(configToFetch)
            synchronized(this) {
                when (result) {
                    RemoteConfigFetcher.ApplyResult.APPLIED -> {
                        // Only a config that waits for consent starts the SDK here; one destroyed or opted out meanwhile stays off.
                        val awaitingInit = pendingConfig?.hasUserConsent == true
                        // Clearing the parked config here stops a later init or setConsentGranted
                        // from starting the SDK a second time.
                        if (awaitingInit) pendingConfig = null
                        if (isInitialized) {
                            applyRemoteConfigRuntimeLocked(configToFetch)
                        } else if (awaitingInit) {
                            context?.let { ctx ->
                                runCatching { configToFetch.validate() }
                                    .onSuccess { initializeResolvedConfig(ctx.applicationContext, configToFetch) }
                                    .onFailure { error ->
                                        Log.w(TAG, "Ignoring invalid remote SDK config", error)
                                    }
                            }
                        }
                    }
                    // A remote disable discards any parked config, so neither consent nor a later
                    // fetch can start the SDK from it.
                    RemoteConfigFetcher.ApplyResult.DISABLED -> {
                        pendingConfig = null
                        if (isInitialized) {
                            disableByRemoteConfigLocked()
                        } else {
                            stopScreenshotCapture()
                        }
                    }
                    else -> {
                        // A config waiting for consent starts with its local values when the fetch brings none.
                        if (!isInitialized && pendingConfig?.hasUserConsent == true) {
                            pendingConfig = null
                            context?.let { initializeResolvedConfig(it.applicationContext, configToFetch) }
                        } else if (!isInitialized && result == RemoteConfigFetcher.ApplyResult.UNCHANGED) {
                            stopScreenshotCapture()
                        }
                    }
                }
            }
        }, "BWCrash-RemoteConfig").apply {
            isDaemon = true
        }.start()
    }

    /**
     * Must run while holding the monitor. The onFailure lambda is inline, so its return leaves
     * this method and an invalid remote config changes nothing. The values are copied into the
     * live config object, so every reader of rawConfig sees them.
     */
    private fun applyRemoteConfigRuntimeLocked(remoteConfig: BWCrashConfig) {
        if (!isInitialized) return
        runCatching { remoteConfig.validate() }
            .onFailure { error ->
                Log.w(TAG, "Ignoring invalid remote SDK config", error)
                return
            }
        val current = configManager?.rawConfig ?: return

        // Compared before applyRemoteConfigValues, because after the copy the two configs would
        // always be equal.
        val uploadProtectionChanged = current.uploadProtection != remoteConfig.uploadProtection ||
            current.transportProtocol != remoteConfig.transportProtocol ||
            current.transportKeyId != remoteConfig.transportKeyId ||
            current.transportSecret != remoteConfig.transportSecret
        applyRemoteConfigValues(current, remoteConfig)
        // The sender is stopped before the transport shuts down, and the upload flag and delay are
        // restored on the new sender because it starts with its own defaults.
        if (uploadProtectionChanged) {
            // The transport seals bodies the way it was built: build the upload path again.
            batchSender?.stop()
            transport?.shutdown()
            applicationContext?.let { buildUploadPipeline(it, current) }
            batchSender?.start()
            batchSender?.setUploadEnabled(uploadProcessEnabled)
            batchSender?.setUploadDelay(appReportDelayMs)
        }
        // The endpoints of the live config are pushed to the transport and the native module on
        // every apply.
        transport?.setEndpoint(current.endpoint)
        transport?.setBackupEndpoint(current.backupEndpoint)
        NativeModuleBridge.setEndpoint(current.endpoint)
        NativeModuleBridge.setUploadProcessEnabled(uploadProcessEnabled)

        // Each feature follows its remote flag only while crashReportEnabled is true, so after
        // closeCrashReport or a remote disable all of them stay off.
        if (current.enableJavaCrash && crashReportEnabled) {
            crashHandler?.install()
        } else {
            crashHandler?.uninstall()
        }

        if (current.enableANRDetection && crashReportEnabled) {
            startAnrCollection(current)
        } else {
            anrCollector?.stop()
        }

        if (current.enableNativeCrash && crashReportEnabled) {
            val context = applicationContext
            // The native module is initialized only on the change from disabled to enabled; when
            // it is already on, only the reporting flag and metadata are refreshed.
            if (!nativeReportEnabled && context != null) {
                NativeModuleBridge.initialize(context, current, uploadProcessEnabled)
            }
            nativeReportEnabled = true
            NativeModuleBridge.setReportingEnabled(true)
            startNativeHistoricalCollector(current)
            syncNativeMetadata()
        } else {
            closeNativeReport()
        }

        setEnableUserInfo(current.enableUserInfo)
        setBuglyLogUpload(current.buglyLogUploadEnabled)
        runtimeState?.uploadSpotCrash = current.uploadSpotCrash
        syncScreenshotCapture(current)
    }

    /**
     * Unlike closeCrashReport, this also stops uploads; the queue and storage stay intact until
     * startCrashReport and setUploadProcess(true) turn reporting and sending back on.
     */
    private fun disableByRemoteConfigLocked() {
        if (!isInitialized) return
        crashReportEnabled = false
        crashHandler?.uninstall()
        anrCollector?.stop()
        stopScreenshotCapture()
        closeNativeReport()
        uploadProcessEnabled = false
        batchSender?.setUploadEnabled(false)
        NativeModuleBridge.setUploadProcessEnabled(false)
    }

    /**
     * Only these fields take remote values; identity, endpoint, timeouts, queue and rate limits
     * keep their local settings. screenshotUserIds is copied into a new set rather than shared
     * with the source config.
     */
    private fun applyRemoteConfigValues(target: BWCrashConfig, source: BWCrashConfig) {
        target.privacyMode = source.privacyMode
        target.dataPolicy = source.dataPolicy
        target.region = source.region
        target.uploadProtection = source.uploadProtection
        target.transportProtocol = source.transportProtocol
        target.consentRequired = source.consentRequired
        target.localStorageProtectionRequired = source.localStorageProtectionRequired
        target.transportKeyId = source.transportKeyId
        target.transportSecret = source.transportSecret
        target.enableJavaCrash = source.enableJavaCrash
        target.enableNativeCrash = source.enableNativeCrash
        target.enableANRDetection = source.enableANRDetection
        target.enableManualCrash = source.enableManualCrash
        target.enableScriptCrash = source.enableScriptCrash
        target.enableUserInfo = source.enableUserInfo
        target.enableActivityManagerAnrVerification = source.enableActivityManagerAnrVerification
        target.enableForegroundAnrVerificationDelay = source.enableForegroundAnrVerificationDelay
        target.backupEndpoint = source.backupEndpoint
        target.screenshotEnabled = source.screenshotEnabled
        target.screenshotUserIds = source.screenshotUserIds.toSet()
        target.minidumpUploadEnabled = source.minidumpUploadEnabled
        target.buglyLogUploadEnabled = source.buglyLogUploadEnabled
        target.sdkDeprecated = source.sdkDeprecated
        target.sdkVersionPolicyAction = source.sdkVersionPolicyAction
        target.sdkVersionPolicyMessage = source.sdkVersionPolicyMessage
    }

    /**
     * Throws IllegalStateException before init instead of dropping the report. When the config is
     * absent, enableManualCrash counts as allowed. Diagnostics are taken on the calling thread
     * before any screenshot thread starts.
     */
    fun reportException(exception: Throwable, extra: Map<String, Any>? = null) {
        ensureInitialized()
        if (!crashReportEnabled) return
        if (configManager?.rawConfig?.enableManualCrash == false) return
        val handler = crashHandler ?: return
        val runtimeMetrics = collectRuntimeDiagnostics()
        
        reportWithOptionalScreenshot(ExceptionReportBuilder(handler, exception, extra, runtimeMetrics))
    }

    fun reportJSError(type: String, message: String, stack: String, extra: Map<String, Any>? = null) {
        ensureInitialized()
        if (!crashReportEnabled) return
        if (configManager?.rawConfig?.enableScriptCrash == false) return
        // Metadata detected from the message and stack is merged into the caller's extra map
        // before the builder sees it.
        val enrichedMetadata = RuntimeMetadataDetector.enrich(extra, message, stack)
        val handler = crashHandler ?: return
        val runtimeMetrics = collectRuntimeDiagnostics()

        reportWithOptionalScreenshot(JsErrorReportBuilder(handler, type, message, stack, enrichedMetadata, runtimeMetrics))
    }

    /**
     * Same as reportJSError with the type moved last and defaulting to "error".
     */
    fun reportScriptError(
        message: String,
        stack: String,
        extra: Map<String, Any>? = null,
        type: String = "error"
    ) {
        reportJSError(type, message, stack, extra)
    }

    /**
     * The fingerprint uses only the message with an empty stack, so repeated messages share one
     * fingerprint and the protection manager can treat them as duplicates. ERROR and FATAL may
     * wait for a screenshot; other levels are queued on the calling thread without one.
     */
    fun reportMessage(message: String, level: LogLevel = LogLevel.ERROR) {
        ensureInitialized()
        if (!crashReportEnabled) return
        if (configManager?.rawConfig?.enableManualCrash == false) return

        val stackForMessage = ""
        val fingerprint = FingerprintGenerator.generateFingerprint(CrashType.MESSAGE, message, stackForMessage)
        val runtimeMetrics = collectRuntimeDiagnostics()
        val reportBuilder = DiagnosticsReportBuilder(MessageReportBuilder(level, message, fingerprint), runtimeMetrics)
        if (level == LogLevel.ERROR || level == LogLevel.FATAL) {
            reportWithOptionalScreenshot(reportBuilder)
        } else {
            enqueueReport(reportBuilder(null))
        }
    }

    /**
     * Adds a redacted SDK log preview only for ERROR and FATAL, and flattens a screenshot into
     * five separate metadata keys.
     */
    internal fun buildMessageMetadata(level: LogLevel, screenshot: ScreenshotResult?): Map<String, JsonElement> {
            val metadata = linkedMapOf<String, JsonElement>("level" to JsonPrimitive(level.name))
            if (level == LogLevel.ERROR || level == LogLevel.FATAL) {
                buildLogPreview()?.let {
                    metadata["logPreview"] = JsonPrimitive(PrivacySanitizer.redactText(it))
                }
            }
            screenshot?.let {
                metadata["screenshotBase64"] = JsonPrimitive(it.base64Data)
                metadata["screenshotSize"] = JsonPrimitive(it.originalSize)
                metadata["screenshotFormat"] = JsonPrimitive(it.format)
                metadata["screenshotWidth"] = JsonPrimitive(it.width)
                metadata["screenshotHeight"] = JsonPrimitive(it.height)
            }
            return metadata
    }

    /**
     * Always writes to logcat with the stack appended. The in-memory buffer, which exists only
     * after init, receives the message and throwable separately, while the native log gets the
     * rendered text subject to shouldAppendNativeLog.
     */
    fun log(level: LogLevel, tag: String, message: String, throwable: Throwable? = null) {
        val rendered = if (throwable == null) message else "$message\n${Log.getStackTraceString(throwable)}"
        Log.println(toAndroidPriority(level), tag, rendered)
        crashLogBuffer?.append(level, tag, message, throwable)
        if (shouldAppendNativeLog(level)) {
            NativeModuleBridge.appendLog(level.name, tag, rendered)
        }
    }

    /**
     * Example for DEBUG lines: one sent at 500 ms makes a line at 1200 ms fail because 700 is less
     * than 1000. A line at 1600 ms passes and becomes the new reference. Warnings and errors pass
     * without touching the timestamp.
     */
    private fun shouldAppendNativeLog(level: LogLevel): Boolean {
        if (!nativeReportEnabled || !buglyLogUploadEnabled) return false
        if (runtimeState?.nativeLogBufferEnabled == false) return false
        if (level == LogLevel.WARNING || level == LogLevel.ERROR || level == LogLevel.FATAL) return true
        val now = System.currentTimeMillis()
        if (lastNativeVerboseLogAtMs != 0L && now - lastNativeVerboseLogAtMs < NATIVE_VERBOSE_LOG_INTERVAL_MS) {
            return false
        }
        lastNativeVerboseLogAtMs = now
        return true
    }

    /**
     * Turns reporting back on after closeCrashReport. startAnrCollection still checks
     * enableANRDetection, and native reporting comes back only when enableNativeCrash is set.
     */
    @Synchronized
    fun startCrashReport() {
        if (!isInitialized) return
        val current = configManager?.rawConfig ?: return
        crashReportEnabled = true
        crashHandler?.install()
        startAnrCollection(current)
        startNativeHistoricalCollector(current)
        if (current.enableNativeCrash) {
            nativeReportEnabled = true
            NativeModuleBridge.setReportingEnabled(true)
            syncNativeMetadata()
        }
    }

    /**
     * Queued reports keep uploading, because the sender is left running. The exit-info collector
     * is dropped, so the next start builds a fresh one.
     */
    @Synchronized
    fun closeCrashReport() {
        if (!isInitialized) return
        crashReportEnabled = false
        crashHandler?.uninstall()
        anrCollector?.stop()
        nativeExitInfoCollector?.shutdown()
        nativeExitInfoCollector = null
        closeNativeReport()
    }

    /**
     * Turns native reporting off and drops the exit-info collector.
     */
    @Synchronized
    fun closeNativeReport() {
        if (!isInitialized) return
        nativeReportEnabled = false
        nativeExitInfoCollector?.shutdown()
        nativeExitInfoCollector = null
        NativeModuleBridge.setReportingEnabled(false)
    }

    /**
     * A blank version is refused with false, unlike the other override setters, where null or
     * blank clears the override.
     */
    @Synchronized
    fun setAppVersion(version: String): Boolean {
        val normalized = version.trim()
        if (normalized.isEmpty()) return false
        appVersionOverride = normalized
        syncNativeMetadata()
        return true
    }

    @Synchronized
    fun setAppChannel(channel: String?): Boolean {
        appChannelOverride = channel?.trim()?.takeIf { it.isNotEmpty() }
        syncNativeMetadata()
        return true
    }

    @Synchronized
    fun setAppPackage(packageName: String?): Boolean {
        appPackageOverride = packageName?.trim()?.takeIf { it.isNotEmpty() }
        syncNativeMetadata()
        return true
    }

    @Synchronized
    fun setDeviceId(deviceId: String?): Boolean {
        deviceIdOverride = deviceId?.trim()?.takeIf { it.isNotEmpty() }
        syncNativeMetadata()
        return true
    }

    @Synchronized
    fun setDeviceModel(model: String?): Boolean {
        deviceModelOverride = model?.trim()?.takeIf { it.isNotEmpty() }
        syncNativeMetadata()
        return true
    }

    /**
     * Unsupported URLs are refused. Before init, configManager and transport are null, so only the
     * native bridge receives the URL.
     */
    @Synchronized
    fun setServerUrl(url: String): Boolean {
        val normalized = url.trim()
        if (!BWCrashConfig.isSupportedEndpoint(normalized)) return false
        configManager?.rawConfig?.endpoint = normalized
        transport?.setEndpoint(normalized)
        NativeModuleBridge.setEndpoint(normalized)
        return true
    }

    /**
     * Zero and negative intervals are refused; a valid one is written to the config, the runtime
     * state and the live session manager.
     */
    @Synchronized
    fun setSessionIntervalMillis(intervalMs: Long): Boolean {
        if (intervalMs <= 0) return false
        configManager?.rawConfig?.sessionIntervalMs = intervalMs
        runtimeState?.sessionIntervalMs = intervalMs
        sessionManager?.updateSessionInterval(intervalMs)
        return true
    }

    /**
     * Example: 5000 makes the sender hold uploads and schedules a flush 5000 ms later, because
     * scheduleUploadTask reads the field just written. 0 flushes at once when uploads are allowed.
     */
    @Synchronized
    fun setAppReportDelay(delayMs: Long): Boolean {
        if (delayMs < 0L) return false
        appReportDelayMs = delayMs
        batchSender?.setUploadDelay(delayMs)
        if (delayMs > 0L) {
            scheduleUploadTask(FlushQueuedBatchesDelayed)
        } else if (uploadProcessEnabled) {
            batchSender?.executeAsync(FlushQueuedBatches)
        }
        return true
    }

    /**
     * May be called before init; initializeResolvedConfig pushes the stored flag to the sender and
     * the native bridge.
     */
    @Synchronized
    fun setUploadProcess(enabled: Boolean) {
        uploadProcessEnabled = enabled
        batchSender?.setUploadEnabled(enabled)
        NativeModuleBridge.setUploadProcessEnabled(enabled)
    }

    /**
     * When off, resolveUser returns null and applyRuntimeOverrides removes the user even from
     * reports that carried one.
     */
    @Synchronized
    fun setEnableUserInfo(enabled: Boolean) {
        userInfoEnabled = enabled
        configManager?.rawConfig?.enableUserInfo = enabled
        runtimeState?.userInfoEnabled = enabled
        syncNativeMetadata()
    }

    /**
     * The upload and buffer flags are set together in both the runtime state and the config, so
     * they never differ after this call.
     */
    @Synchronized
    fun setBuglyLogUpload(enabled: Boolean) {
        buglyLogUploadEnabled = enabled
        runtimeState?.nativeLogUploadEnabled = enabled
        configManager?.rawConfig?.enableNativeLogUpload = enabled
        runtimeState?.nativeLogBufferEnabled = enabled
        configManager?.rawConfig?.enableNativeLogBuffer = enabled
        NativeModuleBridge.setLogUploadEnabled(enabled)
    }

    /**
     * Matches LogLevel names without regard to case or surrounding spaces: " error " becomes
     * ERROR, while "warn" fails because the name is WARNING. A blank tag is also refused.
     */
    @Synchronized
    fun appendLog(level: String, tag: String, message: String): Boolean {
        val logLevel = runCatching { LogLevel.valueOf(level.trim().uppercase(Locale.ROOT)) }.getOrNull() ?: return false
        if (tag.isBlank()) return false
        log(logLevel, tag, message)
        return true
    }

    @Synchronized
    fun setUploadSpotCrash(enabled: Boolean) {
        configManager?.rawConfig?.uploadSpotCrash = enabled
        runtimeState?.uploadSpotCrash = enabled
    }

    @Synchronized
    fun setRecordUserInfoOnceADay(enabled: Boolean) {
        configManager?.rawConfig?.recordUserInfoOnceADay = enabled
        runtimeState?.recordUserInfoOnceADay = enabled
    }

    /**
     * Stores only the class name; null or blank clears it.
     */
    @Synchronized
    fun setUserInfoActivity(activityClass: Class<*>?): Boolean {
        val className = activityClass?.name?.trim()?.takeIf { it.isNotEmpty() }
        configManager?.rawConfig?.userInfoActivityClassName = className
        runtimeState?.userInfoActivityClassName = className
        return true
    }

    /**
     * Returns false before init; when there is no controller, the active event is sent directly on
     * the calling thread.
     */
    @Synchronized
    fun uploadUserInfo(): Boolean {
        if (!isInitialized) return false
        userInfoController?.uploadNow() ?: reportActiveEvent()
        return true
    }

    /**
     * A blank filter clears the contains-filter; shouldDropCrashByFilter applies it to each
     * report's stack.
     */
    @Synchronized
    fun setCrashFilter(filter: String?): Boolean {
        configManager?.rawConfig?.crashStackContainsFilter = filter?.trim()?.takeIf { it.isNotEmpty() }
        return true
    }

    /**
     * The pattern is compiled once to check it; an invalid pattern returns false and keeps the
     * previous filter.
     */
    @Synchronized
    fun setCrashRegularFilter(pattern: String?): Boolean {
        val normalized = pattern?.trim()?.takeIf { it.isNotEmpty() }
        if (normalized != null && runCatching { Regex(normalized) }.isFailure) return false
        configManager?.rawConfig?.crashStackRegexFilter = normalized
        return true
    }

    /**
     * Returns false before init; allThreadStackEnabled follows the Java crash flag, not the ANR
     * one.
     */
    @Synchronized
    fun setAllThreadStackEnable(enableJavaCrash: Boolean, enableAnr: Boolean): Boolean {
        configManager?.rawConfig?.apply {
            javaAllThreadStackEnabled = enableJavaCrash
            anrAllThreadStackEnabled = enableAnr
            allThreadStackEnabled = enableJavaCrash
        } ?: return false
        return true
    }

    /**
     * A blank or null host clears the proxy whatever the port; otherwise the port must be 1 to
     * 65535, so ("proxy", 0) returns false and leaves the old proxy.
     */
    @Synchronized
    fun setHttpProxy(host: String?, port: Int): Boolean {
        val normalizedHost = host?.trim().orEmpty()
        if (normalizedHost.isEmpty()) {
            configManager?.rawConfig?.httpProxy = null
            runtimeState?.httpProxy = null
            transport?.setProxy(null)
            return true
        }
        if (port !in 1..65535) return false
        val proxy = HttpProxyConfig(normalizedHost, port)
        configManager?.rawConfig?.httpProxy = proxy
        runtimeState?.httpProxy = proxy
        transport?.setProxy(proxy)
        return true
    }

    @Synchronized
    fun setIsDevelopmentDevice(enabled: Boolean): Boolean {
        configManager?.rawConfig?.isDevelopmentDevice = enabled
        runtimeState?.developmentDevice = enabled
        return true
    }

    /**
     * Turning privacy collection off also turns device ID collection off, but turning it on leaves
     * device ID collection as it was.
     */
    @Synchronized
    fun setCollectPrivacyInfo(enabled: Boolean): Boolean {
        configManager?.rawConfig?.collectPrivacyInfo = enabled
        runtimeState?.collectPrivacyInfo = enabled
        if (!enabled) {
            enableObtainId(false)
        }
        return true
    }

    @Synchronized
    fun enableObtainId(enabled: Boolean): Boolean {
        configManager?.rawConfig?.obtainDeviceId = enabled
        runtimeState?.obtainDeviceId = enabled
        return true
    }

    /**
     * A blank path clears the directory, and the runtime state copies whatever the config now
     * holds.
     */
    @Synchronized
    fun setDumpFilePath(path: String?): Boolean {
        configManager?.rawConfig?.nativeDumpDirectory = path?.trim()?.takeIf { it.isNotEmpty() }
        runtimeState?.nativeDumpDirectory = configManager?.rawConfig?.nativeDumpDirectory
        return true
    }

    /**
     * Also swaps the hook through updateNativeReportEnricher, so the next native report reflects
     * the new choice.
     */
    @Synchronized
    fun setHandleNativeCrashInJava(enabled: Boolean): Boolean {
        configManager?.rawConfig?.handleNativeCrashInJava = enabled
        runtimeState?.handleNativeCrashInJava = enabled
        updateNativeReportEnricher()
        return true
    }

    /**
     * Uses the same key rules as user data, but without the privacy key drop or value redaction;
     * the value is cut to 200 characters. Returns false before init.
     */
    @Synchronized
    fun setSdkExtraData(key: String, value: String): Boolean {
        val normalizedKey = key.trim()
        if (normalizedKey.isEmpty() || normalizedKey.length > MAX_USER_DATA_KEY_LENGTH) return false
        if (!USER_DATA_KEY_PATTERN.matches(normalizedKey)) return false
        val state = runtimeState ?: return false
        state.putSdkExtraData(normalizedKey, value.take(MAX_USER_DATA_VALUE_LENGTH))
        return true
    }

    @Synchronized
    fun getSdkExtraData(): Map<String, String> = runtimeState?.snapshotSdkExtraData().orEmpty()

    fun isLastSessionCrash(): Boolean {
        if (!isInitialized) return false
        return sessionManager?.wasLastSessionCrash() == true
    }

    /**
     * Returns at once; the main thread blocks only when its looper runs the posted sleep. Example:
     * with a 5000 ms ANR timeout, max(15000, 10000) gives a 15000 ms sleep, and a 10000 ms timeout
     * gives 20000.
     */
    fun testANRCrash(durationMs: Long = DEFAULT_TEST_ANR_DURATION_MS): Boolean {
        if (!isInitialized || !crashReportEnabled) return false
        val sleepMs = maxOf(durationMs, (configManager?.anrTimeout ?: durationMs) * 2)
        Handler(Looper.getMainLooper()).post {
            SystemClock.sleep(sleepMs)
        }
        return true
    }

    /**
     * A blank id is ignored silently; the name and email are stored as given, and the whole user
     * replaces any previous one.
     */
    @Synchronized
    fun setUser(userId: String, userName: String? = null, email: String? = null) {
        val normalizedUserId = userId.trim().take(MAX_USER_ID_LENGTH)
        if (normalizedUserId.isEmpty()) return
        user = UserInfo(
            id = normalizedUserId,
            name = userName,
            email = email
        )
        syncNativeMetadata()
    }

    /**
     * Replaces the whole user, so a name or email set earlier is lost.
     */
    @Synchronized
    fun setUserId(userId: String) {
        setUser(userId)
    }

    @Synchronized
    fun getUserId(): String? = user?.id

    @Synchronized
    fun setUserSceneTag(tagId: Int): Boolean {
        if (tagId <= 0) return false
        userSceneTag = tagId
        syncNativeMetadata()
        return true
    }

    /**
     * Returns -1 when no tag is set; setUserSceneTag accepts only positive values.
     */
    @Synchronized
    fun getUserSceneTag(): Int = userSceneTag ?: -1

    @Synchronized
    fun clearUser() {
        user = null
        syncNativeMetadata()
    }

    @Synchronized
    fun setCustomData(key: String, value: String) {
        putUserData(key, value)
    }

    @Synchronized
    fun setUserValue(key: String, value: String): Boolean = putUserData(key, value)

    @Synchronized
    fun removeUserValue(key: String): String? = removeUserData(key)

    @Synchronized
    fun clearUserValues() = clearUserData()

    @Synchronized
    fun clearCustomData() = clearUserData()

    /**
     * Checks run in order: empty, too long, bad characters, privacy-dropped key, then capacity.
     * Capacity applies only to new keys: with 50 keys stored, a new key returns false while an
     * existing key is replaced. The value is redacted before truncation, so the 200-character
     * limit counts the redacted text.
     */
    @Synchronized
    fun putUserData(key: String, value: String): Boolean {
        val normalizedKey = key.trim()
        if (normalizedKey.isEmpty()) return false
        if (normalizedKey.length > MAX_USER_DATA_KEY_LENGTH) return false
        if (!USER_DATA_KEY_PATTERN.matches(normalizedKey)) return false
        if (PrivacySanitizer.shouldDropKey(normalizedKey)) return false
        if (!customData.containsKey(normalizedKey) && customData.size >= MAX_USER_DATA_ENTRIES) return false
        customData[normalizedKey] = PrivacySanitizer.redactText(value).take(MAX_USER_DATA_VALUE_LENGTH)
        syncNativeMetadata()
        return true
    }

    @Synchronized
    fun getUserData(key: String): String? = customData[key.trim()]

    /**
     * Native metadata is re-synced only when a value was actually removed.
     */
    @Synchronized
    fun removeUserData(key: String): String? = customData.remove(key.trim())?.also {
        syncNativeMetadata()
    }

    @Synchronized
    fun clearUserData() {
        customData.clear()
        syncNativeMetadata()
    }

    /**
     * Returns copies, so callers cannot change the live map.
     */
    @Synchronized
    fun getAllUserData(): Map<String, String> = LinkedHashMap(customData)

    @Synchronized
    fun getUserDataKeys(): Set<String> = LinkedHashSet(customData.keys)

    @Synchronized
    fun getUserDataSize(): Int = customData.size

    /**
     * The key is trimmed and the value passed unchanged; the result comes from the native bridge.
     */
    @Synchronized
    fun putNativeKeyValue(key: String, value: String): Boolean {
        return NativeModuleBridge.putNativeKeyValue(key.trim(), value)
    }

    @Synchronized
    fun getNativeKeyValueList(): List<String> = NativeModuleBridge.getNativeKeyValueList()

    @Synchronized
    fun removeNativeKeyValue(key: String): Boolean = NativeModuleBridge.removeNativeKeyValue(key.trim())

    /**
     * These native signal helpers are not synchronized and only forward to the bridge.
     */
    fun dumpAnrNativeStack(): Boolean = NativeModuleBridge.dumpAnrNativeStack()

    fun resendSigquit(): Boolean = NativeModuleBridge.resendSigquit()

    fun unBlockSigquit(): Boolean = NativeModuleBridge.unBlockSigquit()

    /**
     * String, number and boolean values keep their JSON type; anything else becomes its toString
     * text.
     */
    @Synchronized
    fun addBreadcrumb(category: String, message: String, data: Map<String, Any>? = null) {
        val breadcrumb = Breadcrumb(
            category = category,
            message = message,
            data = data?.mapValues { (_, value) ->
                when (value) {
                    is String -> JsonPrimitive(value)
                    is Number -> JsonPrimitive(value)
                    is Boolean -> JsonPrimitive(value)
                    else -> JsonPrimitive(value.toString())
                }
            },
            timestamp = System.currentTimeMillis()
        )
        // A loop rather than a single removal, so the list never exceeds ten entries.
        while (breadcrumbs.size >= MAX_BREADCRUMBS) {
            breadcrumbs.removeAt(0)
        }
        breadcrumbs.add(breadcrumb)
    }

    @Synchronized
    fun leaveBreadcrumb(message: String) {
        addBreadcrumb("manual", message)
    }

    @Synchronized
    fun addTextAttachment(name: String, text: String): Boolean {
        // The text is encoded as UTF-8, so the 512 KiB limit counts bytes, not characters.
        val contentBytes = text.toByteArray(Charsets.UTF_8)
        return addBinaryAttachment(
            name = name,
            data = contentBytes,
            mimeType = "text/plain"
        )
    }

    /**
     * Example name: "crash log?.txt" becomes "crash_log_.txt". The total-size check counts every
     * attachment currently held, including one that the count limit is about to evict. A seventh
     * attachment evicts the oldest, and the bytes are copied so later changes by the caller do not
     * reach the stored data.
     */
    @Synchronized
    fun addBinaryAttachment(
        name: String,
        data: ByteArray,
        mimeType: String = "application/octet-stream"
    ): Boolean {
        val normalizedName = sanitizeAttachmentName(name)
        val totalSize = crashAttachments.sumOf { it.data.size }
        if (
            normalizedName.isBlank() ||
            data.isEmpty() ||
            data.size > MAX_CRASH_ATTACHMENT_BYTES ||
            totalSize + data.size > MAX_CRASH_ATTACHMENT_TOTAL_BYTES
        ) {
            return false
        }
        while (crashAttachments.size >= MAX_CRASH_ATTACHMENTS) {
            crashAttachments.removeAt(0)
        }
        crashAttachments.add(
            CrashAttachment(
                name = normalizedName,
                mimeType = mimeType.trim().ifEmpty { "application/octet-stream" },
                data = data.copyOf()
            )
        )
        return true
    }

    @Synchronized
    fun clearCrashAttachments() {
        crashAttachments.clear()
    }

    @Synchronized
    fun clearBreadcrumbs() {
        breadcrumbs.clear()
    }
    
    /**
     * Throws before init and returns without sending when uploads are disabled.
     */
    suspend fun flush() {
        ensureInitialized()
        if (!uploadProcessEnabled) return
        batchSender!!.flush()
    }
    
    /**
     * Components are stopped only when running, but every reference is cleared in any case, which
     * also drops a parked config. stopScreenshotCapture comes before applicationContext is cleared
     * because it needs the Application to unregister the tracker, and isInitialized drops last.
     */
    @Synchronized
    fun destroy() {
        if (isInitialized) {
            anrCollector?.stop()
            nativeExitInfoCollector?.shutdown()
            batchSender?.stop()
            crashHandler?.uninstall()
            transport?.shutdown()
            userInfoController?.uninstall()
            NativeModuleBridge.destroy()
        }
        
        anrCollector = null
        nativeExitInfoCollector = null
        batchSender = null
        crashHandler = null
        transport = null
        eventQueue = null
        protectionManager = null
        storage = null
        deviceCollector = null
        sessionManager = null
        configManager = null
        stopScreenshotCapture()
        applicationContext = null
        pendingConfig = null
        crashContextEnricher = null
        crashLogBuffer = null
        runtimeState = null
        userInfoController = null
        runtimeDiagnosticsCollector = null
        CrashRuntimeHooks.clear()
        crashReportEnabled = false
        nativeReportEnabled = false
        breadcrumbs.clear()
        crashAttachments.clear()
        user = null
        customData.clear()
        userSceneTag = null
        resetRuntimeOverrides()
        
        isInitialized = false
    }
    
    fun isInitialized(): Boolean = isInitialized
    
    @Synchronized
    internal fun getBreadcrumbs(): List<Breadcrumb> = breadcrumbs.toList()
    
    /**
     * check throws IllegalStateException with this message.
     */
    private fun ensureInitialized() {
        check(isInitialized) { "BWCrash is not initialized. Call BWCrash.init() first." }
    }

    /**
     * Example: " UnhandledRejection " maps to UNHANDLEDREJECTION; null or any unknown type maps to
     * ERROR.
     */
    internal fun mapJSErrorType(type: String?): CrashType {
        return when (type?.trim()?.lowercase(Locale.ROOT)) {
            "unhandledrejection" -> CrashType.UNHANDLEDREJECTION
            "oom" -> CrashType.OOM
            "console.error" -> CrashType.CONSOLE_ERROR
            else -> CrashType.ERROR
        }
    }

    /**
     * The stack filter sees the raw stack before overrides are applied. Sanitizing happens before
     * acquirePending, so dedupe and rate checks see the final fingerprint and device id. Refused
     * reports are dropped silently, and accepted ones are queued on the sender's executor.
     */
    private fun enqueueReport(report: CrashReport) {
        if (!crashReportEnabled) return
        if (shouldDropCrashByFilter(report.stack)) return
        val reportToEnqueue = applyRuntimeOverrides(report)
        val sanitized = PrivacySanitizer.sanitizeReport(reportToEnqueue, configManager!!.rawConfig)
        val checkResult = protectionManager!!.acquirePending(sanitized)
        if (!checkResult.allowed) return
        batchSender?.executeAsync(ReportEnqueuer(sanitized))
    }

    /**
     * Returns true when the report is queued, dropped by the stack filter, or refused as a
     * duplicate, and false otherwise. User, breadcrumbs and custom data are left out, and the
     * previous session id is used, so none of the current session's context is attached to it.
     */
    internal fun enqueueHistoricalExitInfoReport(config: BWCrashConfig, report: CrashReport): Boolean {
        if (!isInitialized || !crashReportEnabled) return false
        if (report.type == CrashType.NATIVE && !nativeReportEnabled) return false
        if (shouldDropCrashByFilter(report.stack)) return true
        val collector = deviceCollector ?: return false
        val session = sessionManager ?: return false
        val protection = protectionManager ?: return false

        // The previous session is flagged before upload, so wasLastSessionAnr and
        // wasLastSessionNativeCrash reflect it even if queuing fails.
        when (report.type) {
            CrashType.ANR -> session.markPreviousSessionAnr()
            CrashType.NATIVE -> session.markPreviousSessionNativeCrash()
            else -> Unit
        }

        val metadata = linkedMapOf<String, JsonElement>()
        report.metadata?.let { metadata.putAll(it) }
        // The report's own stack becomes a trace attachment, replacing any attachments list
        // already in its metadata.
        collectTraceAttachment(report)?.let { attachment ->
            metadata["attachments"] = JsonArray(listOf(attachmentToJson(attachment)))
        }
        val sanitized = PrivacySanitizer.sanitizeReport(
            report.copy(
                appId = config.appId,
                appVersion = config.appVersion,
                sdkVersion = SDK_VERSION,
                deviceId = collector.deviceId,
                device = collector.deviceInfo,
                user = null,
                breadcrumbs = emptyList(),
                customData = null,
                metadata = metadata.takeIf { it.isNotEmpty() },
                sessionId = session.getPreviousSessionId() ?: report.sessionId
            ),
            config
        )

        val result = protection.acquirePending(sanitized)
        if (!result.allowed) return result.blockReason == ProtectionManager.BlockReason.DUPLICATE
        val queue = eventQueue ?: return false
        // Queued synchronously so the result is known. On failure the protection reservation is
        // released as unsuccessful, so a later attempt is not counted against it.
        val accepted = try {
            queue.enqueueSync(sanitized)
        } catch (e: Exception) {
            false
        }
        if (!accepted) {
            protectionManager?.completePending(sanitized.deviceId, sanitized.fingerprint, success = false)
            return false
        }
        batchSender?.let { sender ->
            sender.executeAsync(FlushHistoricalBatch(sender))
        }
        return true
    }

    /**
     * Not synchronized, so it reads user, custom data and breadcrumbs outside the lock. The
     * fingerprint uses the trace summary when there is one, so ANRs with the same summary group
     * together even when other stack details differ.
     */
    internal fun reportANR(
        stackTrace: String,
        source: String = "watchdog",
        traceFileName: String? = null,
        mainStackFileName: String? = null,
        sampledStacks: List<ThreadStackSample> = emptyList()
    ) {
        if (!isInitialized || !crashReportEnabled) return
        // The in-progress mark is set before anything else, while the report is still being built.
        runtimeState?.markAnrInProgress()
        val config = configManager!!.rawConfig
        val summary = ANRTraceSummary.summarize(stackTrace)
        val reportStack = ANRTraceSummary.buildReportStack(stackTrace, config.recordAnrMainStack)
        val session = sessionManager!!
        session.markCurrentSessionAnr()
        val fingerprint = FingerprintGenerator.generateFingerprint(CrashType.ANR, "", summary ?: reportStack)
        val extraMetadata = linkedMapOf<String, JsonElement>(
            "source" to JsonPrimitive(source),
            "historical" to JsonPrimitive(false),
            "recordedMainThreadStack" to JsonPrimitive(config.recordAnrMainStack),
            "lastSessionHadAnr" to JsonPrimitive(session.wasLastSessionAnr()),
            "lastSessionHadNativeCrash" to JsonPrimitive(session.wasLastSessionNativeCrash())
        )
        if (traceFileName != null) {
            extraMetadata["traceFileName"] = JsonPrimitive(traceFileName)
        }
        if (mainStackFileName != null) {
            extraMetadata["mainStackFileName"] = JsonPrimitive(mainStackFileName)
        }
        if (config.attachAnrTraceSummary && summary != null) {
            extraMetadata["anrTraceSummary"] = JsonPrimitive(summary)
        }
        // Sampled stacks are added only when all-thread capture is enabled for ANRs and the
        // builder returns something.
        if (config.anrAllThreadStackEnabled) {
            val sampledStacksJson = ANRTraceSummary.buildSampledStacks(
                trace = stackTrace,
                timestamp = System.currentTimeMillis(),
                reason = "watchdog_anr",
                samples = sampledStacks
            )
            if (sampledStacksJson != null) {
                extraMetadata["sampledStacks"] = sampledStacksJson
            }
        }
        val report = CrashReport(
            appId = configManager!!.appId,
            appVersion = configManager!!.appVersion,
            sdkVersion = SDK_VERSION,
            deviceId = deviceCollector!!.deviceId,
            device = deviceCollector!!.deviceInfo,
            type = CrashType.ANR,
            message = "Application Not Responding",
            stack = reportStack,
            fingerprint = fingerprint,
            user = user,
            breadcrumbs = getBreadcrumbs(),
            customData = if (customData.isEmpty()) null else customData.toMap(),
            metadata = extraMetadata,
            timestamp = System.currentTimeMillis(),
            sessionId = session.sessionId
        ).let { baseReport ->
            val enricher = crashContextEnricher ?: return@let baseReport
            // When an enricher is present, the report passes through it as a non-fatal ANR on the
            // main thread.
            enricher.enrich(
                report = baseReport,
                source = CrashCallbackSource.ANR,
                threadName = "main",
                isFatal = false
            )
        }
        enqueueReport(report)
    }

    /**
     * Sends at most one active event per local day for each app id, version and device id. It goes
     * straight through the transport, without the queue or protection manager. The day is recorded
     * only after a successful send, so a failed send is tried again on the next call; exceptions
     * are logged and swallowed.
     */
    internal fun reportActiveEvent() {
        if (!isInitialized || !crashReportEnabled || !uploadProcessEnabled) return
        try {
            val config = configManager!!
            val appId = config.appId
            val appVersion = config.appVersion
            val deviceId = resolveDeviceId()
            val localDay = currentLocalDay()
            val activeKey = activeDailyKey(appId, appVersion, deviceId)

            val lastReportedDay = storage?.getDedupeRecord(activeKey)
            // A stored day equal to today means today's event was already sent.
            if (lastReportedDay == localDay.toLong()) return

            val fingerprint = FingerprintGenerator.generateFingerprint(CrashType.ACTIVE, "", "")
            val report = CrashReport(
                appId = appId,
                appVersion = appVersion,
                sdkVersion = SDK_VERSION,
                deviceId = deviceId,
                device = deviceCollector!!.deviceInfo,
                type = CrashType.ACTIVE,
                message = "",
                stack = "",
                fingerprint = fingerprint,
                user = null,
                breadcrumbs = emptyList(),
                customData = null,
                metadata = mapOf("activeLocalDay" to JsonPrimitive(localDay)),
                timestamp = System.currentTimeMillis(),
                sessionId = sessionManager!!.sessionId
            )
            val payload = applyRuntimeOverrides(report)
            val sanitized = PrivacySanitizer.sanitizeReport(payload, configManager!!.rawConfig)
            val result = transport!!.send(listOf(sanitized))
            if (result is TransportResult.Success) {
                storage?.saveDedupeRecord(activeKey, localDay.toLong())
            } else {
                Log.w(TAG, "Active event upload did not succeed: $result")
            }
        } catch (error: Exception) {
            Log.w(TAG, "Failed to report active event", error)
        }
    }

    /**
     * A new formatter is used on each call because SimpleDateFormat is not thread-safe. The
     * eight-digit yyyyMMdd value in the default time zone fits in an Int.
     */
    private fun currentLocalDay(): Int {
        val formatter = SimpleDateFormat("yyyyMMdd", Locale.US)
        return formatter.format(Date()).toInt()
    }

    /**
     * Hashes "appId|appVersion|deviceId" with SHA-256, so a new app version or device id produces
     * a new key and sends again the same day.
     */
    private fun activeDailyKey(appId: String, appVersion: String, deviceId: String): String {
        val input = "$appId|$appVersion|$deviceId"
        val digest = MessageDigest.getInstance("SHA-256").digest(input.toByteArray(Charsets.UTF_8))
        return "__bw_active_daily:" + digest.joinToString("", transform = HexByteFormatter)
    }

    /**
     * No-op before init or when native crash reporting is off. It pushes resolved values, so
     * disabled user info sends a null user, and the foreground flag is sent only when
     * syncNativeForegroundState is set, otherwise null.
     */
    @Synchronized
    internal fun syncNativeMetadata() {
        val rawConfig = configManager?.rawConfig ?: return
        if (!rawConfig.enableNativeCrash) return
        val appVersion = resolveAppVersion(rawConfig)
        val deviceId = resolveDeviceId()
        val userInfo = resolveUser()
        val extraData = if (customData.isEmpty()) null else customData.toMap()
        val initTsForNative = initTimestampMs.takeIf { it > 0L }
        val foreground = runtimeState?.takeIf { it.syncNativeForegroundState }?.isForeground
        NativeMetadataBridge.syncMetadata(
            appVersion = appVersion,
            appChannel = appChannelOverride,
            appPackage = appPackageOverride,
            deviceId = deviceId,
            deviceModel = deviceModelOverride,
            sceneTag = userSceneTag,
            user = userInfo,
            customData = extraData,
            initTimestampMs = initTsForNative,
            isForeground = foreground
        )
    }

    /**
     * A missing runtime state counts as merging enabled, because only an explicit false removes
     * the hook.
     */
    private fun updateNativeReportEnricher() {
        val shouldMerge = runtimeState?.handleNativeCrashInJava != false
        CrashRuntimeHooks.nativeReportEnricher = if (shouldMerge) {
            NativeReportEnricher
        } else {
            null
        }
    }

    private fun uploadPendingCrashes() {
        batchSender?.executeAsync(PendingCrashUploadTask)
    }

    /**
     * Precedence from low to high: automatic metadata, then the report's own metadata, then the
     * channel and package overrides, then the attachment list. Example: a report that already has
     * "threadName" keeps its own value. A zero timestamp is replaced by the current time. Without
     * a config, the version, device id and user come from the report unchanged.
     */
    internal fun applyRuntimeOverrides(report: CrashReport, includeSystemAttachments: Boolean = false): CrashReport {
        val config = configManager?.rawConfig
        val reportTimestamp = report.timestamp.takeIf { it > 0L } ?: System.currentTimeMillis()
        val mergedMetadata = linkedMapOf<String, JsonElement>()
        mergedMetadata.putAll(buildAutoMetadata(reportTimestamp))
        report.metadata?.let { mergedMetadata.putAll(it) }
        appChannelOverride?.let { mergedMetadata["appChannel"] = JsonPrimitive(it) }
        resolvePackageName()?.let { packageName ->
            mergedMetadata["appPackage"] = JsonPrimitive(packageName)
            mergedMetadata["bundleId"] = JsonPrimitive(packageName)
            mergedMetadata["packageName"] = JsonPrimitive(packageName)
        }
        buildAttachmentMetadata(report, includeSystemAttachments)?.let { attachments ->
            mergedMetadata["attachments"] = attachments
        }
        return report.copy(
            appVersion = config?.let { resolveAppVersion(it) } ?: report.appVersion,
            deviceId = config?.let { resolveDeviceId() } ?: report.deviceId,
            device = resolveDeviceInfo(report.device),
            user = if (config != null) {
                // With user info disabled the user is removed; otherwise the global user wins, and
                // the report's user is used only when none is set.
                if (!userInfoEnabled) null else resolveUser() ?: report.user
            } else {
                report.user
            },
            metadata = mergedMetadata.takeIf { it.isNotEmpty() }
        )
    }

    private fun resolveAppVersion(config: BWCrashConfig): String {
        return appVersionOverride ?: config.appVersion
    }

    /**
     * When privacy or device ID collection is off, only an explicit override is used, otherwise
     * the result is an empty string.
     */
    private fun resolveDeviceId(): String {
        if (runtimeState?.collectPrivacyInfo == false || runtimeState?.obtainDeviceId == false) {
            return deviceIdOverride ?: ""
        }
        return deviceIdOverride ?: deviceCollector?.deviceId ?: ""
    }

    private fun resolveDeviceInfo(base: DeviceInfo): DeviceInfo {
        return deviceModelOverride?.let { base.copy(model = it) } ?: base
    }

    private fun resolveUser(): UserInfo? {
        if (!userInfoEnabled) return null
        return user
    }

    /**
     * Example: init at 1000000 ms and a report at 1125500 ms give a sessionDuration of 125 seconds
     * after integer division. No duration is added for reports stamped before init, such as queued
     * ones from an earlier run.
     */
    private fun buildAutoMetadata(reportTimestamp: Long): Map<String, JsonElement> {
        val state = runtimeState
        val metadata = linkedMapOf<String, JsonElement>(
            "reportTimestamp" to JsonPrimitive(reportTimestamp),
            "processName" to JsonPrimitive(resolveProcessName()),
            "threadName" to JsonPrimitive(Thread.currentThread().name ?: "unknown"),
            "appState" to JsonPrimitive(resolveAppState()),
            "rom" to JsonPrimitive(resolveRom()),
            "isDevelopmentDevice" to JsonPrimitive(state?.developmentDevice == true),
            "collectPrivacyInfo" to JsonPrimitive(state?.collectPrivacyInfo != false),
            "obtainDeviceId" to JsonPrimitive(state?.obtainDeviceId != false)
        )
        safePid()?.let { metadata["pid"] = JsonPrimitive(it) }
        safeTid()?.let { metadata["tid"] = JsonPrimitive(it) }
        // Diagnostics collected here are overridden by runtimeMetrics already in the report,
        // because applyRuntimeOverrides merges report metadata afterwards.
        collectRuntimeDiagnostics()?.let { runtimeMetrics ->
            metadata["runtimeMetrics"] = runtimeMetrics
        }

        val initTs = initTimestampMs
        if (initTs > 0) {
            metadata["initTimestamp"] = JsonPrimitive(initTs)
            if (reportTimestamp >= initTs) {
                metadata["sessionDuration"] = JsonPrimitive((reportTimestamp - initTs) / 1000)
            }
        }

        runtimeState?.snapshotSdkExtraData()?.takeIf { it.isNotEmpty() }?.let { extra ->
            metadata["sdkExtraData"] = JsonObject(extra.mapValues { (_, value) -> JsonPrimitive(value) })
        }
        // Emulator detection data is included only while privacy collection is not turned off.
        if (state?.collectPrivacyInfo != false) {
            deviceCollector?.getRuntimeEnvironment()?.let { runtimeEnvironment ->
                metadata["deviceRuntime"] = JsonPrimitive(runtimeEnvironment.runtime)
                metadata["emulatorConfidence"] = JsonPrimitive(runtimeEnvironment.confidence)
                if (runtimeEnvironment.signals.isNotEmpty()) {
                    metadata["emulatorSignals"] = JsonArray(
                        runtimeEnvironment.signals.map { signal -> JsonPrimitive(signal) }
                    )
                }
            }
        }

        return metadata
    }

    /**
     * Replaces any existing runtimeMetrics key and leaves the report unchanged when there are no
     * metrics.
     */
    internal fun withRuntimeDiagnostics(report: CrashReport, runtimeMetrics: JsonObject?): CrashReport {
        if (runtimeMetrics == null) return report
        return report.copy(
            metadata = (report.metadata ?: emptyMap()) + ("runtimeMetrics" to runtimeMetrics)
        )
    }

    /**
     * Collector failures become null, so diagnostics never stop a report.
     */
    private fun collectRuntimeDiagnostics(): JsonObject? {
        return runCatching { runtimeDiagnosticsCollector?.collect() }.getOrNull()
    }

    /**
     * Without screenshots, the report is built and queued on the calling thread. Otherwise a
     * daemon thread captures first, so the caller does not wait: a failed capture yields a report
     * without a screenshot, and failures while queuing are swallowed.
     */
    private fun reportWithOptionalScreenshot(create: (ScreenshotResult?) -> CrashReport) {
        if (!isScreenshotCaptureEnabled()) {
            enqueueReport(create(null))
            return
        }

        Thread({
            val screenshot = runCatching { captureScreenshot() }.getOrNull()
            runCatching { enqueueReport(create(screenshot)) }
        }, "BWCrash-Screenshot").apply {
            isDaemon = true
            start()
        }
    }

    /**
     * Every condition must hold: the user is allowed, privacy mode is off, a capture object exists
     * and an activity is tracked.
     */
    internal fun isScreenshotCaptureEnabled(): Boolean {
        val config = configManager?.rawConfig ?: return false
        return config.isScreenshotAllowedForUser(user?.id) &&
            !PrivacySanitizer.isPrivacy(config) &&
            screenshotCapture != null &&
            activityTracker?.currentActivity != null
    }

    internal fun captureScreenshot(): ScreenshotResult? {
        val activity = activityTracker?.currentActivity ?: return null
        val capture = screenshotCapture ?: return null
        capture.setActivity(activity)
        return capture.capture()
    }

    /**
     * Capture is on when either the global flag or a user allowlist is set. Privacy mode or a
     * context that is not an Application stops it. The capture object is built once, so later
     * changes to quality, width or timeout do not rebuild it.
     */
    private fun syncScreenshotCapture(config: BWCrashConfig) {
        val application = applicationContext as? Application
        val hasUserAllowlist = config.screenshotUserIds.isNotEmpty()
        if ((!config.screenshotEnabled && !hasUserAllowlist) || PrivacySanitizer.isPrivacy(config) ||
            application == null
        ) {
            stopScreenshotCapture()
            return
        }

        ensureActivityTracker(application)
        if (screenshotCapture == null) {
            screenshotCapture = ScreenshotCapture(
                quality = config.screenshotQuality,
                maxWidth = config.screenshotMaxWidth,
                timeoutMs = config.screenshotTimeout
            )
        }
    }

    /**
     * Registers only once, and only when given an Application context.
     */
    private fun ensureActivityTracker(context: Context) {
        if (activityTracker != null) return
        val application = context as? Application ?: return
        activityTracker = ActivityTracker().also {
            application.registerActivityLifecycleCallbacks(it)
        }
    }

    /**
     * Errors while unregistering are ignored, and both references are cleared in any case.
     */
    private fun stopScreenshotCapture() {
        val application = applicationContext as? Application
        activityTracker?.let { tracker ->
            runCatching { application?.unregisterActivityLifecycleCallbacks(tracker) }
        }
        activityTracker = null
        screenshotCapture = null
    }

    private fun safePid(): Int? {
        return runCatching { Process.myPid() }.getOrNull()
    }

    private fun safeTid(): Int? {
        return runCatching { Process.myTid() }.getOrNull()
    }

    private fun resolvePackageName(): String? {
        return appPackageOverride ?: applicationContext?.packageName
    }

    /**
     * On API 28 and later the platform process name is used. Otherwise the process with this pid
     * is looked up in the running process list. The return calls inside runCatching leave the
     * method, because runCatching is inline, and the package name is the last fallback.
     */
    private fun resolveProcessName(): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            runCatching { Application.getProcessName() }
                .getOrNull()
                ?.takeIf { it.isNotBlank() }
                ?.let { return it }
        }

        val context = applicationContext ?: return "unknown"
        runCatching {
            val pid = safePid() ?: return context.packageName
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            activityManager?.runningAppProcesses
                ?.firstOrNull { it.pid == pid }
                ?.processName
                ?.takeIf { it.isNotBlank() }
                ?.let { return it }
        }

        return context.packageName
    }

    /**
     * The runtime state's flag wins when present. Otherwise the process counts as foreground when
     * its importance is IMPORTANCE_FOREGROUND or a lower, more important value. The process list
     * is used only when the memory state query throws.
     */
    private fun resolveAppState(): String {
        runtimeState?.let { state ->
            return if (state.isForeground) "foreground" else "background"
        }
        val context = applicationContext ?: return "unknown"
        try {
            val pid = safePid()
            val processInfo = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(processInfo)
            if (pid != null && processInfo.pid == pid &&
                processInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            ) {
                return "foreground"
            }
        } catch (e: Exception) {
            // Fall back to the running process list when the memory state query fails.
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val pid = safePid()
            val currentProcessInfo = activityManager?.runningAppProcesses?.firstOrNull { pid != null && it.pid == pid }
            if ((currentProcessInfo?.importance ?: Int.MAX_VALUE) <=
                ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            ) {
                return "foreground"
            }
        }
        return "background"
    }

    /**
     * Blank Build fields are dropped and the rest joined with "/", giving "unknown" when all are
     * blank.
     */
    private fun resolveRom(): String {
        return listOfNotNull(
            Build.MANUFACTURER,
            Build.BRAND,
            Build.DISPLAY
        ).filter { it.isNotBlank() }.joinToString("/").ifBlank { "unknown" }
    }

    /**
     * Attachments already in the report come first, capped at six, and user and system attachments
     * fill the remaining slots in order. Example: with four already present and three user
     * attachments, only the two oldest user attachments are added.
     */
    private fun buildAttachmentMetadata(
        report: CrashReport,
        includeCrashAttachments: Boolean
    ): JsonArray? {
        val existing = report.metadata?.get("attachments") as? JsonArray
        val existingAttachments = existing?.take(MAX_CRASH_ATTACHMENTS).orEmpty()
        val systemAttachments = mutableListOf<CrashAttachment>()
        systemAttachments.addAll(crashAttachments)
        if (includeCrashAttachments) {
            systemAttachments += collectSystemAttachments(report, crashAttachments)
        }
        val attachments = systemAttachments.toList()
        if (existingAttachments.isEmpty() && attachments.isEmpty()) return null

        val remainingSlots = MAX_CRASH_ATTACHMENTS - existingAttachments.size
        return JsonArray(existingAttachments + attachments.map(::attachmentToJson).take(remainingSlots))
    }

    private fun attachmentToJson(attachment: CrashAttachment): JsonObject {
        return JsonObject(
            mapOf(
                "name" to JsonPrimitive(attachment.name),
                "mimeType" to JsonPrimitive(attachment.mimeType),
                "size" to JsonPrimitive(attachment.data.size),
                "dataBase64" to JsonPrimitive(Base64.encodeToString(attachment.data, Base64.NO_WRAP))
            )
        )
    }

    /**
     * Skipped when log upload is off or user attachments already use every slot. The trace comes
     * before the previous SDK log. The size filter counts user attachments too: with 1.9 MiB held,
     * a 300 KiB trace is dropped, but a following 50 KiB log can still fit.
     */
    private fun collectSystemAttachments(
        report: CrashReport,
        existing: List<CrashAttachment>
    ): List<CrashAttachment> {
        if (!buglyLogUploadEnabled || existing.size >= MAX_CRASH_ATTACHMENTS) return emptyList()

        val selected = buildList {
            collectTraceAttachment(report)?.let(::add)
            if (size + existing.size < MAX_CRASH_ATTACHMENTS) {
                collectPreviousSdkLogAttachment()?.let(::add)
            }
        }

        var totalBytes = existing.sumOf { it.data.size }
        return selected.filter { attachment ->
            if (totalBytes + attachment.data.size > MAX_CRASH_ATTACHMENT_TOTAL_BYTES) return@filter false
            if (attachment.data.size > MAX_CRASH_ATTACHMENT_BYTES) return@filter false
            totalBytes += attachment.data.size
            true
        }
    }

    /**
     * A trace is attached for tombstones, exit-info reports, ANRs, or when traceAvailable is true.
     * The toString comparison matches a JSON boolean true, while a JSON string "true" prints with
     * quotes and does not match. Native reports get the tombstone file name even without a
     * traceFormat.
     */
    private fun collectTraceAttachment(report: CrashReport): CrashAttachment? {
        val trace = report.stack
        if (trace.isBlank()) return null
        val metadata = report.metadata.orEmpty()
        val traceFormat = (metadata["traceFormat"] as? JsonPrimitive)?.contentOrNull
        val source = (metadata["source"] as? JsonPrimitive)?.contentOrNull
        val shouldAttach = traceFormat == "tombstone" ||
            source == "exit_info" ||
            metadata["traceAvailable"]?.toString() == "true" ||
            report.type == CrashType.ANR
        if (!shouldAttach) return null
        val name = when {
            traceFormat == "tombstone" || report.type == CrashType.NATIVE -> "android-tombstone.txt"
            report.type == CrashType.ANR -> "android-anr-trace.txt"
            else -> "android-trace.txt"
        }
        return textAttachment(name, trace)
    }

    /**
     * Reads only the in-memory buffer; a blank snapshot gives null.
     */
    internal fun buildLogPreview(): String? {
        if (!buglyLogUploadEnabled) return null
        return crashLogBuffer?.snapshot()?.trim()?.takeIf { it.isNotBlank() }
    }

    /**
     * When the buffer is absent, the persisted current snapshot is used as the SDK part of the
     * preview.
     */
    internal fun buildFatalLogPreview(threadName: String?, report: CrashReport): String? {
        if (!buglyLogUploadEnabled) return null
        return AndroidLogcatSnapshot.buildFatalPreview(
            packageName = applicationContext?.packageName,
            threadName = threadName,
            message = report.message,
            stackTrace = report.stack,
            sdkSnapshot = crashLogBuffer?.snapshot() ?: storage?.loadCurrentLogSnapshot(),
            logcatSnapshot = AndroidLogcatSnapshot.collectLogcatText()
        )
    }

    /**
     * Older preview text comes first and fresh text last, joined by a newline. Example: 100000
     * existing plus 50000 fresh characters gives 150001, so the first 18929 characters are cut.
     * The merged text is redacted again before storing.
     */
    private fun mergeLogPreview(
        existingMetadata: Map<String, JsonElement>?,
        freshPreview: String
    ): Map<String, JsonElement> {
        val existingPreview = (existingMetadata?.get("logPreview") as? JsonPrimitive)?.contentOrNull
        val mergedPreview = listOfNotNull(
            existingPreview?.takeIf { it.isNotBlank() },
            freshPreview.takeIf { it.isNotBlank() }
        ).joinToString("\n").takeLast(MAX_LOG_PREVIEW_CHARS)
        return linkedMapOf<String, JsonElement>().apply {
            existingMetadata?.let { putAll(it) }
            if (mergedPreview.isNotBlank()) {
                put("logPreview", JsonPrimitive(PrivacySanitizer.redactText(mergedPreview)))
            }
        }
    }

    /**
     * Never drops before init, because there is no config to hold filters.
     */
    private fun shouldDropCrashByFilter(stack: String): Boolean {
        val config = configManager?.rawConfig ?: return false
        return CrashStackFilter.shouldDrop(
            stackTrace = stack,
            containsFilter = config.crashStackContainsFilter,
            regexFilter = config.crashStackRegexFilter
        )
    }

    private fun collectPreviousSdkLogAttachment(): CrashAttachment? {
        return textAttachment(
            name = "android-previous-sdk-log.txt",
            text = storage?.loadPreviousLogSnapshot()
        )
    }

    /**
     * Text is redacted and trimmed, then cut to the last 524288 characters. The bytes are cut
     * again because multi-byte UTF-8 characters can make the encoded form longer. Null or blank
     * text gives no attachment.
     */
    private fun textAttachment(name: String, text: String?): CrashAttachment? {
        val sanitized = PrivacySanitizer.redactText(text ?: "")
            .trim()
            .takeLast(MAX_CRASH_ATTACHMENT_BYTES)
        if (sanitized.isBlank()) return null
        val bytes = sanitized.toByteArray(Charsets.UTF_8)
            .let { value ->
                if (value.size > MAX_CRASH_ATTACHMENT_BYTES) {
                    value.copyOfRange(value.size - MAX_CRASH_ATTACHMENT_BYTES, value.size)
                } else {
                    value
                }
            }
        return CrashAttachment(name, "text/plain", bytes)
    }

    /**
     * Characters other than letters, digits, dot, underscore and hyphen become underscores, and
     * the result is cut to 80 characters.
     */
    private fun sanitizeAttachmentName(name: String): String {
        return name.trim()
            .map { char -> if (char.isLetterOrDigit() || char == '.' || char == '_' || char == '-') char else '_' }
            .joinToString("")
            .take(80)
    }

    /**
     * The delay is read when the task is scheduled, so later changes to appReportDelayMs do not
     * affect tasks already queued. Nothing runs when there is no sender.
     */
    private fun scheduleUploadTask(task: () -> Unit) {
        val sender = batchSender ?: return
        val delayMs = appReportDelayMs
        if (delayMs > 0L) {
            sender.executeDelayed(delayMs, UploadTaskGateOne(task))
        } else {
            sender.executeAsync(UploadTaskGateTwo(task))
        }
    }

    /**
     * Shared by purgeLocalData and destroy, so both return the overrides to their defaults.
     */
    private fun resetRuntimeOverrides() {
        uploadProcessEnabled = true
        userInfoEnabled = true
        buglyLogUploadEnabled = true
        appReportDelayMs = 0L
        lastNativeVerboseLogAtMs = 0L
        appVersionOverride = null
        appChannelOverride = null
        appPackageOverride = null
        deviceIdOverride = null
        deviceModelOverride = null
    }

    /**
     * The secret is derived from appId and appKey only when local storage protection is required,
     * and is null otherwise.
     */
    private fun buildLocalStorageSecret(config: BWCrashConfig): String? {
        if (!config.localStorageProtectionRequired) return null
        return "${config.appId}:${config.appKey}"
    }

    /**
     * Every queued report is read, the queue is cleared, and each report is enriched, sanitized
     * and queued again in the same order. At init this runs before crashLogBuffer is created.
     */
    @Synchronized
    private fun sanitizePendingQueue(config: BWCrashConfig) {
        val queue = eventQueue ?: return
        val reports = queue.peekAll()
        if (reports.isEmpty()) return
        queue.clear()
        reports.map(::enrichPendingReportForUpload).map { PrivacySanitizer.sanitizeReport(it, config) }.forEach(queue::enqueueSync)
    }

    private fun enrichPendingReportForUpload(report: CrashReport): CrashReport {
        val enriched = applyRuntimeOverrides(report)
        val freshPreview = buildLogPreview() ?: return enriched
        return enriched.copy(
            metadata = mergeLogPreview(enriched.metadata, freshPreview)
        )
    }

    /**
     * FATAL is written to logcat at ASSERT priority.
     */
    private fun toAndroidPriority(level: LogLevel): Int {
        return when (level) {
            LogLevel.DEBUG -> Log.DEBUG
            LogLevel.INFO -> Log.INFO
            LogLevel.WARNING -> Log.WARN
            LogLevel.ERROR -> Log.ERROR
            LogLevel.FATAL -> Log.ASSERT
        }
    }

    /**
     * The collector is built once with the config of that moment; later calls only start it, so
     * remote changes to its settings do not rebuild it.
     */
    private fun startAnrCollection(config: BWCrashConfig) {
        if (!config.enableANRDetection) return
        val context = applicationContext ?: return
        if (anrCollector == null) {
            anrCollector = ANRCollector(
                context = context,
                timeout = config.anrTimeout,
                recordMainStack = config.recordAnrMainStack,
                enableTraceObserver = config.enableAnrTraceObserver,
                enableHistoricalCompensation = config.enableHistoricalAnrCompensation,
                attachTraceSummary = config.attachAnrTraceSummary,
                verifyTraceFileAnr = config.enableActivityManagerAnrVerification,
                foregroundVerificationDelay = config.enableForegroundAnrVerificationDelay,
                foregroundProvider = AnrForegroundCheck,
                onWatchdogANR = AnrWatchdogReporter(context),
                onTraceFileANR = AnrFileReporter,
                onExitInfoANR = AnrHistoricalReporter(config)
            )
        }
        anrCollector?.start()
    }

    /**
     * Historical exit reasons need API 30. ANR collection is off here because ANRCollector reports
     * its own exit-info ANRs through AnrHistoricalReporter.
     */
    private fun startNativeHistoricalCollector(config: BWCrashConfig) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        val context = applicationContext ?: return
        if (nativeExitInfoCollector == null) {
            nativeExitInfoCollector = ExitInfoCollector(
                context = context,
                collectAnr = false,
                collectNativeCrash = config.enableNativeCrash,
                onExitInfoDetected = NativeHistoricalReporter(config)
            )
        }
        // Runs on every call, including when an existing collector is reused.
        nativeExitInfoCollector?.collectExitReasonsAsync()
    }

    /**
     * Holds one user or system attachment; the data is raw bytes that attachmentToJson later
     * encodes as Base64.
     */
    private data class CrashAttachment(
        val name: String,
        val mimeType: String,
        val data: ByteArray
    )
    
    /**
     * Set while init waits for consent or for the first remote fetch; while it is non-null, a new
     * init call returns early.
     */
    private var pendingConfig: BWCrashConfig? = null
    
    /**
     * Read without the lock by testANRCrash, isInitialized and the report entry points; it becomes
     * false only in destroy.
     */
    @Volatile
    private var isInitialized = false
    /**
     * Zero until init; sessionDuration and native metadata skip it while it is zero.
     */
    private var initTimestampMs = 0L
    
    /**
     * Kept by optOut after destroy so purgeLocalData and a later consent grant can still reach the
     * application.
     */
    private var applicationContext: Context? = null
    internal var crashContextEnricher: CrashContextEnricher? = null
    private var crashLogBuffer: CrashLogBuffer? = null
    internal var runtimeState: RuntimeState? = null
    /**
     * Guarded by the monitor; getBreadcrumbs hands out a copy for reports.
     */
    private val breadcrumbs = mutableListOf<Breadcrumb>()
    internal var user: UserInfo? = null
    /**
     * Keys are validated and values redacted by putUserData; reports and native metadata receive
     * copies.
     */
    internal val customData = mutableMapOf<String, String>()
    private var userSceneTag: Int? = null
    
    private var crashHandler: CrashHandler? = null
    internal var configManager: ConfigManager? = null
    internal var protectionManager: ProtectionManager? = null
    private var eventQueue: EventQueue? = null
    internal var batchSender: BatchSender? = null
    internal var sessionManager: SessionManager? = null
    internal var anrCollector: ANRCollector? = null
    private var nativeExitInfoCollector: ExitInfoCollector? = null
}
