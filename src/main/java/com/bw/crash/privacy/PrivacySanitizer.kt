/*
 * Strips personal data from crash reports before they leave the device. sanitizeReport copies a
 * CrashReport and runs it through the helpers below. Free text goes through redactText, and map
 * entries are dropped when their key matches the sensitive-key regex. String JSON values are
 * redacted, and policy flags are added to the metadata. redactText applies its replacements in a
 * fixed order: emails, phones, JWTs, bearer tokens, key=value secrets, then IPv4. The object holds
 * only immutable regexes, so calls share no mutable state.
 */
package com.bw.crash.privacy

import com.bw.crash.BWCrashConfig
import com.bw.crash.DataPolicy
import com.bw.crash.model.Breadcrumb
import com.bw.crash.model.CrashReport
import com.bw.crash.model.DeviceInfo
import com.bw.crash.model.UserInfo
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

internal object PrivacySanitizer {
    /**
     * These keys are kept even when the sensitive pattern matches them, as "sessionDuration" does
     * through "session".
     */
    private val safeMetadataKeys = setOf("initTimestamp", "reportTimestamp", "sessionDuration")
    /**
     * Matching is an unanchored substring search, so short alternatives such as "ip" or "mac" also
     * drop keys like "description" or "machine".
     */
    private val sensitiveKeyPattern = Regex(
        "(authorization|bearer|cookie|password|passwd|pwd|secret|token|session|email|mail|phone|mobile|realname|address|location|latitude|longitude|lng|ip|idfa|gaid|oaid|android.?id|idfv|imei|imsi|mac|order|payment|card|chat|messageText)",
        RegexOption.IGNORE_CASE,
    )
    /**
     * Matches at least seven characters that start and end with a digit. The lookarounds stop
     * matches inside identifiers such as "abc1234567".
     */
    private val phoneCandidatePattern = Regex("(?<![A-Za-z0-9_-])\\+?\\d[\\d\\s()\\-]{5,}\\d(?![A-Za-z0-9_-])")
    /**
     * Any candidate containing a yyyy-mm-dd date is left as is.
     */
    private val dateLikePhonePattern = Regex("\\d{4}-\\d{2}-\\d{2}")
    /**
     * Anchored at line start. It matches either a 10–13 digit epoch followed by whitespace and a
     * "Tag/" or "X/" level marker, or an "MM-dd HH:mm:ss.SSS" stamp followed by whitespace.
     */
    private val logTimestampPattern = Regex(
        "^(?:\\d{10,13}(?=\\s+(?:[A-Za-z]+|[VDIWEFA])\\/)|\\d{2}-\\d{2}\\s+\\d{2}:\\d{2}:\\d{2}\\.\\d{3}(?=\\s+))",
    )

    fun isStrict(config: BWCrashConfig): Boolean = isPrivacy(config)

    fun isPrivacy(config: BWCrashConfig): Boolean = config.resolveDataPolicy() == DataPolicy.PRIVACY

    /**
     * deviceId and user.id pass through unchanged. All other text fields are redacted.
     */
    fun sanitizeReport(report: CrashReport, config: BWCrashConfig): CrashReport {
        val privacy = isPrivacy(config)
        val dataPolicy = if (privacy) "privacy" else "standard"
        val privacyFields = linkedMapOf<String, JsonElement>(
            "dataPolicy" to JsonPrimitive(dataPolicy),
            "privacyMode" to JsonPrimitive(if (dataPolicy == "privacy") "strict" else "standard"),
        )
        if (config.sdkDeprecated) {
            privacyFields["deprecatedSdk"] = JsonPrimitive(true)
            // The action falls back to "warn" when the config gives none.
            privacyFields["sdkVersionPolicyAction"] = JsonPrimitive(config.sdkVersionPolicyAction ?: "warn")
            config.sdkVersionPolicyMessage?.let {
                privacyFields["sdkVersionPolicyMessage"] = JsonPrimitive(it)
            }
        }
        return report.copy(
            message = redactText(report.message),
            stack = redactText(report.stack),
            deviceId = report.deviceId,
            device = sanitizeDeviceInfo(report.device),
            user = sanitizeUser(report.user),
            breadcrumbs = sanitizeBreadcrumbs(report.breadcrumbs),
            customData = sanitizeStringMap(report.customData),
            metadata = sanitizeMetadata(report.metadata).orEmpty() + privacyFields,
            minidumpPath = report.minidumpPath?.let(::redactText),
            screenshot = if (dataPolicy == "privacy") null else report.screenshot,
        )
    }

