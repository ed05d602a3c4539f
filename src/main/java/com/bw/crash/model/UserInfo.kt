/*
 * A serializable user identity; only id is required.
 */
package com.bw.crash.model

import kotlinx.serialization.Serializable

@Serializable
data class UserInfo(
    val id: String,
    val name: String? = null,
    val email: String? = null
)
