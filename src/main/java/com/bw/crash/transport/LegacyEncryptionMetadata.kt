package com.bw.crash.transport

import kotlinx.serialization.Serializable

/**
 * AES-256-GCM parameters of a legacy encrypted payload: Base64 IV and the 16-byte tag sent apart.
 */
@Serializable
internal data class LegacyEncryptionMetadata(
    val algorithm: String = "AES-256-GCM",
    val iv: String,
    val tag: String,
)
