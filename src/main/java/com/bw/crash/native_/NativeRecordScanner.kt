/*
 * Reads a fixed set of native record files from the crash directory as text attachments, and
 * prunes that directory by age and by total size. collectAttachments only reads. cleanupOldFiles
 * first deletes record and .meta files older than the retention period, then lists the directory
 * again and removes the oldest record files until their combined size fits the byte limit.
 */
package com.bw.crash.native_

import java.io.File

internal class NativeRecordScanner(
    private val crashDir: File,
    private val retentionDays: Int = 7,
    private val maxTotalBytes: Int = 256 * 1024
) {

    data class NativeRecordAttachment(
        val name: String,
        val content: String
    )

    fun collectAttachments(): List<NativeRecordAttachment> {
        if (!crashDir.exists() || !crashDir.isDirectory) return emptyList()

        return buildList {
            // The set keeps insertion order, so attachments come in the order listed below.
            // Unreadable or blank files are skipped, and content is trimmed before it is cut to
            // 32,768 characters.
            for (fileName in RECORD_FILE_NAMES) {
                val file = File(crashDir, fileName)
                if (!file.exists() || !file.isFile) continue
                val content = runCatching { file.readText().trim() }.getOrNull()
                    ?.take(MAX_ATTACHMENT_CHARS)
                    .orEmpty()
                if (content.isNotBlank()) {
                    add(
                        NativeRecordAttachment(
                            name = fileName,
                            content = content
                        )
                    )
                }
            }
        }
    }

    fun cleanupOldFiles() {
        // A retention of zero or less counts as one day. The conversion to Long comes before the
        // multiply, so 7 days gives 604,800,000 ms without Int overflow.
        val cutoff = System.currentTimeMillis() - retentionDays.coerceAtLeast(1).toLong() * 24 * 60 * 60 * 1000
        crashDir.listFiles()
            ?.filter { file ->
                file.isFile && (file.name in RECORD_FILE_NAMES || file.extension == "meta")
            }
            ?.forEach { file ->
                if (file.lastModified() < cutoff) {
                    file.delete()
                }
            }

        val recordFiles = crashDir.listFiles()?.filter { it.isFile && it.name in RECORD_FILE_NAMES }.orEmpty()
        trimByTotalBytes(recordFiles)
    }

    private fun trimByTotalBytes(files: List<File>) {
        var totalBytes = files.sumOf { it.length() }
        if (totalBytes <= maxTotalBytes) return

        // Delete oldest files first until the total size fits
        files.sortedBy { it.lastModified() }.forEach { file ->
            if (totalBytes <= maxTotalBytes) return
            // With the default 262,144-byte limit and files of 200, 100 and 50 KiB, oldest first,
            // deleting the 200 KiB file leaves 150 KiB, and the check above then returns from the
            // whole function. A failed delete leaves the total unchanged and moves on to the next
            // file.
            val size = file.length()
            if (file.delete()) {
                totalBytes -= size
            }
        }
    }

    companion object {
        private const val MAX_ATTACHMENT_CHARS = 32 * 1024
        private val RECORD_FILE_NAMES = setOf(
            "reg_record.txt",
            "map_record.txt",
            "backup_record.txt",
            "native_record_lock"
        )
    }
}
