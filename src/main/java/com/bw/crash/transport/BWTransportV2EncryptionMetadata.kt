/*
 * Serializable record of key id, IV, tag and the nested AAD record; the algorithm defaults to
 * AES-256-GCM when not given.
 */
package com.bw.crash.transport

import kotlinx.serialization.Serializable

@Serializable
internal data class BWTransportV2EncryptionMetadata(
    val algorithm: String = "AES-256-GCM",
    val keyId: String,
    val iv: String,
    val tag: String,
    val aad: BWTransportV2AAD,
)
