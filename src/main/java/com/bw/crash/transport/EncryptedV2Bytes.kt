package com.bw.crash.transport

/**
 * Result of encrypting a transport v2 report.
 *
 * @property encryption Metadata needed to decrypt [payload].
 * @property payload Encrypted report bytes.
 */
internal data class EncryptedV2Bytes(
    val encryption: BWTransportV2EncryptionMetadata,
    val payload: ByteArray,
)
