/*
 * Serializable breadcrumb record. Data is optional, and timestamp defaults to creation time in
 * epoch milliseconds.
 */
package com.bw.crash.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
public data class Breadcrumb(
    val category: String,
    val message: String,
    val data: Map<String, JsonElement>? = null,
    val timestamp: Long = System.currentTimeMillis(),
)
