/*
 * Adds user callback output and a log preview to a CrashReport. enrich builds a
 * CrashCallbackContext from the report and decides from the config and the source whether
 * callbacks run. It then calls the start, extras and extra-data callbacks in that order, sanitizes
 * and caps what they return, and returns a copy with merged customData and metadata. The config
 * and log preview are read through the two provider lambdas on every call, so later config changes
 * are picked up without rebuilding this object.
 */
package com.bw.crash.core

import android.util.Base64
import android.util.Log
import com.bw.crash.BWCrashConfig
import com.bw.crash.CrashCallbackContext
import com.bw.crash.CrashCallbackSource
import com.bw.crash.model.CrashReport
import com.bw.crash.privacy.PrivacySanitizer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * When configProvider returns null, no callbacks run, but a log preview can still be attached.
 */
internal class CrashContextEnricher(
    private val configProvider: () -> BWCrashConfig?,
    private val logPreviewProvider: () -> String?
) {
    fun enrich(
        report: CrashReport,
        source: CrashCallbackSource,
        threadName: String? = null,
        isFatal: Boolean = false,
        logPreviewOverride: String? = null
    ): CrashReport {
        val currentConfig = configProvider()
        val callbackContext = CrashCallbackContext(
            source = source,
            type = report.type,
            message = report.message,
            stack = report.stack,
            threadName = threadName,
            isFatal = isFatal
        )
        // The decision is made once, so the three callbacks are either all attempted or all
        // skipped.
        val shouldInvokeCallbacks = shouldInvokeCallbacks(currentConfig, source)
        if (shouldInvokeCallbacks) {
            invokeStartCallback(currentConfig, callbackContext)
        }
        val extras = if (shouldInvokeCallbacks) normalizeCallbackData(
            invokeExtrasCallback(currentConfig, callbackContext)
        ) else null
        val extraData = if (shouldInvokeCallbacks) normalizeCallbackExtraData(
            invokeExtraDataCallback(currentConfig, callbackContext)
        ) else null
        // An override is used even for sources that would not normally collect a preview. A blank
        // override is still dropped later by mergeMetadata.
        val logPreviewValue = if (logPreviewOverride != null) {
            logPreviewOverride
        } else if (shouldCollectLogPreview(source, isFatal)) {
            logPreviewProvider()
        } else {
            null
        }

        // Every report field other than customData and metadata is carried over unchanged.
        return report.copy(
            customData = mergeCustomData(report.customData, extras),
            metadata = mergeMetadata(report.metadata, logPreviewValue, extraData)
        )
    }

    private fun invokeStartCallback(config: BWCrashConfig?, context: CrashCallbackContext) {
        // A throwing callback is logged as a warning and does not stop crash handling. A null
        // config or an unset callback makes this a no-op.
        runCatching { config?.onCrashHandleStart?.invoke(context) }
            .onFailure { error -> Log.w(TAG, "onCrashHandleStart callback failed", error) }
    }

    private fun invokeExtrasCallback(
        config: BWCrashConfig?,
        context: CrashCallbackContext
    ): Map<String, String>? {
        // A failure becomes null, so it is handled the same as a callback that returned no extras.
        return runCatching { config?.onCrashHandleExtras?.invoke(context) }
            .onFailure { error -> Log.w(TAG, "onCrashHandleExtras callback failed", error) }
            .getOrNull()
    }

    private fun invokeExtraDataCallback(
        config: BWCrashConfig?,
        context: CrashCallbackContext
    ): ByteArray? {
        return runCatching { config?.onCrashHandleExtraData?.invoke(context) }
            .onFailure { error -> Log.w(TAG, "onCrashHandleExtraData callback failed", error) }
            .getOrNull()
    }

    private fun normalizeCallbackData(rawValues: Map<String, String>?): Map<String, String>? {
        // Keys are trimmed, so "  user " is stored as "user". Empty keys, keys over 50 characters
        // and keys the sanitizer drops are skipped and do not count toward the 20-entry limit.
        // Values are redacted first and only then cut to 200 characters. Two keys that trim to the
        // same text keep the later value.
        if (rawValues.isNullOrEmpty()) return null

        val sanitized = linkedMapOf<String, String>()
        for ((rawKey, rawValue) in rawValues) {
            if (sanitized.size >= MAX_CALLBACK_ENTRIES) break
            val key = rawKey.trim()
            if (key.isEmpty() || key.length > MAX_CALLBACK_KEY_LENGTH) continue
            if (PrivacySanitizer.shouldDropKey(key)) continue
            sanitized[key] = PrivacySanitizer.redactText(rawValue).take(MAX_CALLBACK_VALUE_LENGTH)
        }
        // An empty result becomes null, so mergeCustomData treats it as absent rather than adding
        // an empty map.
        return sanitized.takeIf { it.isNotEmpty() }
    }

    private fun mergeCustomData(
        existing: Map<String, String>?,
        extras: Map<String, String>?
    ): Map<String, String>? {
        // Extras are put last, so a callback value replaces an existing entry with the same key.
        if (existing.isNullOrEmpty()) return extras
        if (extras.isNullOrEmpty()) return existing
        return linkedMapOf<String, String>().apply {
            putAll(existing)
            putAll(extras)
        }
    }

    private fun mergeMetadata(
        existing: Map<String, JsonElement>?,
        logPreview: String?,
        callbackExtraData: ByteArray?
    ): Map<String, JsonElement>? {
        // With nothing existing and nothing to add, the result is null rather than an empty map.
        if (existing.isNullOrEmpty() && logPreview.isNullOrBlank() && callbackExtraData == null) {
            return null
        }

        val merged = linkedMapOf<String, JsonElement>()
        existing?.let(merged::putAll)
        if (!logPreview.isNullOrBlank()) {
            // Overwrites any logPreview already in the metadata. Redaction runs before the cap of
            // 128 * 1024 characters.
            merged["logPreview"] = JsonPrimitive(
                PrivacySanitizer.redactLogPreview(logPreview).take(MAX_LOG_PREVIEW_CHARS)
            )
        }
        if (callbackExtraData != null) {
            merged["attachments"] = mergeAttachments(existing?.get("attachments"), callbackExtraData)
        }
        return merged
    }

    private fun normalizeCallbackExtraData(rawValue: ByteArray?): ByteArray? {
        if (rawValue == null || rawValue.isEmpty()) return null
        // An oversized array is cut to its first 64 KiB. For example, 100000 bytes become 65536.
        // Smaller arrays are copied whole.
        return rawValue.copyOf(minOf(rawValue.size, MAX_CALLBACK_EXTRA_BYTES))
    }

    private fun shouldInvokeCallbacks(config: BWCrashConfig?, source: CrashCallbackSource): Boolean {
        if (config == null) return false
        // closeErrorCallback disables callbacks for manual and script sources, whatever the mask
        // says.
        if (
            config.closeErrorCallback &&
            (source == CrashCallbackSource.MANUAL || source == CrashCallbackSource.SCRIPT)
        ) {
            return false
        }

        // Example: a crashCallbackType of 5 (1 | 4) enables JAVA_FATAL and NATIVE but not MANUAL
        // (2) or ANR (16). SCRIPT has no bit, so it always gets true once it passes the check
        // above.
        return callbackMaskFor(source)?.let { mask ->
            (config.crashCallbackType and mask) != 0
        } ?: (source == CrashCallbackSource.SCRIPT)
    }

    private fun shouldCollectLogPreview(source: CrashCallbackSource, isFatal: Boolean): Boolean {
        // Manual and script sources get a preview only when isFatal is true.
        return isFatal ||
            source == CrashCallbackSource.JAVA_FATAL ||
            source == CrashCallbackSource.NATIVE ||
            source == CrashCallbackSource.ANR
    }

    // Bit in the configured crash callback type mask for each source; scripts have no bit.
    private fun callbackMaskFor(source: CrashCallbackSource): Int? {
        return when (source) {
            CrashCallbackSource.JAVA_FATAL -> 1
            CrashCallbackSource.NATIVE -> 4
            CrashCallbackSource.ANR -> 16
            CrashCallbackSource.MANUAL -> 2
            CrashCallbackSource.SCRIPT -> null
        }
    }

    private fun mergeAttachments(existing: JsonElement?, callbackExtraData: ByteArray): JsonArray {
        val attachments = mutableListOf<JsonElement>()
        if (existing is JsonArray) {
            // At most two existing entries are kept before the new one is added, so the array
            // never grows past three. An existing value that is not an array is discarded.
            attachments += existing.take(MAX_ATTACHMENTS - 1)
        }
        attachments += JsonObject(
            mapOf(
                "name" to JsonPrimitive("callback-extra.bin"),
                "mimeType" to JsonPrimitive("application/octet-stream"),
                "size" to JsonPrimitive(callbackExtraData.size),
                "dataBase64" to JsonPrimitive(
                    Base64.encodeToString(callbackExtraData, Base64.NO_WRAP)
                )
            )
        )
        return JsonArray(attachments)
    }

    companion object {
        private const val TAG = "CrashContextEnricher"
        private const val MAX_CALLBACK_ENTRIES = 20
        private const val MAX_CALLBACK_KEY_LENGTH = 50
        private const val MAX_CALLBACK_VALUE_LENGTH = 200
        private const val MAX_ATTACHMENTS = 3
        private const val MAX_CALLBACK_EXTRA_BYTES = 64 * 1024
        private const val MAX_LOG_PREVIEW_CHARS = 128 * 1024
    }
}
