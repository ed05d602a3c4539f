/*
 * Keeps one snapshot of app, device, user and custom metadata in memory and persists it as JSON in
 * private SharedPreferences, encrypted through NativePreferenceCipher when a non-blank secret is
 * given. The snapshot is read from storage once, at construction. save and clear replace it under
 * the instance lock and write synchronously, while load and buildReportMetadata read the volatile
 * field without locking. Stored data that fails to decrypt or parse yields an empty snapshot.
 */
package com.bw.crash.native_

import android.content.Context
import com.bw.crash.model.UserInfo
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

internal class NativeMetadataStore(context: Context, encryptionSecret: String? = null) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * A null or blank secret leaves the cipher null, so the snapshot is stored as plain JSON.
     */
    private val preferenceCipher = encryptionSecret
        ?.takeIf { it.isNotBlank() }
        ?.let(::NativePreferenceCipher)
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Volatile so that unlocked readers see the latest reference; the initializer runs after
     * prefs, cipher and json exist because property initializers run in declaration order.
     */
    @Volatile
    private var snapshot: NativeMetadataSnapshot = loadSnapshotInternal()

    @Synchronized
    fun save(
        appVersion: String?,
        appChannel: String?,
        appPackage: String?,
        deviceId: String?,
        deviceModel: String?,
        sceneTag: Int?,
        user: UserInfo?,
        customData: Map<String, String>?,
        initTimestampMs: Long?,
        isForeground: Boolean?,
    ) {
        // The whole snapshot is replaced, so a null argument erases any earlier value; blank
        // strings and non-positive sceneTag or timestamp also become null, e.g. sceneTag 0 is
        // dropped.
        val normalized = NativeMetadataSnapshot(
            appVersion = appVersion?.takeIf { it.isNotBlank() },
            appChannel = appChannel?.takeIf { it.isNotBlank() },
            appPackage = appPackage?.takeIf { it.isNotBlank() },
            deviceId = deviceId?.takeIf { it.isNotBlank() },
            deviceModel = deviceModel?.takeIf { it.isNotBlank() },
            sceneTag = sceneTag?.takeIf { it > 0 },
            user = user,
            customData = normalizeCustomData(customData),
            initTimestampMs = initTimestampMs?.takeIf { it > 0 },
            isForeground = isForeground,
        )
        snapshot = normalized
        // commit writes synchronously, so the data is on disk before save returns; its boolean
        // result is ignored.
        prefs.edit()
            .putString(KEY_SNAPSHOT, protectValue(json.encodeToString(snapshot)))
            .commit()
    }

    fun load(): NativeMetadataSnapshot = snapshot

    fun buildReportMetadata(): Map<String, JsonElement>? {
        // Reading the field once keeps every reported value from the same snapshot even if save
        // runs concurrently.
        val s = snapshot
        // Returns null rather than an empty map when none of these five fields is set.
        return buildMap {
            s.appChannel?.let { put("appChannel", JsonPrimitive(it)) }
            s.appPackage?.let { put("appPackage", JsonPrimitive(it)) }
            s.sceneTag?.let { put("sceneTag", JsonPrimitive(it)) }
            s.initTimestampMs?.let { put("initTimestamp", JsonPrimitive(it)) }
            s.isForeground?.let { put("appState", JsonPrimitive(if (it) "foreground" else "background")) }
        }.ifEmpty { null }
    }

    @Synchronized
    fun clear() {
        snapshot = NativeMetadataSnapshot()
        prefs.edit()
            .remove(KEY_SNAPSHOT)
            .commit()
    }

    private fun loadSnapshotInternal(): NativeMetadataSnapshot {
        val raw = prefs.getString(KEY_SNAPSHOT, null) ?: return NativeMetadataSnapshot()
        // A decryption exception or null result falls back to defaults instead of failing
        // construction.
        val decoded = (try { unprotectValue(raw) } catch (e: Exception) { null }) ?: return NativeMetadataSnapshot()
        return try {
            json.decodeFromString<NativeMetadataSnapshot>(decoded)
        } catch (e: Exception) {
            NativeMetadataSnapshot()
        }
    }

    private fun normalizeCustomData(customData: Map<String, String>?): Map<String, String> {
        if (customData.isNullOrEmpty()) return emptyMap()
        return buildMap {
            customData.forEach { (rawKey, rawValue) ->
                if (size >= MAX_CUSTOM_DATA_ENTRIES) return@forEach
                val key = rawKey.trim()
                // Keys are trimmed before checks, so " a.b " is stored as "a.b"; two keys that
                // trim alike leave the later value.
                if (key.isEmpty() || key.length > MAX_KEY_LENGTH) return@forEach
                if (!key.matches(USER_DATA_KEY_PATTERN)) return@forEach
                // Values are truncated to 200 characters but not trimmed.
                put(key, rawValue.take(MAX_VALUE_LENGTH))
            }
        }
    }

    private fun protectValue(value: String): String {
        return preferenceCipher?.encrypt(value) ?: value
    }

    /**
     * Reached only while loading during construction, so the rewrite below runs outside the lock;
     * apply makes it asynchronous.
     */
    private fun unprotectValue(value: String): String? {
        val cipher = preferenceCipher ?: return value
        if (cipher.isEncrypted(value)) {
            return cipher.decrypt(value)
        }
        // A plain value stored before encryption was enabled is rewritten encrypted.
        prefs.edit()
            .putString(KEY_SNAPSHOT, cipher.encrypt(value))
            .apply()
        return value
    }

    @Serializable
    data class NativeMetadataSnapshot(
        val appVersion: String? = null,
        val appChannel: String? = null,
        val appPackage: String? = null,
        val deviceId: String? = null,
        val deviceModel: String? = null,
        val sceneTag: Int? = null,
        val user: UserInfo? = null,
        val customData: Map<String, String> = emptyMap(),
        val initTimestampMs: Long? = null,
        val isForeground: Boolean? = null,
    )

    companion object {
        private const val PREFS_NAME = "bw_crash_native_metadata"
        private const val KEY_SNAPSHOT = "snapshot"
        private const val MAX_CUSTOM_DATA_ENTRIES = 50
        private const val MAX_KEY_LENGTH = 50
        private const val MAX_VALUE_LENGTH = 200
        private val USER_DATA_KEY_PATTERN = Regex("^[A-Za-z0-9_.-]+$")
    }
}
