/*
 * Wires a native crash handler to an HTTP upload pipeline as one process-wide singleton.
 * initialize builds the handler, device collector, session, transport and metadata store, then
 * gives a MinidumpUploader lazy providers that read the store each time they are called, so
 * metadata saved later through syncMetadata still reaches reports. Pending minidumps are uploaded
 * on an IO coroutine scope, once at initialization and again whenever upload processing goes from
 * off to on. Mutating entry points synchronize on the object, and the volatile flags let
 * unsynchronized readers such as isInitialized see current values. shutdown drops every reference
 * and clears the flags, after which initialize can run again.
 */
package com.bw.crash.native_

import android.content.Context
import android.util.Log

import com.bw.crash.DataPolicy
import com.bw.crash.TransportProtocol
import com.bw.crash.UploadProtection
import com.bw.crash.collector.DeviceCollector
import com.bw.crash.core.SessionManager
import com.bw.crash.model.DeviceInfo
import com.bw.crash.model.UserInfo
import com.bw.crash.transport.HttpTransport

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement

/**
 * Native crash module (internal).
 */
internal object BWCrashNative {
    private const val TAG = "BWCrashNative"

    /**
     * Set only after every component has been built and stored; initialize checks it to skip the
     * second setup.
     */
    @Volatile private var initialized = false
    @Volatile private var reportingEnabled = true
    @Volatile private var uploadProcessEnabled = true
    @Volatile private var logUploadEnabled = true
    /**
     * These references are null before a successful initialize and after shutdown; every public
     * method null-checks them, so calls made at those times do nothing and return false or an
     * empty list.
     */
    private var nativeCrashHandler: NativeCrashHandler? = null
    private var transport: HttpTransport? = null
    private var minidumpUploader: MinidumpUploader? = null
    private var metadataStore: NativeMetadataStore? = null
    internal var sessionManager: SessionManager? = null
    private var uploadScope: CoroutineScope? = null
    internal var nativeLogBridge: NativeLogBridge? = null
    internal var nativeRecordScanner: NativeRecordScanner? = null

    /**
     * Initialize native crash collector.
     *
     * @return true if initialization succeeded, false otherwise
     */
    @JvmStatic
    @Synchronized
    fun initialize(
        context: Context,
        appId: String,
        appKey: String,
        endpoint: String,
        backupEndpoint: String?,
        appVersion: String,
        maxRetries: Int,
        dataPolicy: DataPolicy,
        region: String?,
        uploadProtection: UploadProtection,
        transportProtocol: TransportProtocol,
        transportKeyId: String?,
        transportSecret: String?,
        localStorageProtectionRequired: Boolean,
        minidumpUploadEnabled: Boolean,
        uploadProcessEnabled: Boolean = true,
        dumpDirectoryPath: String? = null,
        nativeLibraryPath: String? = null,
        nativeRecordRetentionDays: Int = 7,
        nativeRecordMaxBytes: Int = 256 * 1024,
    ): Boolean {
        // On a repeat call only the upload-process flag is applied and all other arguments are
        // ignored; going from false to true here also starts an upload pass.
        if (initialized) {
            setUploadProcessEnabled(uploadProcessEnabled)
            return true
        }

        val appContext = context.applicationContext

        // Initialize native crash handler
        val handler = NativeCrashHandler(
            context = appContext,
            dumpDirectoryPath = dumpDirectoryPath,
            nativeLibraryPath = nativeLibraryPath,
        )
        // Nothing has been stored yet, so initialized stays false and a later call tries again
        // from scratch.
        if (!handler.init()) {
            Log.w(TAG, "Native crash handler init failed")
            return false
        }

        // Initialize collectors/uploaders
        val persistenceKey = if (localStorageProtectionRequired) "$appId:$appKey" else null
        // The platform device id is used for every policy except PRIVACY; persistenceKey is
        // "appId:appKey" only when local storage protection is required, otherwise null, and the
        // same key goes to the collector, session and metadata store.
        val deviceCollector = DeviceCollector(
            context = appContext,
            usePlatformDeviceId = dataPolicy != DataPolicy.PRIVACY,
            encryptionSecret = persistenceKey,
        )
        val session = SessionManager(
            context = appContext,
            encryptionSecret = persistenceKey,
        )
        val httpTransport = HttpTransport(
            endpoint = endpoint,
            backupEndpoint = backupEndpoint,
            appId = appId,
            appKey = appKey,
            maxRetries = maxRetries,
            uploadProtection = uploadProtection,
            transportProtocol = transportProtocol,
            transportKeyId = transportKeyId,
            transportSecret = transportSecret,
        )
        val storage = NativeMetadataStore(
            context = appContext,
            encryptionSecret = persistenceKey,
        )

        // Get crash directory
        val dir = handler.crashDir ?: return false

        // Store references
        nativeCrashHandler = handler
        transport = httpTransport
        metadataStore = storage
        sessionManager = session
        nativeLogBridge = NativeLogBridge(dir)
        nativeRecordScanner = NativeRecordScanner(
            crashDir = dir,
            retentionDays = nativeRecordRetentionDays,
            maxTotalBytes = nativeRecordMaxBytes,
        )

        // Create metadata providers
        val deviceInfoProvider: () -> DeviceInfo = {
            val store = storage.load()
            val base = deviceCollector.deviceInfo
            if (store.deviceModel != null) base.copy(model = store.deviceModel)
            else base
        }
        // Each provider reloads the store on every call, so a stored deviceId or appVersion
        // overrides the collector or parameter value, and a null stored value falls back to it.
        val deviceIdProvider: () -> String = { storage.load().deviceId ?: deviceCollector.deviceId }
        // Prefers the previous session's id when one exists and falls back to the current session
        // id.
        val sessionIdProvider: () -> String = { session.getPreviousSessionId() ?: session.sessionId }
        val appVersionProvider: () -> String = { storage.load().appVersion ?: appVersion }
        val userProvider: () -> UserInfo? = { storage.load().user }
        // An empty stored map is reported as null rather than as an empty object.
        val customDataProvider: () -> Map<String, String>? = { storage.load().customData.ifEmpty { null } }
        val reportMetadataProvider: () -> Map<String, JsonElement>? = { storage.buildReportMetadata() }
        // logUploadEnabled is read when the uploader calls this, not at initialization, so later
        // toggles take effect.
        val logPreviewProvider: () -> String? = {
            if (logUploadEnabled) nativeLogBridge?.readPreview() else null
        }
        // orEmpty yields an empty list once shutdown has nulled the scanner.
        val attachmentsProvider: () -> List<NativeRecordScanner.NativeRecordAttachment> = {
            nativeRecordScanner?.collectAttachments().orEmpty()
        }

        // Initialize uploader
        minidumpUploader = MinidumpUploader(
            transport = httpTransport,
            deviceInfoProvider = deviceInfoProvider,
            deviceIdProvider = deviceIdProvider,
            sessionIdProvider = sessionIdProvider,
            appId = appId,
            appVersion = appVersion,
            appVersionProvider = appVersionProvider,
            userProvider = userProvider,
            customDataProvider = customDataProvider,
            metadataProvider = reportMetadataProvider,
            nativeLogPreviewProvider = logPreviewProvider,
            nativeRecordAttachmentsProvider = attachmentsProvider,
            dataPolicy = dataPolicy,
            region = region,
            minidumpUploadEnabled = minidumpUploadEnabled,
        )

        // Create coroutine scope for uploads
        uploadScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        // Mark as initialized
        initialized = true
        // These flags are reset here because a prior shutdown leaves them false.
        reportingEnabled = true
        this.uploadProcessEnabled = uploadProcessEnabled
        logUploadEnabled = true

        // Capture is switched on only after all state above is stored.
        handler.setEnabled(true)
        Log.i(TAG, "Native crash uploader initialized successfully endpoint=$endpoint")

        // Check for pending minidumps
        if (uploadProcessEnabled) {
            uploadPendingMinidumps()
        }

        return true
    }

