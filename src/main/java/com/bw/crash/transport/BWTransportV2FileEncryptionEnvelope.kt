/*
 * Serializable transport v2 header that holds encryption metadata but no payload field.
 */
package com.bw.crash.transport

import kotlinx.serialization.Serializable

@Serializable
internal data class BWTransportV2FileEncryptionEnvelope(
    val protocol: String,
    val encoding: String,
    val encryption: BWTransportV2EncryptionMetadata,
)
