/*
 * Decides whether a crash stack trace is discarded. A non-blank trimmed substring match drops it
 * first; otherwise a trimmed regex is tried, and an invalid pattern counts as no match.
 */
package com.bw.crash.core

object CrashStackFilter {

    fun shouldDrop(
        stackTrace: String,
        containsFilter: String?,
        regexFilter: String?
    ): Boolean {
        val normalizedContains = containsFilter?.trim().orEmpty()
        if (normalizedContains.isNotEmpty() && stackTrace.contains(normalizedContains)) {
            return true
        }

        val normalizedRegex = regexFilter?.trim().orEmpty()
        if (normalizedRegex.isEmpty()) {
            return false
        }

        return runCatching {
            Regex(normalizedRegex).containsMatchIn(stackTrace)
        }.getOrDefault(false)
    }
}
