/*
 * Serializable record of app id, platform, path and timestamp, nested inside the encryption
 * metadata.
 */
package com.bw.crash.transport

import kotlinx.serialization.Serializable

@Serializable
internal data class BWTransportV2AAD(
    val appId: String,
    val platform: String,
    val path: String,
    val timestamp: Long,
)
