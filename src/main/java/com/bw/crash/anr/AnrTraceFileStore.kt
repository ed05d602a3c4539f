/*
 * Writes watchdog trace text into an app-private directory under timestamped names and deletes old
 * trace files. writeWatchdogArtifacts builds one millisecond timestamp suffix and uses it for the
 * trace file and, when asked, a second file. It then prunes aged files before returning the names.
 * traceDirectory exposes the same directory, so a watcher on it sees these writes.
 */
package com.bw.crash.anr

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AnrTraceFileStore(context: Context) {
    private val traceDir: File = context.getDir("bugly", 0)

    fun traceDirectory(): File = traceDir

    /**
     * Returns the trace file name first and the second file's name second; the second is null when
     * includeMainStack is false.
     */
    fun writeWatchdogArtifacts(trace: String, includeMainStack: Boolean): Pair<String?, String?> {
        val suffix = requireNotNull(FILE_FORMAT.get()).format(Date())
        val traceFile = File(traceDir, "manual_bugly_trace_$suffix.txt")
        if (!traceDir.exists()) {
            traceDir.mkdirs()
        }
        traceFile.writeText(trace)

        val mainStackFile = if (includeMainStack) {
            File(traceDir, "main_stack_record_$suffix.txt").also { it.writeText(trace) }
        } else {
            null
        }
        cleanupOldFiles()
        return traceFile.name to mainStackFile?.name
    }

    /**
     * Only files with the three trace prefixes are deleted, so other files in the directory
     * survive however old they are.
     */
    fun cleanupOldFiles(maxAgeMs: Long = DEFAULT_TRACE_TTL_MS) {
        val threshold = System.currentTimeMillis() - maxAgeMs
        traceDir.listFiles()?.forEach { file ->
            if (file.isFile && file.lastModified() < threshold) {
                val name = file.name
                if (name.startsWith("bugly_trace_") ||
                    name.startsWith("manual_bugly_trace_") ||
                    name.startsWith("main_stack_record_")
                ) {
                    file.delete()
                }
            }
        }
    }

    companion object {
        private const val DEFAULT_TRACE_TTL_MS = 7L * 24L * 60L * 60L * 1000L

        /**
         * Each thread gets its own formatter because SimpleDateFormat is not thread-safe.
         */
        private val FILE_FORMAT = object : ThreadLocal<SimpleDateFormat>() {
            override fun initialValue(): SimpleDateFormat {
                return SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US)
            }
        }
    }
}
