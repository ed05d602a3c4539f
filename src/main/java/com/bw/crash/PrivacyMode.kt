package com.bw.crash

/**
 * Privacy collection mode.
 */
enum class PrivacyMode {
    STANDARD,
    STRICT
}