    fun redactLogPreview(value: String): String {
        // Leading log timestamps are swapped for placeholders so the phone/IP redaction leaves them intact.
        val timestamps = mutableListOf<String>()
        // lineSequence also splits on "\r\n", so the result always uses "\n" line endings.
        val timestampProtected = value.lineSequence().joinToString("\n") { line ->
            logTimestampPattern.replace(line) {
                val timestampPlaceholder = "__BWCRASH_TS_${timestamps.size}__"
                timestamps += it.value
                timestampPlaceholder
            }
        }
        // Each placeholder's index matches its position in timestamps, so the fold puts every
        // original stamp back.
        return timestamps.foldIndexed(redactText(timestampProtected)) { index, text, timestamp ->
            text.replace("__BWCRASH_TS_${index}__", timestamp)
        }
    }

    fun sanitizeUser(user: UserInfo?): UserInfo? {
        if (user == null) return null
        return UserInfo(
            user.id,
            user.name?.let(::redactText),
            user.email?.let(::redactText),
        )
    }

    fun sanitizeDeviceInfo(device: DeviceInfo): DeviceInfo = device.copy(
        os = redactText(device.os),
        osVersion = redactText(device.osVersion),
        model = redactText(device.model),
        manufacturer = redactText(device.manufacturer),
        brand = device.brand?.let(::redactText),
        screen = device.screen?.let(::redactText),
        arch = device.arch?.let(::redactText),
        networkType = device.networkType?.let(::redactText),
    )

    /**
     * Returns null both for null input and when every key was dropped, so an empty map never
     * reaches the report.
     */
    fun sanitizeStringMap(values: Map<String, String>?): Map<String, String>? {
        val result = values
            ?.filterKeys { !shouldDropKey(it) }
            ?.mapValues { (_, value) -> redactText(value) }
        return result?.takeIf { it.isNotEmpty() }
    }

    fun sanitizeBreadcrumbs(values: List<Breadcrumb>): List<Breadcrumb> = values.map { breadcrumb ->
        breadcrumb.copy(
            message = redactText(breadcrumb.message).take(200),
            data = sanitizeJsonMap(breadcrumb.data),
        )
    }

    fun sanitizeMetadata(values: Map<String, JsonElement>?): Map<String, JsonElement>? = sanitizeJsonMap(values)

    fun shouldDropKey(key: String): Boolean {
        if (key in safeMetadataKeys) return false
        return sensitiveKeyPattern.containsMatchIn(key)
    }

    fun redactText(value: String): String {
        val withoutEmails = value
            .replace(Regex("[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}", RegexOption.IGNORE_CASE), "[redacted-email]")
        return redactPhoneNumbers(withoutEmails)
            .replace(Regex("\\beyJ[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+\\b"), "[redacted-jwt]")
            .replace(Regex("\\bBearer\\s+[A-Za-z0-9._~+/=-]+", RegexOption.IGNORE_CASE), "Bearer [redacted-token]")
            .replace(
                Regex("\\b(token|access_token|refresh_token|password|secret|api_key)=([^&\\s]+)", RegexOption.IGNORE_CASE),
                "$1=[redacted]",
            )
            .replace(Regex("\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b"), "[redacted-ip]")
    }

    /**
     * Worked examples: "13800138000" is 11 plain digits starting with 1, so it is redacted. "138
     * 0013 8000" has two spaces, so it is redacted. "010-12345678" is dashed, starts with 0 and
     * has 11 digits, so it is redacted. "123456789" matches none of the shapes and is kept.
     */
    private fun redactPhoneNumbers(value: String): String = phoneCandidatePattern.replace(value) { match ->
        val raw = match.value
        val digits = raw.filter(Char::isDigit)
        val formattingChars = raw.count { it == ' ' || it == '-' || it == '(' || it == ')' }
        // Plain 11-digit numbers starting with 1, dashed numbers with a leading 0, or explicitly formatted numbers.
        val looksLikePhone = (raw.all { it == '+' || it.isDigit() } && digits.length == 11 && digits.startsWith("1")) ||
            (raw.contains('-') && digits.startsWith("0") && digits.length in 10..12) ||
            raw.startsWith("+") || raw.contains('(') || raw.contains(')') || formattingChars >= 2
        // The digit count must be within 7–15 whatever formatting matched.
        if (digits.length in 7..15 && !dateLikePhonePattern.containsMatchIn(raw) && looksLikePhone) {
            "[redacted-phone]"
        } else raw
    }

    private fun sanitizeJsonMap(values: Map<String, JsonElement>?): Map<String, JsonElement>? {
        val result = values
            ?.filterKeys { !shouldDropKey(it) }
            ?.mapValues { (_, value) -> sanitizeJsonElement(value) }
        return result?.takeIf { it.isNotEmpty() }
    }

    /**
     * Only string primitives are redacted. Numbers, booleans, null and nested objects or arrays
     * are returned as is, without recursion.
     */
    private fun sanitizeJsonElement(value: JsonElement): JsonElement =
        if (value is JsonPrimitive && value.isString) {
            JsonPrimitive(redactText(value.content))
        } else {
            value
        }
}
