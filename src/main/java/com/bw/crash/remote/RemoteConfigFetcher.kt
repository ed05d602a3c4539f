/*
 * Sends a blocking GET to the server's config path with the app id and key as headers, and decodes
 * the reply leniently. The fields that are present are copied onto the mutable BWCrashConfig. The
 * version policy then decides whether this SDK build is blocked. ApplyResult tells the caller
 * which of these steps stopped the flow.
 */
package com.bw.crash.remote

import com.bw.crash.BWCrashConfig
import com.bw.crash.DataPolicy
import com.bw.crash.PrivacyMode
import com.bw.crash.TransportProtocol
import com.bw.crash.UploadProtection
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches the project's SDK config (GET /api/v1/crash/config) and applies it to a config.
 */
internal object RemoteConfigFetcher {

    private const val CONFIG_PATH = "/api/v1/crash/config"
    /**
     * The version rules are matched against this constant, not against any value read at runtime.
     */
    private const val SDK_VERSION = "1.0.6"
    /**
     * Unknown keys are ignored, so fields the server adds do not fail decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }

    enum class ApplyResult {
        /** The remote config was applied to the given config. */
        APPLIED,
        /** The project switched the SDK off, or a version rule blocks this SDK version. */
        DISABLED,
        /** The response carried no config. */
        UNCHANGED,
        /** The config could not be fetched or read. */
        FAILED
    }

    /** Tidies values that came in from code before validation. */
    fun normalizeLocalConfig(config: BWCrashConfig) {
        // Ids are trimmed, blanks are dropped and duplicates collapse: [" u1", "u1", ""] becomes
        // {"u1"}.
        config.screenshotUserIds = config.screenshotUserIds.map { it.trim() }.filter { it.isNotEmpty() }.toSet()
        // A blank key id or secret becomes null, so it reads as absent rather than empty.
        config.transportKeyId = config.transportKeyId?.trim()?.takeIf { it.isNotEmpty() }
        config.transportSecret = config.transportSecret?.trim()?.takeIf { it.isNotEmpty() }
        config.applyDataPolicyDefaults()
    }

    /**
     * execute() blocks the calling thread until the reply arrives or the call timeout ends.
     */
    fun fetchAndApplyRemoteConfig(config: BWCrashConfig): ApplyResult {
        val body = try {
            // A new client is built for each fetch; callTimeout bounds the whole call, including
            // connect and body read.
            val client = OkHttpClient.Builder()
                .callTimeout(config.remoteConfigTimeoutMs, TimeUnit.MILLISECONDS)
                .build()
            val request = Request.Builder()
                .url(configUrl(config.resolveEndpoint()))
                .get()
                .addHeader("X-App-Id", config.appId)
                .addHeader("X-App-Key", config.appKey)
                .build()
            // use closes the response, and the returns inside it leave the function because use is
            // inline; a non-2xx status or a missing body gives FAILED.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return ApplyResult.FAILED
                response.body?.string() ?: return ApplyResult.FAILED
            }
        } catch (e: Exception) {
            return ApplyResult.FAILED
        }
        // A body that fails to decode gives FAILED, and a reply with no data gives UNCHANGED.
        val project = runCatching { json.decodeFromString(RemoteConfigResponse.serializer(), body) }
            .getOrElse { return ApplyResult.FAILED }
            .data ?: return ApplyResult.UNCHANGED
        // Checked before apply, so a switched-off project leaves the local config as it was.
        if (!project.sdkEnabled) return ApplyResult.DISABLED
        val remote = project.sdkConfig ?: return ApplyResult.UNCHANGED
        apply(config, remote)
        // The remote fields are already copied when the policy blocks, so DISABLED here leaves
        // them in the config, and the data-policy defaults are not re-run.
        if (applyVersionPolicy(config, remote.sdkVersionPolicy)) return ApplyResult.DISABLED
        config.applyDataPolicyDefaults()
        return ApplyResult.APPLIED
    }

    private fun configUrl(endpoint: String): String {
        // "<host>/api/v1/crash/report/" loses its trailing slash and the known suffix and becomes
        // "<host>/api/v1/crash/config"; any other path gets CONFIG_PATH appended.
        val base = endpoint.trimEnd('/')
        val root = listOf("/api/v1/crash/report", "/api/v1/crash/active")
            .firstOrNull { base.endsWith(it) }?.let { base.removeSuffix(it) } ?: base
        return root + CONFIG_PATH
    }

    /**
     * Only non-null remote fields override the config; an enum string that matches no constant is
     * ignored and keeps the local value.
     */
    private fun apply(config: BWCrashConfig, remote: RemoteSdkConfig) {
        remote.dataPolicy?.let { value -> enumOrNull<DataPolicy>(value)?.let { config.dataPolicy = it } }
        remote.privacyMode?.let { value -> enumOrNull<PrivacyMode>(value)?.let { config.privacyMode = it } }
        remote.screenshotEnabled?.let { config.screenshotEnabled = it }
        remote.screenshotUserIds?.let { ids -> config.screenshotUserIds = ids.map { it.trim() }.filter { it.isNotEmpty() }.toSet() }
        remote.minidumpUploadEnabled?.let { config.minidumpUploadEnabled = it }
        remote.buglyLogUploadEnabled?.let { config.buglyLogUploadEnabled = it }
        remote.enableJavaCrash?.let { config.enableJavaCrash = it }
        remote.enableNativeCrash?.let { config.enableNativeCrash = it }
        remote.enableAnrDetection?.let { config.enableANRDetection = it }
        remote.enableManualCrash?.let { config.enableManualCrash = it }
        remote.enableScriptCrash?.let { config.enableScriptCrash = it }
        remote.enableUserInfo?.let { config.enableUserInfo = it }
        remote.enableActivityManagerAnrVerification?.let { config.enableActivityManagerAnrVerification = it }
        remote.enableForegroundAnrVerificationDelay?.let { config.enableForegroundAnrVerificationDelay = it }
        // An empty or blank backup endpoint clears it to null, whereas an absent one keeps the
        // local value; the transport key id and secret below work the same way.
        remote.backupEndpoint?.let { config.backupEndpoint = it.trim().takeIf { value -> value.isNotEmpty() } }
        remote.uploadProtection?.let { value -> enumOrNull<UploadProtection>(value)?.let { config.uploadProtection = it } }
        remote.transportProtocol?.let { value ->
            enumOrNull<TransportProtocol>(value.replace('-', '_'))?.let { config.transportProtocol = it }
        }
        remote.consentRequired?.let { config.consentRequired = it }
        remote.localStorageProtectionRequired?.let { config.localStorageProtectionRequired = it }
        remote.transportKeyId?.let { config.transportKeyId = it.trim().takeIf { value -> value.isNotEmpty() } }
        remote.transportSecret?.let { config.transportSecret = it.trim().takeIf { value -> value.isNotEmpty() } }
    }

    /** Marks the config deprecated when an enabled Android rule covers this SDK version; true when it blocks. */
    private fun applyVersionPolicy(config: BWCrashConfig, policy: RemoteSdkVersionPolicy?): Boolean {
        // The flags are reset first, so a deprecation from an earlier fetch does not outlive a
        // policy that no longer matches.
        config.sdkDeprecated = false
        config.sdkVersionPolicyAction = null
        config.sdkVersionPolicyMessage = null
        // The first enabled rule wins; a blank platform, min or max matches anything, and both
        // bounds are inclusive, so min "1.0.0" and max "1.0.6" cover 1.0.6.
        val rule = policy?.rules?.firstOrNull { rule ->
            rule.enabled &&
                (rule.platform.isBlank() || rule.platform.equals("android", ignoreCase = true)) &&
                (rule.minVersion.isBlank() || compareVersions(SDK_VERSION, rule.minVersion) >= 0) &&
                (rule.maxVersion.isBlank() || compareVersions(SDK_VERSION, rule.maxVersion) <= 0)
        } ?: return false
        // A blank action counts as "warn"; only "block" and "disable" return true, and other
        // actions only mark the SDK as deprecated.
        val action = rule.action.trim().lowercase(Locale.ROOT).ifEmpty { "warn" }
        config.sdkDeprecated = true
        config.sdkVersionPolicyAction = action
        config.sdkVersionPolicyMessage = rule.message
        return action == "block" || action == "disable"
    }

    private fun compareVersions(left: String, right: String): Int {
        // Non-numeric parts and missing parts count as 0, so "1.0" equals "1.0.0", and "1.0.6"
        // against "1.2" returns 0 - 2 = -2.
        val a = left.split('.').map { it.trim().toIntOrNull() ?: 0 }
        val b = right.split('.').map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val diff = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (diff != 0) return diff
        }
        return 0
    }

    /**
     * Matches a constant name ignoring case and surrounding spaces, or returns null.
     */
    private inline fun <reified T : Enum<T>> enumOrNull(value: String): T? =
        enumValues<T>().firstOrNull { it.name.equals(value.trim(), ignoreCase = true) }
}
