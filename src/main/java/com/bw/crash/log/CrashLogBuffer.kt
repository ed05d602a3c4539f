/*
 * Keeps recent log entries in a deque, dropping the oldest so their combined length stays at or
 * under maxChars, and reports a newline-joined snapshot through onSnapshotChanged. append formats
 * an entry, appendFormatted stores it and evicts old ones, then persistSnapshotIfNeeded throttles
 * the callback. clear empties everything and reports null. Public methods are synchronized on the
 * instance, so the callback runs while the lock is held.
 */
package com.bw.crash.log

import com.bw.crash.LogLevel

/**
 * 轻量级日志环形缓冲区。
 *
 * 按字符总量保留最近的日志，通过 [snapshot] 获取近期日志。
 */
internal class CrashLogBuffer(
    private val maxChars: Int = DEFAULT_MAX_CHARS,
    private val maxEntryChars: Int = DEFAULT_MAX_ENTRY_CHARS,
    private val snapshotPersistIntervalMs: Long = DEFAULT_SNAPSHOT_PERSIST_INTERVAL_MS,
    private val onSnapshotChanged: (String?) -> Unit = {},
) {
    private val lines = ArrayDeque<String>()
    private var totalChars = 0
    // Zero means nothing has been reported since construction or the last clear, which makes the
    // next append report at once.
    private var lastSnapshotPersistAtMs = 0L

    @Synchronized
    fun append(level: LogLevel, tag: String, message: String, throwable: Throwable? = null) {
        val normalizedMessage = buildString {
            append(message)
            if (throwable != null) {
                append('\n')
                append(throwable.toLogString())
            }
        }

        val entry = buildString {
            append(System.currentTimeMillis())
            append(' ')
            append(level.name.take(1))
            append('/')
            append(tag)
            append(": ")
            // Only the message is capped. For example, a 600-char message keeps 512 chars, with
            // the timestamp, level letter and tag added on top.
            append(normalizedMessage.take(maxEntryChars))
        }

        appendFormatted(entry)
    }

    @Synchronized
    fun snapshot(): String? {
        if (lines.isEmpty()) return null
        return lines.joinToString(separator = "\n")
    }

    @Synchronized
    fun clear() {
        lines.clear()
        totalChars = 0
        lastSnapshotPersistAtMs = 0L
        onSnapshotChanged(null)
    }

    private fun appendFormatted(entry: String) {
        if (entry.isBlank()) return

        lines.addLast(entry)
        totalChars += entry.length

        // If one entry alone exceeds maxChars, the loop removes it as well, leaving the buffer
        // empty so snapshot returns null.
        while (totalChars > maxChars && lines.isNotEmpty()) {
            val removed = lines.removeFirst()
            totalChars -= removed.length
        }
        persistSnapshotIfNeeded()
    }

    // 首次写入立即回调，之后按间隔节流
    private fun persistSnapshotIfNeeded(
        nowMs: Long = System.currentTimeMillis(),
    ) {
        // With a 1000 ms interval, appends at 5000, 5400 and 6000 report at 5000 and 6000 only.
        // The change at 5400 surfaces only with a later append.
        if (lastSnapshotPersistAtMs == 0L ||
            nowMs - lastSnapshotPersistAtMs >= snapshotPersistIntervalMs
        ) {
            lastSnapshotPersistAtMs = nowMs
            onSnapshotChanged(snapshot())
        }
    }

    private fun Throwable.toLogString(): String = buildString {
        append(this@toLogString::class.java.name)
        this@toLogString.message?.takeIf { it.isNotBlank() }?.let {
            append(": ")
            append(it)
        }
        stackTrace.forEach { stackTraceElement ->
            append("\n  at ")
            append(stackTraceElement.toString())
        }
    }

    private companion object {
        const val DEFAULT_MAX_CHARS = 128 * 1024
        const val DEFAULT_MAX_ENTRY_CHARS = 512
        const val DEFAULT_SNAPSHOT_PERSIST_INTERVAL_MS = 1_000L
    }
}
