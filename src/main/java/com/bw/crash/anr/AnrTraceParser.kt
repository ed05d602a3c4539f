/*
 * Reads a trace file as UTF-8 and keeps at most the first 512 KiB, adding a truncation marker when
 * it cuts. It returns null for missing, unreadable or blank files.
 */
package com.bw.crash.anr

import java.io.File

object AnrTraceParser {
    private const val MAX_TRACE_BYTES = 512 * 1024

    fun parse(file: File): String? {
        if (!file.exists() || !file.isFile) {
            return null
        }
        return runCatching {
            val bytes = file.readBytes()
            if (bytes.size > MAX_TRACE_BYTES) {
                String(bytes.copyOf(MAX_TRACE_BYTES), Charsets.UTF_8)
                    .trimEnd() + "\n...[truncated]"
            } else {
                String(bytes, Charsets.UTF_8).trimEnd()
            }
        }.getOrNull()?.takeIf { it.isNotBlank() }
    }
}