    /**
     * Check if native crash handler is initialized.
     */
    @JvmStatic
    fun isInitialized(): Boolean = initialized && nativeCrashHandler?.isInitialized == true

    /**
     * Check if native capture is currently enabled.
     */
    @JvmStatic
    fun isReportingEnabled(): Boolean = reportingEnabled && isInitialized()

    /**
     * Trigger a native crash for testing purposes only.
     * Only available when the native handler is initialized.
     *
     * @return true if the crash was triggered, false otherwise
     */
    @JvmStatic
    fun testCrash(): Boolean {
        // Not synchronized; it requires only that the handler exists and reports itself
        // initialized.
        val handler = nativeCrashHandler ?: return false
        if (!handler.isInitialized) return false
        handler.testCrash()
        return true
    }

    @JvmStatic
    @Synchronized
    fun setReportingEnabled(enabled: Boolean) {
        // The flag is recorded even before initialization, but a successful initialize overwrites
        // it with true.
        reportingEnabled = enabled
        nativeCrashHandler?.setEnabled(enabled)
    }

    @JvmStatic
    @Synchronized
    fun setUploadProcessEnabled(enabled: Boolean) {
        // An upload pass starts only on a false-to-true transition. For example, false then true
        // launches one pass, while true then true does nothing. Before initialization the pass
        // returns early because there is no scope.
        val wasEnabled = uploadProcessEnabled
        uploadProcessEnabled = enabled
        if (enabled && !wasEnabled) {
            uploadPendingMinidumps()
        }
    }

    @JvmStatic
    @Synchronized
    fun setEndpoint(endpoint: String) {
        transport?.setEndpoint(endpoint)
    }

