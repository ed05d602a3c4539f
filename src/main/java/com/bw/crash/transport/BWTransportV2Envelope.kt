/*
 * Serializable transport v2 envelope that carries encryption metadata alongside a string payload.
 */
package com.bw.crash.transport

import kotlinx.serialization.Serializable

@Serializable
internal data class BWTransportV2Envelope(
    val protocol: String,
    val encoding: String,
    val encryption: BWTransportV2EncryptionMetadata,
    val payload: String,
)
