package com.bw.crash.collector

import com.bw.crash.model.CrashType

/**
 * Generates fingerprints for crash deduplication.
 * 
 * Fingerprint criteria:
 * - Crash type
 * - Normalized error message
 * - Normalized stack trace
 */
object FingerprintGenerator {

    /**
     * Generate a fingerprint for a crash.
     * Returns a SHA-256 hash of the normalized crash data.
     */
    fun generateFingerprint(
        type: CrashType,
        message: String,
        stack: String
    ): String {
        val normalizedStack = StackTraceParser.normalizeStackTrace(stack)
        val normalizedMessage = normalizeMessage(message)
        
        // The type name is included, so the same message and stack under different crash types
        // hash differently.
        val combined = "${type.name}|$normalizedMessage|$normalizedStack"
        
        return sha256(combined)
    }

    /**
     * Generate a dedupe key for crash deduplication.
     * This is a combination of deviceId and fingerprint.
     */
    fun generateDedupeKey(deviceId: String, fingerprint: String): String {
        // The same crash on two devices gives two keys, so deduplication is per device.
        return "$deviceId:$fingerprint"
    }

    /**
     * Normalize an error message by removing dynamic content.
     */
    private fun normalizeMessage(message: String): String {
        // Order matters. Timestamps and UUIDs are replaced before long numbers, or their 4+ digit
        // runs would become <id> and stop matching. Example: "Timeout 0x7f4a after 12000 ms"
        // becomes "Timeout 0x... after <id> ms".
        return message
            // Replace hex addresses like 0x7f4a2b3c
            .replace(Regex("0x[0-9a-fA-F]+"), "0x...")
            // Replace UUIDs
            .replace(Regex("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}"), "<uuid>")
            // Replace timestamps
            .replace(Regex("\\d{4}-\\d{2}-\\d{2}[T ]\\d{2}:\\d{2}:\\d{2}"), "<timestamp>")
            // Replace long numbers (likely IDs)
            .replace(Regex("\\b\\d{4,}\\b"), "<id>")
            // Remove file paths with line numbers
            .replace(Regex("\\([^)]+:\\d+\\)"), "")
            // Replace memory addresses
            .replace(Regex("@[0-9a-fA-F]+"), "@...")
            .trim()
    }

    /**
     * Compute SHA-256 hash of a string.
     */
    private fun sha256(input: String): String {
        val digest = java.security.MessageDigest.getInstance("SHA-256")
        val hashBytes = digest.digest(input.toByteArray(Charsets.UTF_8))
        // 32 digest bytes become 64 lowercase hex characters. Formatter treats negative bytes as
        // unsigned, so each byte is exactly two digits.
        return hashBytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * Generate a short fingerprint (first 16 characters).
     */
    fun generateShortFingerprint(
        type: CrashType,
        message: String,
        stack: String
    ): String {
        // Keeps 16 hex characters, 64 bits of the hash. Distinct crashes are more likely to
        // collide than with the full fingerprint.
        return generateFingerprint(type, message, stack).take(16)
    }
}
