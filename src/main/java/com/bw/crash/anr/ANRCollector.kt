package com.bw.crash.anr

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.bw.crash.model.CrashReport

/**
 * SDK core ANR collector, internally aggregates three collection strategies:
 * 1. [ANRWatchdog] — active detection of main thread unresponsiveness during running
 * 2. [AnrTraceObserver] — passive listening for system ANR Trace file creation
 * 3. [ExitInfoCollector] — compensation from historical ANR exit records
 *
 */
class ANRCollector(
    private val context: Context,
    private val timeout: Long = 5000L,
    private val recordMainStack: Boolean = true,
    private val enableTraceObserver: Boolean = true,
    private val enableHistoricalCompensation: Boolean = true,
    private val attachTraceSummary: Boolean = true,
    private val verifyTraceFileAnr: Boolean = true,
    private val foregroundVerificationDelay: Boolean = true,
    private val foregroundProvider: () -> Boolean = { true },
    private val onWatchdogANR: (stackTrace: String, sampledStacks: List<ThreadStackSample>) -> Unit,
    private val onTraceFileANR: ((traceContent: String, fileName: String) -> Unit)? = null,
    private val onExitInfoANR: (report: CrashReport) -> Boolean,
) {
    companion object {
        private const val MAIN_STACK_PREFIX = "main_stack_record_"
        private const val MANUAL_TRACE_PREFIX = "manual_bugly_trace_"
        const val TRACE_FILE_DEDUP_WINDOW_MS = 60_000L
        const val FOREGROUND_AM_VERIFY_ATTEMPTS = 42
        const val BACKGROUND_AM_VERIFY_ATTEMPTS = 1
        const val ACTIVITY_MANAGER_POLL_INTERVAL_MS = 500L
    }

    private var watchdog: ANRWatchdog? = null
    private var traceObserver: AnrTraceObserver? = null
    private var exitInfoCollector: ExitInfoCollector? = null
    // Written from the watchdog callback and read from the trace observer callback, which may run
    // on different threads.
    @Volatile
    private var lastRealtimeAnrAtMs: Long = 0L
    private val traceFileStore = AnrTraceFileStore(context)

    fun start() {
        startTraceObserver()
        startWatchdog()
        // Historical exit records need API 30 (R) or higher.
        if (enableHistoricalCompensation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            startExitInfoCollector()
        }
    }

    fun stop() {
        watchdog?.stopWatching()
        watchdog = null
        traceObserver?.stop()
        traceObserver = null
        exitInfoCollector?.shutdown()
        exitInfoCollector = null
    }

    private fun startExitInfoCollector() {
        val collector = ExitInfoCollector(
            context,
            true,
            false,
            recordAnrMainStack = recordMainStack,
            attachAnrTraceSummary = attachTraceSummary,
            onExitInfoDetected = onExitInfoANR,
        )
        exitInfoCollector = collector
        collector.collectExitReasonsAsync()
    }

    private fun startWatchdog() {
        val wd = ANRWatchdog(timeout) { stackTrace ->
            markRealtimeAnrReported()
            // The field is read when the callback runs, so after stop() the samples are empty.
            onWatchdogANR(stackTrace, watchdog?.sampledStacks().orEmpty())
        }
        watchdog = wd
        wd.startWatching()
    }

    private fun startTraceObserver() {
        if (!enableTraceObserver) {
            return
        }
        val observer = AnrTraceObserver(traceFileStore.traceDirectory()) { trace, fileName ->
            if (shouldSuppressTraceFileAnr(fileName, System.currentTimeMillis())) {
                return@AnrTraceObserver
            }
            // Confirmation runs on the observer callback and may block it while polling.
            if (!verifyTraceFileAnr || confirmAnrByActivityManager()) {
                onTraceFileANR?.invoke(trace, fileName)
            }
        }
        observer.start()
        observer.cleanupOldFiles()
        traceObserver = observer
    }

    fun recordWatchdogTraceArtifacts(trace: String): Pair<String?, String?> =
        traceFileStore.writeWatchdogArtifacts(trace, recordMainStack)

    /**
     * Returns whether the watchdog is currently watching.
     */
    fun isActive(): Boolean = watchdog?.isWatching() == true

    internal fun markRealtimeAnrReported(timestampMs: Long = System.currentTimeMillis()) {
        lastRealtimeAnrAtMs = timestampMs
    }

    internal fun shouldSuppressTraceFileAnr(
        fileName: String,
        observedAtMs: Long = System.currentTimeMillis(),
    ): Boolean {
        // Files with these prefixes are always suppressed, whatever the timing.
        if (fileName.startsWith(MANUAL_TRACE_PREFIX) || fileName.startsWith(MAIN_STACK_PREFIX)) {
            return true
        }
        val lastRealtimeMs = lastRealtimeAnrAtMs
        // A trace file seen 0 to 60,000 ms after a watchdog report is taken as the same ANR. A
        // negative gap is not suppressed, and 0 means nothing reported yet. Example: report at
        // 10,000 and file at 70,000 is suppressed, while a file at 70,001 is not.
        return lastRealtimeMs > 0L && observedAtMs - lastRealtimeMs in 0..TRACE_FILE_DEDUP_WINDOW_MS
    }

    internal fun confirmAnrByActivityManager(): Boolean {
        // Foreground checks poll up to 42 times with 500 ms between them, so at most 41 sleeps
        // block this thread for about 20.5 s. Background checks poll once without sleeping.
        val attempts = if (foregroundProvider() && foregroundVerificationDelay) {
            FOREGROUND_AM_VERIFY_ATTEMPTS
        } else {
            BACKGROUND_AM_VERIFY_ATTEMPTS
        }
        // Without an ActivityManager the ANR cannot be checked, so the trace file is accepted.
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return true
        repeat(attempts) { attempt ->
            val hasAnr = runCatching {
                manager.processesInErrorState?.any { processInfo ->
                    processInfo.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING
                } == true
            }.getOrDefault(false)
            if (hasAnr) {
                return true
            }
            if (attempt < attempts - 1) {
                try {
                    Thread.sleep(ACTIVITY_MANAGER_POLL_INTERVAL_MS)
                } catch (_: InterruptedException) {
                    // Restores the interrupt flag and reports the ANR as unconfirmed.
                    Thread.currentThread().interrupt()
                    return false
                }
            }
        }
        return false
    }
}
