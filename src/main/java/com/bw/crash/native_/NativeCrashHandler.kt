/*
 * Loads the native crash library, prepares the dump directory and starts native handling, then
 * wraps the native calls and the files left in that directory. init must succeed first: every
 * native wrapper checks isInitialized and returns false, an empty list or nothing until then. The
 * file helpers work from crashDir instead, which init sets before the native start and keeps even
 * if that start fails. Minidumps are .dmp files, each possibly paired with a .meta file beside it.
 */
package com.bw.crash.native_

import android.content.Context
import java.io.File

internal class NativeCrashHandler(
    private val context: Context,
    private val dumpDirectoryPath: String? = null,
    private val nativeLibraryPath: String? = null
) {
    /**
     * Volatile so that the unlocked read at the top of init, and the checks in the wrappers, see a
     * value set under the lock on another thread.
     */
    @Volatile
    var isInitialized = false
        private set
    var crashDir: File? = null
        private set

    /**
     * Initialize the native crash handler.
     * @return true if initialization succeeded.
     */
    fun init(): Boolean {
        if (isInitialized) return true

        synchronized(this) {
            // Checked again inside the lock because another caller may have finished init while
            // this one waited; without this check the library load and the native start would run
            // twice.
            if (isInitialized) return true

            try {
                // Load the native library
                val configuredLibraryPath = nativeLibraryPath?.trim().orEmpty()
                // A configured path that is not blank is loaded as a file path through
                // System.load; otherwise the library is found by name on the app's library path.
                if (configuredLibraryPath.isNotEmpty()) {
                    System.load(configuredLibraryPath)
                } else {
                    System.loadLibrary("bwcrash")
                }

                // Create the crash directory
                val dir = resolveCrashDir()
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                // Set before nativeInit so that the minidump listing and cleanup still work when
                // the native start reports false.
                crashDir = dir

                // Call the native initialization
                val result = nativeInit(dir.absolutePath)
                // Only a true result marks the handler ready. A false result leaves it
                // uninitialized, so a later init call repeats the whole sequence, including the
                // library load.
                if (result) {
                    isInitialized = true
                }
                return result
            } catch (e: UnsatisfiedLinkError) {
                return false
            } catch (e: Exception) {
                return false
            }
        }
    }

    /**
     * Get all pending minidump files.
     */
    fun getPendingMinidumps(): List<File> {
        val dir = crashDir ?: return emptyList()
        // listFiles gives null when the directory is missing or unreadable, which becomes an empty
        // list; the order of the returned files is not defined.
        return dir.listFiles { file ->
            file.isFile && file.extension == "dmp"
        }?.toList() ?: emptyList()
    }

    /**
     * Delete a minidump file.
     */
    fun deleteMinidump(minidumpFile: File) {
        try {
            minidumpFile.delete()
            // Also delete the metadata file
            val metaFile = File(minidumpFile.absolutePath + ".meta")
            if (metaFile.exists()) {
                metaFile.delete()
            }
        } catch (e: Exception) {
            // Ignore
        }
    }

    /**
     * Enable or disable the crash handler.
     */
    fun setEnabled(enabled: Boolean) {
        if (isInitialized) {
            nativeSetEnabled(enabled)
        }
    }

    fun putNativeKeyValue(key: String, value: String): Boolean {
        // A blank key is refused here and never reaches native code; an empty value is passed
        // through.
        if (!isInitialized || key.isBlank()) return false
        return nativePutNativeKeyValue(key, value)
    }

    fun getNativeKeyValueList(): List<String> {
        if (!isInitialized) return emptyList()
        return nativeGetNativeKeyValueList().toList()
    }

    fun removeNativeKeyValue(key: String): Boolean {
        if (!isInitialized || key.isBlank()) return false
        return nativeRemoveNativeKeyValue(key)
    }

    fun dumpAnrNativeStack(): Boolean {
        if (!isInitialized) return false
        return nativeDumpAnrNativeStack()
    }

    fun resendSigquit(): Boolean {
        if (!isInitialized) return false
        return nativeResendSigquit()
    }

    fun unBlockSigquit() {
        if (!isInitialized) return
        nativeUnBlockSigquit()
    }

    fun testCrash() {
        if (!isInitialized) return
        nativeTestCrash()
    }

    /**
     * Clean up files in the crash directory older than the given age in milliseconds.
     */
    fun cleanupOldMinidumps(maxAgeMs: Long = 7 * 24 * 60 * 60 * 1000L) {
        val dir = crashDir ?: return
        // The default age is 604,800,000 ms, or seven days. Any file modified before the cutoff is
        // deleted, not only .dmp files, and an age of zero puts the cutoff at the current time.
        val cutoff = System.currentTimeMillis() - maxAgeMs
        dir.listFiles()?.forEach { file ->
            if (file.lastModified() < cutoff) {
                file.delete()
            }
        }
    }

    private fun resolveCrashDir(): File {
        val configuredPath = dumpDirectoryPath?.trim().orEmpty()
        // A blank configured directory falls back to the crash folder under the app's private
        // files directory.
        if (configuredPath.isNotEmpty()) {
            return File(configuredPath)
        }
        return File(context.filesDir, CRASH_DIR)
    }

    // Native methods
    private external fun nativeInit(crashDir: String): Boolean
    private external fun nativeSetEnabled(enabled: Boolean)
    private external fun nativePutNativeKeyValue(key: String, value: String): Boolean
    private external fun nativeGetNativeKeyValueList(): Array<String>
    private external fun nativeRemoveNativeKeyValue(key: String): Boolean
    private external fun nativeDumpAnrNativeStack(): Boolean
    private external fun nativeResendSigquit(): Boolean
    private external fun nativeUnBlockSigquit()
    private external fun nativeTestCrash()

    companion object {
        private const val CRASH_DIR = "crash"
    }
}
