/*
 * Keeps a plain text log inside the crash directory, appending one formatted line per call and
 * cutting the file back to its newest 128 KiB once it grows past that. Every public method is
 * synchronized on the instance, so appends, reads and clears from different threads do not
 * interleave.
 */
package com.bw.crash.native_

import java.io.File
import java.io.IOException

internal class NativeLogBridge(private val crashDir: File) {

    private val logFile: File
        get() = File(crashDir, LOG_FILE_NAME)

    @Synchronized
    @Throws(IOException::class)
    fun append(level: String, tag: String, message: String) {
        if (!crashDir.exists()) {
            crashDir.mkdirs()
        }
        // The level is cut to 10 characters and the tag to 64, so a level of WARNING_LEVEL becomes
        // [WARNING_LE]; the message is kept whole.
        val line = "[${level.take(10)}] ${tag.take(64)}: $message\n"
        logFile.appendText(line)
        trimIfNeeded()
    }

    @Synchronized
    fun readPreview(): String? {
        if (!logFile.exists()) return null
        return runCatching { logFile.readText() }.getOrNull()?.trim().orEmpty().takeIf { it.isNotBlank() }
    }

    @Synchronized
    fun clear() {
        if (logFile.exists()) {
            logFile.delete()
        }
    }

    @Throws(IOException::class)
    private fun trimIfNeeded() {
        if (!logFile.exists()) return
        if (logFile.length() <= MAX_LOG_BYTES) return

        val bytes = logFile.readBytes()
        // Keeps the last 131,072 bytes, so the first kept line may be partial.
        val recent = bytes.takeLast(MAX_LOG_BYTES).toByteArray()
        logFile.writeText(String(recent))
    }

    companion object {
        private const val LOG_FILE_NAME = "BuglyNativeLog.txt"
        private const val MAX_LOG_BYTES = 128 * 1024
    }
}
