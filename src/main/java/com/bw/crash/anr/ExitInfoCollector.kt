package com.bw.crash.anr

import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import com.bw.crash.collector.FingerprintGenerator
import com.bw.crash.model.CrashReport
import com.bw.crash.model.CrashType
import com.bw.crash.model.DeviceInfo
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * Collects crash reasons from ApplicationExitInfo (API 30+) on app startup.
 *
 * This provides historical crash/ANR information that was collected by the system
 * when the app was not running, such as:
 * - ANR crashes with stack traces
 * - Native crashes (tombstones)
 * - Low memory and resource exhaustion kills
 *
 * Usage: Call collectExitReasonsAsync() early in your Application.onCreate()
 *
 * @param context Application context
 * @param collectAnr Whether to collect ANR reasons
 * @param collectNativeCrash Whether to collect native crashes
 * @param collectLowMemory Whether to collect low memory kills
 * @param recordAnrMainStack Whether the ANR report stack records the main-thread stack
 * @param attachAnrTraceSummary Whether to attach the ANR trace summary to the report
 * @param onExitInfoDetected Callback when exit info is detected
 */
@RequiresApi(Build.VERSION_CODES.R)
class ExitInfoCollector(
    private val context: Context,
    private val collectAnr: Boolean = true,
    private val collectNativeCrash: Boolean = true,
    private val collectLowMemory: Boolean = false,
    private val recordAnrMainStack: Boolean = true,
    private val attachAnrTraceSummary: Boolean = true,
    private val onExitInfoDetected: (CrashReport) -> Boolean
) {
    /**
     * Same file that markWatchdogAnrReported writes, so the ANR window check sees watchdog
     * entries.
     */
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // Per-reason-group timestamp keys so that when only some types are enabled,
    // we don't skip historical records due to a global timestamp shared across types.
    private val lastTimestampKey: String = when {
        // Both groups enabled share the base key, and a low-memory-only setup falls back to that
        // same key, so switching between those two setups keeps one shared watermark.
        collectAnr && collectNativeCrash -> KEY_LAST_TIMESTAMP
        collectAnr -> "${KEY_LAST_TIMESTAMP}_anr"
        collectNativeCrash -> "${KEY_LAST_TIMESTAMP}_native"
        else -> KEY_LAST_TIMESTAMP  // fallback (low-memory only)
    }

    /**
     * Shutdown the collector and reject new operations.
     */
    fun shutdown() {
        isAlive = false
        // Interrupts a running collection; the loop also stops at its next isAlive check.
        try { executor.shutdownNow() } catch (_: Exception) {}
    }

    // Single daemon thread for exit-info collection.
    private val executor = Executors.newSingleThreadExecutor { r ->
        Thread(r, "BWCrash-ExitInfo").apply { isDaemon = true }
    }

    @Volatile private var isAlive = true

    /**
     * Collect exit reasons asynchronously.
     * Should be called once during app startup.
     */
    fun collectExitReasonsAsync() {
        // The single thread runs collections one at a time, so two calls never interleave their
        // prefs writes.
        executor.execute {
            try {
                collectExitReasonsInternal()
            } catch (e: Exception) {
                Log.w(TAG, "Failed to collect exit reasons", e)
            }
        }
    }

    private fun collectExitReasonsInternal() {
        if (!isAlive) return

        // Without ActivityManager the stored watermark is left unchanged.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return

        val packageName = context.packageName
        // 0 on first run, so every returned record is newer than the watermark.
        val lastProcessedTimestamp = prefs.getLong(lastTimestampKey, 0L)

        // Strict main-process filtering.
        // Resolve current process name via Application.getProcessName() with
        // ActivityManager fallback for older APIs.
        val mainProcessName = resolveMainProcessName(context)

        // Get historical exit reasons for this app (up to 16 most recent)
        val exitReasons = activityManager.getHistoricalProcessExitReasons(packageName, 0, 16)

        var latestTimestamp = lastProcessedTimestamp

        for (exitInfo in exitReasons) {
            // Returning here skips the final watermark save, so the next run re-reads unprocessed
            // records; accepted ones are still blocked by their dedupe keys.
            if (!isAlive) return

            val timestamp = exitInfo.timestamp
            if (timestamp <= lastProcessedTimestamp) {
                continue
            }

            // Skip non-main-process records
            if (exitInfo.processName != null && exitInfo.processName != mainProcessName) {
                // mainProcessName is the name of the process running this code; run from a
                // secondary process, this keeps that process's records. Records with a null
                // processName are never filtered out.
                continue
            }

            // Stable de-dupe key (timestamp + pid + reason), so records sharing the same
            // millisecond timestamp don't collide.
            val dedupeKey = "${KEY_REPORTED_PREFIX}${timestamp}_${exitInfo.pid}_${exitInfo.reason}"
            if (prefs.getBoolean(dedupeKey, false)) {
                // An already-marked record still moves the watermark, so it drops out through the
                // timestamp check next run.
                latestTimestamp = max(latestTimestamp, timestamp)
                continue
            }

            // Skip system ANR records already reported by the watchdog within the
            // dedup window, so the same ANR isn't counted twice.
            if (exitInfo.reason == ApplicationExitInfo.REASON_ANR &&
                hasWatchdogReportedAnrNear(timestamp)
            ) {
                // Marking the record stops it from being reported later, even after the watchdog
                // entry is pruned.
                prefs.edit().putBoolean(dedupeKey, true).apply()
                latestTimestamp = max(latestTimestamp, timestamp)
                continue
            }

            // The watermark advances here, before the callback, so the next run skips this record
            // by timestamp whatever the callback returns; only the dedupe key records whether it
            // was accepted.
            latestTimestamp = max(latestTimestamp, timestamp)

            // Null means the type is disabled or the native trace was missing; either way the
            // record is not marked.
            val report = createReportFromExitInfo(exitInfo, timestamp)
            if (report != null && isAlive) {
                var shouldMark = false
                try {
                    // Runs on the executor thread; a throwing callback counts as false, so the
                    // record is not marked.
                    shouldMark = onExitInfoDetected(report)
                } catch (e: Exception) {
                    Log.w(TAG, "onExitInfoDetected threw", e)
                }
                // Mark reported only after onExitInfoDetected returns true.
                if (shouldMark) {
                    // With false, no key is set, but the watermark has already passed this record.
                    prefs.edit().putBoolean(dedupeKey, true).apply()
                }
            }
        }

        // Save the latest processed timestamp
        prefs.edit().putLong(lastTimestampKey, latestTimestamp).apply()

        // Clean up old dedupeKey entries to prevent unbounded SharedPreferences growth.
        pruneDedupeKeys()
    }

    /**
     * Check if the watchdog already reported an ANR within ±[WATCHDOG_DEDUP_WINDOW_MS]
     * of the given timestamp.
     */
    private fun hasWatchdogReportedAnrNear(exitTimestamp: Long): Boolean {
        try {
            // Scans every entry in the prefs file for each ANR record; pruneDedupeKeys keeps that
            // scan bounded.
            for ((key, value) in prefs.all) {
                if (!key.startsWith(KEY_WATCHDOG_WINDOW_PREFIX)) continue
                val ts = value as? Long ?: continue
                // The window is inclusive on both sides: a watchdog entry at 1_000_000 matches
                // exit timestamps from 940_000 to 1_060_000.
                if (abs(ts - exitTimestamp) <= WATCHDOG_DEDUP_WINDOW_MS) {
                    return true
                }
            }
        } catch (_: Exception) {}
        return false
    }

    /**
     * Remove de-dupe/watchdog-window entries older than 7 days to bound SharedPreferences
     * growth. Called at the end of each collectExitReasonsInternal cycle.
     */
    private fun pruneDedupeKeys() {
        try {
            // 7 days = 604_800_000 ms. Wall-clock now is compared with stored exit and watchdog
            // timestamps, which are also wall-clock millis.
            val thresholdMs = System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000L
            val editor = prefs.edit()
            var pruned = 0
            for ((key, value) in prefs.all) {
                val ts: Long = when {
                    // The first underscore segment after the prefix is the exit timestamp, e.g.
                    // "reported_5000_1234_6" gives 5000; unparsable keys are kept.
                    key.startsWith(KEY_REPORTED_PREFIX) -> {
                        // Key format: reported_{timestamp}_{pid}_{reason}
                        key.removePrefix(KEY_REPORTED_PREFIX).split("_").firstOrNull()?.toLongOrNull() ?: continue
                    }
                    key.startsWith(KEY_WATCHDOG_WINDOW_PREFIX) -> {
                        (value as? Long) ?: continue
                    }
                    else -> continue
                }
                if (ts < thresholdMs) {
                    editor.remove(key)
                    pruned++
                }
            }
            // Nothing is written when no entry is old enough.
            if (pruned > 0) editor.apply()
        } catch (_: Exception) {}
    }

    internal fun createReportFromExitInfo(exitInfo: ApplicationExitInfo, timestamp: Long): CrashReport? {
        return when (exitInfo.reason) {
            ApplicationExitInfo.REASON_ANR -> {
                if (collectAnr) createANRReport(exitInfo, timestamp) else null
            }
            ApplicationExitInfo.REASON_CRASH_NATIVE -> {
                // createNativeCrashReport needs API 31, so on API 30 native records yield null
                // here, yet the loop has already moved the watermark past them.
                if (collectNativeCrash && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    createNativeCrashReport(exitInfo, timestamp)
                } else null
            }
            ApplicationExitInfo.REASON_LOW_MEMORY -> {
                if (collectLowMemory) {
                    createMemoryExitReport(
                        exitInfo,
                        timestamp,
                        oomKind = "android_low_memory_exit",
                        message = "Out of Memory (System Low Memory Kill)"
                    )
                } else null
            }
            ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> {
                // Treat EXCESSIVE_RESOURCE_USAGE as oom (same gate as LOW_MEMORY):
                // resource exhaustion is a system resource kill like a low-memory kill.
                if (collectLowMemory) {
                    createMemoryExitReport(
                        exitInfo,
                        timestamp,
                        oomKind = "android_resource_exit",
                        message = "Out of Memory or Resource Exhaustion (System)"
                    )
                } else null
            }
            else -> null
        }
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private fun createANRReport(exitInfo: ApplicationExitInfo, timestamp: Long): CrashReport {
        // May be null; summary, stack and sampled stacks are then built from a null trace and
        // traceAvailable is false.
        val traceData = readTraceSafely(exitInfo)
        // Parse the structured summary once.
        val summary = ANRTraceSummary.summarize(traceData)

        val exceptionMessage = "Application Not Responding (System)"

        // Readable main-thread stack for the report.
        val mainThreadStack = ANRTraceSummary.buildReportStack(traceData, recordMainStack = recordAnrMainStack)

        // Fingerprint uses the trace summary when available, otherwise the report stack.
        // The report `stack` still uses the readable main-thread stack for display.
        val fingerprintSource = summary ?: mainThreadStack
        // Falls back to mainThreadStack when the summary is null, so the grouping source differs
        // with trace content.
        val fingerprint = FingerprintGenerator.generateFingerprint(
            type = CrashType.ANR,
            message = "ANR",
            stack = fingerprintSource
        )

        val ext = mutableMapOf<String, JsonElement>()
        ext["source"] = JsonPrimitive("exit_info")
        ext["confidence"] = JsonPrimitive("system")
        ext["sdkInt"] = JsonPrimitive(Build.VERSION.SDK_INT)
        ext["exitReason"] = JsonPrimitive(exitInfo.reason)
        ext["reasonName"] = JsonPrimitive(getReasonName(exitInfo.reason))
        ext["processName"] = JsonPrimitive(exitInfo.processName ?: "unknown")
        ext["pid"] = JsonPrimitive(exitInfo.pid)
        ext["importance"] = JsonPrimitive(exitInfo.importance)
        ext["traceAvailable"] = JsonPrimitive(traceData != null)
        ext["traceTruncated"] = JsonPrimitive((traceData?.length ?: 0) >= MAX_TRACE_SIZE)
        ext["historical"] = JsonPrimitive(true)
        // Surface the policy flag so downstream can tell whether `stack` is the
        // actual main-thread stack.
        ext["recordedMainThreadStack"] = JsonPrimitive(recordAnrMainStack)

        // Honor `attachAnrTraceSummary`: when off, the fingerprint is still sent
        // but the structured summary payload is dropped.
        if (attachAnrTraceSummary && summary != null) {
            ext["anrTraceSummary"] = JsonPrimitive(summary)
        }
        // Multi-sample stacks, independent of `recordAnrMainStack`; emitted under
        // `sampledStacks` only if the trace yields any.
        ANRTraceSummary.buildSampledStacks(traceData, timestamp, "exit_info_anr")?.let {
            ext["sampledStacks"] = it
        }
        exitInfo.description?.let { ext["exitDescription"] = JsonPrimitive(it) }

        // reportId uses only the timestamp, so two records in the same millisecond share it even
        // though their dedupe keys differ.
        return CrashReport(
            appId = "",
            appVersion = "",
            sdkVersion = "",
            type = CrashType.ANR,
            message = exceptionMessage,
            stack = mainThreadStack,
            fingerprint = fingerprint,
            deviceId = "",
            device = DeviceInfo(brand = "", model = "", osVersion = "", manufacturer = ""),
            user = null,
            breadcrumbs = emptyList(),
            sessionId = "",
            metadata = ext,
            timestamp = timestamp,
            eventId = "exit-info-$timestamp"
        )
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private fun createMemoryExitReport(
        exitInfo: ApplicationExitInfo,
        timestamp: Long,
        oomKind: String,
        message: String
    ): CrashReport {
        val processName = exitInfo.processName ?: "unknown"
        val systemDescription = exitInfo.description

        val displayStack = buildString {
            appendLine("reason: ${getReasonName(exitInfo.reason)}")
            appendLine("process: $processName")
            appendLine("pid: ${exitInfo.pid}")
            appendLine("importance: ${exitInfo.importance}")
            appendLine("pss: ${exitInfo.pss}KB")
            appendLine("rss: ${exitInfo.rss}KB")
            systemDescription?.takeIf { it.isNotBlank() }?.let { appendLine("description: $it") }
        }

        // Only the process name feeds the fingerprint, so low-memory and resource kills of one
        // process group together regardless of pss, rss or reason.
        val fingerprint = FingerprintGenerator.generateFingerprint(
            type = CrashType.OOM,
            message = "Low Memory Kill",
            stack = processName
        )

        val ext = mutableMapOf<String, JsonElement>()
        ext["source"] = JsonPrimitive("exit_info")
        ext["confidence"] = JsonPrimitive("system")
        ext["crashCategory"] = JsonPrimitive("oom")
        ext["oomKind"] = JsonPrimitive(oomKind)
        // A historical ApplicationExitInfo OOM does NOT prove the OOM handler ran in
        // the previous process, so it is not claimed as handler evidence.
        ext["crashMechanism"] = JsonPrimitive("exit_info")
        ext["sdkInt"] = JsonPrimitive(Build.VERSION.SDK_INT)
        ext["exitReason"] = JsonPrimitive(exitInfo.reason)
        ext["reasonName"] = JsonPrimitive(getReasonName(exitInfo.reason))
        ext["processName"] = JsonPrimitive(processName)
        ext["pid"] = JsonPrimitive(exitInfo.pid)
        ext["importance"] = JsonPrimitive(exitInfo.importance)
        ext["pssKb"] = JsonPrimitive(exitInfo.pss)
        ext["rssKb"] = JsonPrimitive(exitInfo.rss)
        ext["memorySnapshot"] = buildExitMemorySnapshot(exitInfo)
        ext["historical"] = JsonPrimitive(true)
        systemDescription?.let { ext["exitDescription"] = JsonPrimitive(it) }

        return CrashReport(
            appId = "",
            appVersion = "",
            sdkVersion = "",
            type = CrashType.OOM,
            message = message,
            stack = displayStack,
            fingerprint = fingerprint,
            deviceId = "",
            device = DeviceInfo(brand = "", model = "", osVersion = "", manufacturer = ""),
            user = null,
            breadcrumbs = emptyList(),
            sessionId = "",
            metadata = ext,
            timestamp = timestamp,
            eventId = "exit-info-$timestamp"
        )
    }

    private fun buildExitMemorySnapshot(exitInfo: ApplicationExitInfo): JsonObject {
        return buildJsonObject {
            put("pssKb", JsonPrimitive(exitInfo.pss))
            put("rssKb", JsonPrimitive(exitInfo.rss))
            put("importance", JsonPrimitive(exitInfo.importance))
        }
    }

    @RequiresApi(Build.VERSION_CODES.S)
    private fun createNativeCrashReport(exitInfo: ApplicationExitInfo, timestamp: Long): CrashReport? {
        // No readable trace means no report; the record is left unmarked.
        val traceData = readTraceSafely(exitInfo) ?: return null

        val fingerprint = FingerprintGenerator.generateFingerprint(
            type = CrashType.NATIVE,
            message = "Native Crash",
            stack = traceData
        )

        val ext = mutableMapOf<String, JsonElement>()
        ext["source"] = JsonPrimitive("exit_info")
        ext["confidence"] = JsonPrimitive("system")
        ext["sdkInt"] = JsonPrimitive(Build.VERSION.SDK_INT)
        ext["exitReason"] = JsonPrimitive(exitInfo.reason)
        ext["reasonName"] = JsonPrimitive(getReasonName(exitInfo.reason))
        ext["processName"] = JsonPrimitive(exitInfo.processName ?: "unknown")
        ext["pid"] = JsonPrimitive(exitInfo.pid)
        ext["importance"] = JsonPrimitive(exitInfo.importance)
        ext["traceFormat"] = JsonPrimitive("tombstone")
        ext["historical"] = JsonPrimitive(true)
        exitInfo.description?.let { ext["exitDescription"] = JsonPrimitive(it) }

        return CrashReport(
            appId = "",
            appVersion = "",
            sdkVersion = "",
            type = CrashType.NATIVE,
            message = "Native Crash (System Tombstone)",
            stack = traceData,
            fingerprint = fingerprint,
            deviceId = "",
            device = DeviceInfo(brand = "", model = "", osVersion = "", manufacturer = ""),
            user = null,
            breadcrumbs = emptyList(),
            sessionId = "",
            metadata = ext,
            timestamp = timestamp,
            eventId = "exit-info-$timestamp"
        )
    }

    /**
     * Safely read trace from ApplicationExitInfo with size limit to prevent OOM.
     *
     * Native crash traces that don't look like text are decoded by [TombstoneProtoParser];
     * if that fails, the bytes are read as UTF-8 text.
     */
    private fun readTraceSafely(exitInfo: ApplicationExitInfo): String? {
        return try {
            val stream = exitInfo.traceInputStream ?: return null
            stream.use { s ->
                val (bytes, truncated) = readCapped(s, MAX_TRACE_SIZE)
                // A zero-byte trace is treated the same as no trace.
                if (bytes.isEmpty()) return null

                // A native crash trace may be protobuf: if it isn't text, try the
                // tombstone decode. Fall back to UTF-8 if parse fails.
                if (exitInfo.reason == ApplicationExitInfo.REASON_CRASH_NATIVE &&
                    !TombstoneProtoParser.isLikelyTextTrace(bytes)
                ) {
                    // The truncation flag is handed to the parser, so the suffix below is appended
                    // only on the UTF-8 path.
                    val parsed = TombstoneProtoParser.parseToText(bytes, truncated)
                    if (parsed != null) {
                        return parsed
                    }
                }

                // A multi-byte character cut at the cap decodes as a replacement character.
                val text = String(bytes, Charsets.UTF_8)
                if (truncated) text + "\n... [trace truncated due to size limit]" else text
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to read trace from exit info", e)
            null
        }
    }

    /**
     * Read up to [maxBytes] from [stream], return bytes + whether the stream had more bytes.
     */
    private fun readCapped(stream: InputStream, maxBytes: Int): Pair<ByteArray, Boolean> {
        // Initial capacity is capped at 64 KiB so small traces don't allocate the full 1 MiB up
        // front.
        val buffer = ByteArrayOutputStream(minOf(maxBytes, 65_536))
        val readBuf = ByteArray(8_192)
        var totalRead = 0
        // At the 1 MiB cap with 8 KiB chunks this takes at least 128 reads; each read is clamped
        // so the total never exceeds maxBytes.
        while (totalRead < maxBytes) {
            val toRead = minOf(readBuf.size, maxBytes - totalRead)
            val n = stream.read(readBuf, 0, toRead)
            // End of stream before the cap means nothing was cut off.
            if (n < 0) return buffer.toByteArray() to false
            buffer.write(readBuf, 0, n)
            totalRead += n
        }
        // One-byte probe to detect truncation; the byte is discarded, which is harmless because
        // the stream is closed right after.
        val hasMore = stream.read() != -1
        return buffer.toByteArray() to hasMore
    }

    private fun getReasonName(reason: Int): String = when (reason) {
        ApplicationExitInfo.REASON_ANR -> "ANR"
        ApplicationExitInfo.REASON_CRASH -> "CRASH"
        ApplicationExitInfo.REASON_CRASH_NATIVE -> "CRASH_NATIVE"
        ApplicationExitInfo.REASON_LOW_MEMORY -> "LOW_MEMORY"
        ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> "EXCESSIVE_RESOURCE"
        ApplicationExitInfo.REASON_USER_REQUESTED -> "USER_REQUESTED"
        ApplicationExitInfo.REASON_USER_STOPPED -> "USER_STOPPED"
        else -> "UNKNOWN($reason)"
    }

    companion object {
        /**
         * 1_048_576 bytes, applied to raw trace bytes before decoding.
         */
        private const val MAX_TRACE_SIZE = 1024 * 1024  // 1MB max

        private const val PREFS_NAME = "bw_crash_exit_info"
        private const val KEY_LAST_TIMESTAMP = "last_processed_timestamp"
        private const val TAG = "ExitInfoCollector"

        // Track which exit info records we've already reported to avoid duplicates
        private const val KEY_REPORTED_PREFIX = "reported_"

        // Watchdog-reported ANR timestamps. If the watchdog fired within ±60s,
        // we skip the exit-info record to prevent double-counted system/runtime ANR.
        private const val KEY_WATCHDOG_WINDOW_PREFIX = "watchdog_anr_"

        const val WATCHDOG_DEDUP_WINDOW_MS = 60_000L

        /**
         * Records a watchdog-reported ANR in SharedPreferences so the exit-info
         * collector can check it before emitting.
         */
        fun markWatchdogAnrReported(context: Context, timestamp: Long) {
            try {
                // One key per timestamp, so several watchdog ANRs coexist; the same timestamp
                // overwrites. Entries are pruned only when the collector runs.
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putLong("$KEY_WATCHDOG_WINDOW_PREFIX$timestamp", timestamp)
                    .apply()
            } catch (_: Exception) {}
        }

        /**
         * Resolve current app process name in the safest way available.
         *   - API 28+: Application.getProcessName().
         *   - otherwise: ActivityManager.getRunningAppProcesses() fallback.
         *   - last resort: package name.
         */
        fun resolveMainProcessName(context: Context): String {
            // Prefer the platform API on API 28+.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    // Application.getProcessName exists from API 28, matching the check above.
                    val name = Application.getProcessName()
                    // Guard against an empty string being returned.
                    if (!name.isNullOrEmpty()) return name
                } catch (_: Throwable) {
                    // Fall through.
                }
            }
            // Fallback: ActivityManager list.
            try {
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                val myPid = android.os.Process.myPid()
                val processes = am?.runningAppProcesses
                if (processes != null) {
                    for (p in processes) {
                        // Matches this process by pid; entries with an empty name are skipped.
                        if (p.pid == myPid && !p.processName.isNullOrEmpty()) {
                            return p.processName
                        }
                    }
                }
            } catch (_: Throwable) {
                // Fall through.
            }
            // Last resort: package name.
            return context.packageName
        }
    }
}
