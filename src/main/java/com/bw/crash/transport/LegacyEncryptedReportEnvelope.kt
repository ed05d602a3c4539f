package com.bw.crash.transport

import kotlinx.serialization.Serializable

/**
 * Legacy encrypted body: the encryption parameters and the Base64 ciphertext.
 */
@Serializable
internal data class LegacyEncryptedReportEnvelope(
    val encryption: LegacyEncryptionMetadata,
    val payload: String,
)
