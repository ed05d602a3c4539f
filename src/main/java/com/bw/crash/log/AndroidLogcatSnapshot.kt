/*
 * Builds crash report text in logcat's threadtime layout. collectLogcatText runs logcat to dump
 * the crash and main buffers, drains its output on a daemon thread, and returns the trimmed text
 * or null. buildFatalPreview formats the crash as AndroidRuntime FATAL EXCEPTION lines, then
 * places an SDK snapshot and the logcat text after them under a "beginning of" header. The two
 * parts are joined so the total stays within MAX_PREVIEW_CHARS. When the log has to be cut, its
 * oldest lines are dropped first, and the crash section is kept whole whenever it fits.
 */
package com.bw.crash.log

import android.os.Process
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object AndroidLogcatSnapshot {
    private const val DEFAULT_LOGCAT_LINES = 240
    private const val DEFAULT_TIMEOUT_MS = 750L
    private const val MAX_PREVIEW_CHARS = 128 * 1024

    fun collectLogcatText(
        lines: Int = DEFAULT_LOGCAT_LINES,
        timeoutMs: Long = DEFAULT_TIMEOUT_MS
    ): String? {
        val builder = StringBuilder()
        // -d dumps and exits instead of streaming, and -t keeps only the last N lines; a count of
        // zero or less becomes one. If the process cannot start, the method returns null.
        val process = runCatching {
            ProcessBuilder(
                "logcat",
                "-b",
                "crash",
                "-b",
                "main",
                "-d",
                "-v",
                "threadtime",
                "-t",
                lines.coerceAtLeast(1).toString()
            ).redirectErrorStream(true)
                .start()
        }.getOrNull() ?: return null

        // Output is drained on a separate thread so the wait below can time out.
        val reader = Thread({
            runCatching {
                process.inputStream.bufferedReader().use { source ->
                    source.lineSequence().forEach { line ->
                        if (builder.length < MAX_PREVIEW_CHARS) {
                            synchronized(builder) { builder.appendLine(line) }
                        }
                    }
                }
            }
        }, "BWCrash-LogcatSnapshot").apply {
            // A daemon thread cannot keep the process alive if the read hangs.
            isDaemon = true
        }
        reader.start()

        runCatching {
            // Destroying logcat on timeout closes its output, which lets the reader's loop end.
            if (!process.waitFor(timeoutMs.coerceAtLeast(1L), TimeUnit.MILLISECONDS)) {
                process.destroy()
            }
            // Waits at most 100 ms more for the reader; whatever has been collected by then is
            // returned.
            reader.join(100L)
        }.onFailure {
            runCatching { process.destroy() }
        }

        // takeLast keeps the newest output. Empty or blank output gives null.
        return synchronized(builder) { builder.toString() }.trim().takeLast(MAX_PREVIEW_CHARS)
            .takeIf { it.isNotBlank() }
    }

    fun buildFatalPreview(
        packageName: String?,
        threadName: String?,
        message: String,
        stackTrace: String,
        sdkSnapshot: String?,
        logcatSnapshot: String?,
        timestampMs: Long = System.currentTimeMillis(),
        pid: Int = Process.myPid(),
        tid: Int = Process.myTid()
    ): String? {
        val crashSection = buildCrashSection(
            packageName = packageName,
            threadName = threadName,
            message = message,
            stackTrace = stackTrace,
            timestampMs = timestampMs,
            pid = pid,
            tid = tid
        ) ?: return null
        val mainSection = buildMainSection(
            sdkSnapshot = sdkSnapshot,
            logcatSnapshot = logcatSnapshot
        )
        return joinPreviewSections(
            crashSection = crashSection,
            mainSection = mainSection
        )
    }

    private fun buildCrashSection(
        packageName: String?,
        threadName: String?,
        message: String,
        stackTrace: String,
        timestampMs: Long,
        pid: Int,
        tid: Int
    ): String? {
        val timestamp = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(Date(timestampMs))
        // Every line is prefixed as "MM-dd HH:mm:ss.SSS pid tid E AndroidRuntime: ", using the
        // default time zone.
        val prefix = "$timestamp $pid $tid E AndroidRuntime: "
        val safeThreadName = threadName?.takeIf { it.isNotBlank() } ?: "unknown"
        val lines = mutableListOf<String>()
        lines += "--------- beginning of crash"
        lines += "${prefix}FATAL EXCEPTION: $safeThreadName"
        packageName?.takeIf { it.isNotBlank() }?.let {
            lines += "${prefix}Process: $it, PID: $pid"
        }
        val stackTraceLines = stackTrace.lineSequence()
            .map { it.trimEnd() }
            .filter { it.isNotBlank() }
            .toList()
        // The message is used only when the stack trace has no non-blank line; otherwise only the
        // stack lines are written.
        if (stackTraceLines.isEmpty()) {
            lines += "$prefix$message"
        } else {
            stackTraceLines.forEach { line ->
                lines += "$prefix$line"
            }
        }
        return lines.joinToString("\n").takeIf { it.isNotBlank() }
    }

    private fun buildMainSection(
        sdkSnapshot: String?,
        logcatSnapshot: String?
    ): String? {
        val snapshotSection = sdkSnapshot?.trim()?.takeIf { it.isNotBlank() }
        val logcatSection = logcatSnapshot?.trim()?.takeIf { it.isNotBlank() }
        // The SDK snapshot comes before the logcat text and is given its own header if it lacks
        // one.
        val merged = listOfNotNull(
            snapshotSection?.let { ensureBeginningHeader(it) },
            logcatSection
        )
        if (merged.isEmpty()) return null
        val mergedText = merged.joinToString("\n")
        // A main header is added only when no line anywhere starts with the marker. For example, a
        // null snapshot and logcat "x" give "--------- beginning of main\nx".
        return if (mergedText.lineSequence().any { it.startsWith("--------- beginning of ") }) {
            mergedText
        } else {
            "--------- beginning of main\n$mergedText"
        }
    }

    private fun ensureBeginningHeader(text: String): String {
        val firstLine = text.lineSequence().firstOrNull()
        return if (firstLine?.startsWith("--------- beginning of ") == true) {
            text
        } else {
            "--------- beginning of main\n$text"
        }
    }

    private fun joinPreviewSections(crashSection: String, mainSection: String?): String {
        val normalizedCrash = crashSection.trim()
        val normalizedMain = mainSection?.trim()?.takeIf { it.isNotBlank() }
        if (normalizedMain.isNullOrBlank()) {
            return normalizedCrash.take(MAX_PREVIEW_CHARS)
        }

        // One character is reserved for the separating newline.
        val remaining = MAX_PREVIEW_CHARS - 1 - normalizedCrash.length
        // With MAX_PREVIEW_CHARS at 131072, a crash section of 131071 characters leaves 0, so the
        // crash section is returned alone.
        if (remaining <= 0) {
            return normalizedCrash.take(MAX_PREVIEW_CHARS)
        }

        return buildString(MAX_PREVIEW_CHARS) {
            append(normalizedCrash)
            append('\n')
            append(trimLogSection(normalizedMain, remaining))
        }
    }

    // Keeps the leading "beginning of" header line, if any, and the newest tail of the log.
    private fun trimLogSection(text: String, maxChars: Int): String {
        if (text.length <= maxChars) return text
        val firstNewLine = text.indexOf('\n')
        if (firstNewLine > 0 && text.startsWith("--------- beginning of ")) {
            val header = text.substring(0, firstNewLine)
            // For example, with maxChars 100 and a 30-character header, the budget is 69, giving
            // 30 + 1 + 69 = 100 characters. If the budget is 0 or less, the plain tail below is
            // used instead.
            val budget = maxChars - header.length - 1
            if (budget > 0) {
                return buildString(maxChars) {
                    append(header)
                    append('\n')
                    // The tail can begin partway through a line.
                    append(text.takeLast(budget))
                }
            }
        }
        return text.takeLast(maxChars)
    }
}