    @JvmStatic
    @Synchronized
    fun syncMetadata(
        appVersion: String?,
        appChannel: String?,
        appPackage: String?,
        deviceId: String?,
        deviceModel: String?,
        sceneTag: Int?,
        userId: String?,
        userName: String?,
        userEmail: String?,
        customData: Map<String, String>?,
        initTimestampMs: Long?,
        isForeground: Boolean?,
    ) {
        // A UserInfo is built only when userId is non-null, so a name or email given without an id
        // is dropped.
        metadataStore?.save(
            appVersion = appVersion,
            appChannel = appChannel,
            appPackage = appPackage,
            deviceId = deviceId,
            deviceModel = deviceModel,
            sceneTag = sceneTag,
            user = userId?.let { UserInfo(id = it, name = userName, email = userEmail) },
            customData = customData,
            initTimestampMs = initTimestampMs,
            isForeground = isForeground,
        )
    }

    @JvmStatic
    @Synchronized
    fun clearMetadata() {
        metadataStore?.clear()
    }

    @JvmStatic
    @Synchronized
    fun appendLog(level: String, tag: String, message: String) {
        // Entries are discarded, not buffered, while log upload is disabled.
        if (!logUploadEnabled) return
        nativeLogBridge?.append(level, tag, message)
    }

    @JvmStatic
    @Synchronized
    fun setLogUploadEnabled(enabled: Boolean) {
        logUploadEnabled = enabled
        // Clearing on disable keeps earlier entries out of previews produced after the setting is
        // turned back on.
        if (!enabled) {
            nativeLogBridge?.clear()
        }
    }

    @JvmStatic
    @Synchronized
    fun putNativeKeyValue(key: String, value: String): Boolean {
        // Comparing with true maps a missing handler, and so an uninitialized module, to false.
        return nativeCrashHandler?.putNativeKeyValue(key, value) == true
    }

    @JvmStatic
    @Synchronized
    fun getNativeKeyValueList(): List<String> {
        return nativeCrashHandler?.getNativeKeyValueList() ?: emptyList()
    }

    @JvmStatic
    @Synchronized
    fun removeNativeKeyValue(key: String): Boolean {
        return nativeCrashHandler?.removeNativeKeyValue(key) == true
    }

    @JvmStatic
    @Synchronized
    fun dumpAnrNativeStack(): Boolean {
        return nativeCrashHandler?.dumpAnrNativeStack() == true
    }

    @JvmStatic
    @Synchronized
    fun resendSigquit(): Boolean {
        return nativeCrashHandler?.resendSigquit() == true
    }

    @JvmStatic
    @Synchronized
    fun unBlockSigquit(): Boolean {
        // Returns true whenever a handler exists, whatever the handler's own outcome.
        val handler = nativeCrashHandler ?: return false
        handler.unBlockSigquit()
        return true
    }

    /**
     * Shutdown native crash collector.
     */
    @JvmStatic
    @Synchronized
    fun shutdown() {
        // The scope is cancelled first so that queued or running uploads stop before the transport
        // is shut down.
        uploadScope?.cancel()
        uploadScope = null
        transport?.shutdown()
        transport = null
        minidumpUploader = null
        metadataStore = null
        sessionManager = null
        nativeLogBridge = null
        nativeRecordScanner = null

        // The handler is disabled before its reference is released.
        nativeCrashHandler?.setEnabled(false)
        nativeCrashHandler = null
        // All four flags end false; only a successful initialize sets them again.
        initialized = false
        reportingEnabled = false
        uploadProcessEnabled = false
        logUploadEnabled = false
    }

    /**
     * Check for and upload pending minidumps.
     */
    private fun uploadPendingMinidumps() {
        // Each guard returns silently when initialization has not finished or shutdown has run.
        val scope = uploadScope ?: return
        val handler = nativeCrashHandler ?: return
        val uploader = minidumpUploader ?: return
        val crashDir = handler.crashDir ?: return
        // The metadata snapshot is loaded on the calling thread before launch, so this pass uses
        // the metadata stored at call time.
        val store = metadataStore?.load()

        // Checked after the guards so that the skip is logged only when the module is actually
        // initialized.
        if (!uploadProcessEnabled) {
            Log.i(TAG, "Native minidump upload skipped because upload process is disabled")
            return
        }

        // The SupervisorJob means a failure in one pass does not cancel the scope for later
        // passes.
        scope.launch {
            try {
                // Old records are cleaned up before scanning, so expired files are not counted or
                // attached.
                nativeRecordScanner?.cleanupOldFiles()
                val pending = uploader.checkPendingMinidumps(crashDir)
                if (pending.isNotEmpty()) {
                    // The previous session is flagged as a native crash only when at least one
                    // minidump is pending.
                    sessionManager?.markPreviousSessionNativeCrash()
                }
                Log.i(TAG, "Found ${pending.size} pending native minidump(s)")
                val uploaded = uploader.uploadAllPending(crashDir, store)
                // The pending files are counted again after uploading, so remaining reflects files
                // that failed or were skipped.
                val remaining = uploader.checkPendingMinidumps(crashDir).size
                Log.i(
                    TAG,
                    "Native minidump upload summary: uploaded=$uploaded remaining=$remaining",
                )
            } catch (e: Exception) {
                // Any exception in the pass is logged and swallowed, so it never reaches the
                // scope.
                Log.w(TAG, "Failed to upload pending native minidumps", e)
            }
        }
    }
}
