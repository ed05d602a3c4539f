package com.bw.crash

/**
 * Transport protocol version for crash uploads.
 */
enum class TransportProtocol {
    /**
     * Passed as this enum type to the native initialize, whose signature must name it.
     */
    LEGACY_V1,
    BWTP_V2
}
