/*
 * Flushes BWCrash.batchSender and swallows any Exception, including the NullPointerException
 * raised when no sender is set.
 */
package com.bw.crash

/** 刷新待上传的崩溃，失败时忽略 */
internal object PendingCrashUploadTask : () -> Unit {

    override fun invoke() {
        flushPendingCrashes()
    }

    private fun flushPendingCrashes() {
        try {
            BWCrash.batchSender!!.flush()
        } catch (_: Exception) {
        }
    }
}
