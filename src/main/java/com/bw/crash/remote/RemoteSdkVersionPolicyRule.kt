/*
 * Holds one serializable SDK version policy rule for a platform.
 */
package com.bw.crash.remote

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding accepts input that omits any of them.
 */
@Serializable
internal data class RemoteSdkVersionPolicyRule(
    val platform: String = "",
    val minVersion: String = "",
    val maxVersion: String = "",
    val action: String = "",
    val message: String? = null,
    val enabled: Boolean = true,
)
