/*
 * Tracks the current session ID and the one before it, and rotates the ID when the app returns to
 * the foreground after a long enough absence. Each rotation moves the current ID and its ANR/crash
 * flag bits into the previous slots and resets the current flags. With persistSession these values
 * live in SharedPreferences, encrypted through PreferenceCipher when a secret is given; otherwise
 * they live in volatile fields. The previous session's flags tell a later reader how the last
 * session ended.
 */
package com.bw.crash.core

import android.content.Context
import android.content.SharedPreferences
import com.bw.crash.storage.PreferenceCipher
import java.util.UUID

class SessionManager(
    context: Context,
    private val persistSession: Boolean = true,
    private var sessionIntervalMs: Long = DEFAULT_SESSION_INTERVAL_MS,
    encryptionSecret: String? = null
) {

    private val prefs: SharedPreferences = context.getSharedPreferences(
        PREFS_NAME, Context.MODE_PRIVATE
    )
    /**
     * A null or blank secret leaves the cipher null, so ints and longs are stored as native
     * preference types and strings are stored in plain text.
     */
    private val preferenceCipher = encryptionSecret
        ?.takeIf { it.isNotBlank() }
        ?.let(::PreferenceCipher)

    @Volatile private var currentSessionId: String? = null
    @Volatile private var previousSessionId: String? = null
    @Volatile private var sessionStartTime: Long = System.currentTimeMillis()
    @Volatile private var currentSessionFlags: Int = 0
    @Volatile private var previousSessionFlags: Int = 0
    @Volatile private var lastBackgroundAt: Long = 0L
    @Volatile private var isForeground: Boolean = true

    /**
     * Creates the ID lazily on first access, and that also rotates persisted state: the ID left
     * from the last process becomes the previous ID.
     */
    val sessionId: String
        @Synchronized get() {
        if (currentSessionId == null) {
            currentSessionId = generateNewSessionId()
        }
        return currentSessionId!!
    }

    @Synchronized
    fun renewSession(): String = generateNewSessionId().also { currentSessionId = it }

    @Synchronized
    fun updateSessionInterval(intervalMs: Long) {
        // Clamped to at least 1 ms, so zero or negative input becomes 1.
        sessionIntervalMs = intervalMs.coerceAtLeast(1L)
    }

    @Synchronized
    fun onAppForeground(now: Long = System.currentTimeMillis()): Boolean {
        // Renews when no ID exists yet, or when the app was backgrounded and stayed away longer
        // than the interval. With 30000 ms and a background at 10000, a foreground at 40001 renews
        // and one at 40000 does not. A lastBackgroundAt of 0 means the app was never backgrounded.
        val shouldRenewSession = currentSessionId == null ||
            (lastBackgroundAt > 0L && now - lastBackgroundAt > sessionIntervalMs)
        isForeground = true
        if (shouldRenewSession) {
            renewSession()
            return true
        }
        return false
    }

    @Synchronized
    fun onAppBackground(now: Long = System.currentTimeMillis()) {
        lastBackgroundAt = now
        isForeground = false
    }

    @Synchronized
    fun isForeground(): Boolean = isForeground

    @Synchronized
    fun getPreviousSessionId(): String? {
        // Holds only what a rotation in this process set. It stays null until the second rotation,
        // because the first one moves a null current ID.
        if (!persistSession) {
            return previousSessionId
        }
        return readStoredString(KEY_PREVIOUS_SESSION_ID)
    }

    @Synchronized
    fun getSessionStartTime(): Long {
        if (!persistSession) {
            return sessionStartTime
        }
        // Without a cipher the start time is stored as a long, not a string
        val stored = if (preferenceCipher != null) {
            readStoredString(KEY_SESSION_START_TIME)?.toLongOrNull()
        } else {
            null
        }
        // Falls back to the stored long, and to the current time when the key is absent.
        return if (stored != null) stored else prefs.getLong(KEY_SESSION_START_TIME, System.currentTimeMillis())
    }

    @Synchronized
    internal fun markCurrentSessionAnr() {
        updateCurrentSessionFlags { it or FLAG_ANR }
    }

    @Synchronized
    internal fun markCurrentSessionJavaCrash() {
        updateCurrentSessionFlags { it or FLAG_JAVA_CRASH }
    }

    @Synchronized
    internal fun markPreviousSessionAnr() {
        updatePreviousSessionFlags { it or FLAG_ANR }
    }

    @Synchronized
    fun markPreviousSessionNativeCrash() {
        updatePreviousSessionFlags { it or FLAG_NATIVE_CRASH }
    }

    @Synchronized
    internal fun wasLastSessionAnr(): Boolean {
        // Infix and binds tighter than !=, so this tests the ANR bit alone. For example, flags 3
        // (ANR plus native) give 1, so the result is true.
        return readPreviousSessionFlags() and FLAG_ANR != 0
    }

    @Synchronized
    internal fun wasLastSessionNativeCrash(): Boolean {
        return readPreviousSessionFlags() and FLAG_NATIVE_CRASH != 0
    }

    @Synchronized
    internal fun wasLastSessionCrash(): Boolean {
        // Any set bit counts, so an ANR alone also reports true.
        return readPreviousSessionFlags() != 0
    }

    @Synchronized
    private fun generateNewSessionId(): String {
        // Persisted mode reads the stored current ID and flags rather than the in-memory ones, so
        // values from an earlier process roll into the previous slots.
        val oldSessionId = if (persistSession) {
            readStoredString(KEY_CURRENT_SESSION_ID)
        } else {
            currentSessionId
        }
        val oldSessionFlags = if (persistSession) {
            readStoredInt(KEY_CURRENT_SESSION_FLAGS)
        } else {
            currentSessionFlags
        }
        val newSessionId = UUID.randomUUID().toString()
        val now = System.currentTimeMillis()

        if (persistSession) {
            // Every key goes through one editor and one apply, so the shift lands as a single
            // batch, written to disk asynchronously.
            prefs.edit().apply {
                writeStoredString(this, KEY_PREVIOUS_SESSION_ID, oldSessionId)
                writeStoredString(this, KEY_CURRENT_SESSION_ID, newSessionId)
                writeStoredInt(this, KEY_PREVIOUS_SESSION_FLAGS, oldSessionFlags)
                writeStoredInt(this, KEY_CURRENT_SESSION_FLAGS, 0)
                if (preferenceCipher != null) {
                    writeStoredString(this, KEY_SESSION_START_TIME, now.toString())
                } else {
                    putLong(KEY_SESSION_START_TIME, now)
                }
                apply()
            }
        } else {
            previousSessionId = oldSessionId
            sessionStartTime = now
            previousSessionFlags = oldSessionFlags
            currentSessionFlags = 0
        }
        return newSessionId
    }

    /**
     * Resets in-memory state and, when persisting, wipes every key in the preferences file. The
     * next sessionId read then creates an ID with no previous one.
     */
    internal fun clear() {
        currentSessionId = null
        previousSessionId = null
        sessionStartTime = System.currentTimeMillis()
        currentSessionFlags = 0
        previousSessionFlags = 0
        lastBackgroundAt = 0L
        isForeground = true
        if (persistSession) {
            prefs.edit().clear().apply()
        }
    }

    // Plain values found while a cipher is set, ints and longs saved without one included, are
    // re-saved encrypted
    private fun readStoredString(key: String): String? {
        // prefs.all returns every entry, so a key stored as an int or long becomes its decimal
        // text here.
        val rawValue = prefs.all[key]?.toString() ?: return null
        val cipher = preferenceCipher ?: return rawValue
        return if (cipher.isEncrypted(rawValue)) {
            // A value that looks encrypted but fails to decrypt yields null instead of throwing.
            runCatching { cipher.decrypt(rawValue) }.getOrNull()
        } else {
            prefs.edit().putString(key, cipher.encrypt(rawValue)).apply()
            rawValue
        }
    }

    private fun writeStoredString(editor: SharedPreferences.Editor, key: String, value: String?) {
        val cipher = preferenceCipher
        val storedValue = when {
            // Null stays null, and Android treats putString with null as removing the key. A
            // rotation with no old ID therefore clears the previous ID.
            value == null -> null
            cipher != null -> cipher.encrypt(value)
            else -> value
        }
        editor.putString(key, storedValue)
    }

    private fun readStoredInt(key: String): Int {
        if (preferenceCipher == null) {
            return prefs.getInt(key, 0)
        }
        // A missing, undecryptable or non-numeric value reads as 0, meaning no flags.
        return readStoredString(key)?.toIntOrNull() ?: 0
    }

    private fun writeStoredInt(editor: SharedPreferences.Editor, key: String, value: Int) {
        if (preferenceCipher == null) {
            editor.putInt(key, value)
        } else {
            writeStoredString(editor, key, value.toString())
        }
    }

    private fun readPreviousSessionFlags(): Int {
        if (!persistSession) {
            return previousSessionFlags
        }
        return readStoredInt(KEY_PREVIOUS_SESSION_FLAGS)
    }

    private fun updateCurrentSessionFlags(update: (Int) -> Int) {
        // This is a read-modify-write; callers hold the instance lock, so two marks in this
        // process cannot lose a bit. For example, flags 1 followed by markCurrentSessionJavaCrash
        // stores 5.
        val currentFlags = if (persistSession) readStoredInt(KEY_CURRENT_SESSION_FLAGS) else currentSessionFlags
        val nextFlags = update(currentFlags)
        if (persistSession) {
            prefs.edit().apply {
                writeStoredInt(this, KEY_CURRENT_SESSION_FLAGS, nextFlags)
                apply()
            }
        } else {
            currentSessionFlags = nextFlags
        }
    }

    private fun updatePreviousSessionFlags(update: (Int) -> Int) {
        val currentFlags = readPreviousSessionFlags()
        val nextFlags = update(currentFlags)
        if (persistSession) {
            prefs.edit().apply {
                writeStoredInt(this, KEY_PREVIOUS_SESSION_FLAGS, nextFlags)
                apply()
            }
        } else {
            previousSessionFlags = nextFlags
        }
    }

    companion object {
        private const val PREFS_NAME = "bw_crash_session"
        private const val KEY_CURRENT_SESSION_ID = "current_session_id"
        private const val KEY_PREVIOUS_SESSION_ID = "previous_session_id"
        private const val KEY_CURRENT_SESSION_FLAGS = "current_session_flags"
        private const val KEY_PREVIOUS_SESSION_FLAGS = "previous_session_flags"
        private const val KEY_SESSION_START_TIME = "session_start_time"
        private const val DEFAULT_SESSION_INTERVAL_MS = 30L * 1000L
        /**
         * The bit values 1, 2 and 4 let the three outcomes combine in one int.
         */
        private const val FLAG_ANR = 1 shl 0
        private const val FLAG_NATIVE_CRASH = 1 shl 1
        private const val FLAG_JAVA_CRASH = 1 shl 2
    }
}
