package com.bw.crash.storage

import android.content.Context
import android.content.SharedPreferences
import com.bw.crash.model.CrashReport
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * The SDK's local store: the pending event queue ("bw_crash_events"), the dedupe, quota and
 * active-day records ("bw_crash_dedupe") and the SDK log snapshots of this and the previous run
 * ("bw_crash_log_snapshots"). With protection on and a secret, values are stored encrypted.
 */
class CrashStorage(
    context: Context,
    protectStorage: Boolean = false,
    secret: String? = null,
) {
    private val eventPrefs = context.getSharedPreferences(EVENTS_PREFS, Context.MODE_PRIVATE)
    private val dedupePrefs = context.getSharedPreferences(DEDUPE_PREFS, Context.MODE_PRIVATE)
    private val logPrefs = context.getSharedPreferences(LOG_PREFS, Context.MODE_PRIVATE)
    private val cipher = secret?.takeIf { protectStorage && it.isNotBlank() }?.let(::PreferenceCipher)
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
    private val eventsSerializer = ListSerializer(CrashReport.serializer())

    /**
     * Writes the whole queue. A durable save (or the crash handler's, while the process dies) is
     * committed at once; others are written in the background.
     */
    @Synchronized
    fun saveEvents(
        events: List<CrashReport>,
        ensureDurable: Boolean = false,
        triggerInitialSync: Boolean = false,
    ): Boolean {
        val editor = eventPrefs.edit().putString(KEY_EVENTS, protect(json.encodeToString(eventsSerializer, events)))
        if (ensureDurable || triggerInitialSync) return editor.commit()
        editor.apply()
        return true
    }

    @Synchronized
    fun loadEvents(): List<CrashReport> {
        val stored = eventPrefs.getString(KEY_EVENTS, null) ?: return emptyList()
        return runCatching { json.decodeFromString(eventsSerializer, unprotect(stored)) }.getOrDefault(emptyList())
    }

    @Synchronized
    fun clearEvents() {
        eventPrefs.edit().clear().commit()
    }

    @Synchronized
    fun getDedupeRecord(key: String): Long? {
        val stored = dedupePrefs.getString(key, null) ?: return null
        return runCatching { unprotect(stored).toLong() }.getOrNull()
    }

    @Synchronized
    fun saveDedupeRecord(key: String, value: Long) {
        dedupePrefs.edit().putString(key, protect(value.toString())).commit()
    }

    /** Drops dedupe timestamps older than the window; the "__bw_" quota and active-day records stay. */
    @Synchronized
    fun cleanupExpiredDedupeRecords(intervalSeconds: Int) {
        val cutoff = System.currentTimeMillis() - intervalSeconds * 1000L
        val editor = dedupePrefs.edit()
        dedupePrefs.all.keys.filterNot { it.startsWith(RESERVED_PREFIX) }.forEach { key ->
            val time = getDedupeRecord(key)
            if (time == null || time < cutoff) editor.remove(key)
        }
        editor.apply()
    }

    @Synchronized
    fun clearDedupeRecords() {
        dedupePrefs.edit().clear().commit()
    }

    @Synchronized
    fun saveCurrentLogSnapshot(snapshot: String?) {
        putOrRemove(logPrefs.edit(), KEY_CURRENT_LOG, snapshot).apply()
    }

    @Synchronized
    fun loadCurrentLogSnapshot(): String? = logPrefs.getString(KEY_CURRENT_LOG, null)?.let(::unprotect)

    @Synchronized
    fun loadPreviousLogSnapshot(): String? = logPrefs.getString(KEY_PREVIOUS_LOG, null)?.let(::unprotect)

    /** At start: the last run's snapshot becomes the previous one and the current one starts empty. */
    @Synchronized
    fun rotateLogSnapshots() {
        val current = logPrefs.getString(KEY_CURRENT_LOG, null)
        val editor = logPrefs.edit().remove(KEY_CURRENT_LOG)
        if (current != null) editor.putString(KEY_PREVIOUS_LOG, current)
        editor.commit()
    }

    @Synchronized
    fun clearLogSnapshots() {
        logPrefs.edit().clear().commit()
    }

    private fun putOrRemove(editor: SharedPreferences.Editor, key: String, value: String?): SharedPreferences.Editor {
        return if (value == null) editor.remove(key) else editor.putString(key, protect(value))
    }

    private fun protect(value: String): String = cipher?.encrypt(value) ?: value

    private fun unprotect(value: String): String {
        val activeCipher = cipher ?: return value
        return if (activeCipher.isEncrypted(value)) activeCipher.decrypt(value) else value
    }

    private companion object {
        const val EVENTS_PREFS = "bw_crash_events"
        const val DEDUPE_PREFS = "bw_crash_dedupe"
        const val LOG_PREFS = "bw_crash_log_snapshots"
        const val KEY_EVENTS = "events"
        const val KEY_CURRENT_LOG = "current"
        const val KEY_PREVIOUS_LOG = "previous"
        const val RESERVED_PREFIX = "__bw_"
    }
}
