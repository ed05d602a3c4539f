/*
 * Watches a trace directory and passes each trace file's text to a callback once. start first
 * scans the existing files, oldest first, then registers a FileObserver for finished writes and
 * for files moved in. Both paths go through processFile, which filters by name prefix, removes
 * duplicates by absolute path in a synchronized set, and reads the file with AnrTraceParser.
 * cleanupOldFiles deletes aged files and forgets their paths, so a new file at the same path is
 * handled again.
 */
package com.bw.crash.anr

import android.os.FileObserver
import java.io.File
import java.util.Collections

/**
 * 监听 Bugly trace 目录，捕获文件生成事件并回调解析后的 trace。
 */
class AnrTraceObserver(
    private val traceDirectory: File,
    private val onTraceCaptured: (nativeTrace: String, sourceFileName: String) -> Unit
) {
    private var observer: FileObserver? = null
    private val processed = Collections.synchronizedSet(mutableSetOf<String>())

    fun start() {
        if (!traceDirectory.exists()) {
            traceDirectory.mkdirs()
        }
        scanExistingFiles()
        // The scan runs on every call, but a second call does not register a second observer.
        if (observer != null) {
            return
        }
        observer = (object : FileObserver(
            traceDirectory.absolutePath,
            FileObserver.CLOSE_WRITE or FileObserver.MOVED_TO
        ) {
            override fun onEvent(event: Int, path: String?) {
                val fileName = path?.trim().orEmpty()
                if (fileName.isEmpty()) {
                    return
                }
                processFile(File(traceDirectory, fileName))
            }
        }).also { it.startWatching() }
    }

    fun stop() {
        observer?.stopWatching()
        observer = null
    }

    fun scanExistingFiles() {
        traceDirectory.listFiles()
            ?.sortedBy { it.lastModified() }
            ?.forEach(::processFile)
    }

    fun cleanupOldFiles(maxAgeMs: Long = DEFAULT_TRACE_TTL_MS) {
        val threshold = System.currentTimeMillis() - maxAgeMs
        traceDirectory.listFiles()?.forEach { file ->
            if (file.isFile && file.lastModified() < threshold) {
                file.delete()
                processed.remove(file.absolutePath)
            }
        }
    }

    private fun processFile(file: File) {
        if (!file.isFile || !isTraceFile(file.name)) {
            return
        }
        // add returns false for a path already seen, so a file found by both the scan and the
        // observer is reported once. A file whose parse yields null also stays marked.
        if (!processed.add(file.absolutePath)) {
            return
        }
        AnrTraceParser.parse(file)?.let { trace ->
            onTraceCaptured(trace, file.name)
        }
    }

    private fun isTraceFile(fileName: String): Boolean {
        return fileName.startsWith("bugly_trace_") ||
            fileName.startsWith("manual_bugly_trace_") ||
            fileName.startsWith("main_stack_record_")
    }

    companion object {
        private const val DEFAULT_TRACE_TTL_MS = 7L * 24L * 60L * 60L * 1000L
    }
}
