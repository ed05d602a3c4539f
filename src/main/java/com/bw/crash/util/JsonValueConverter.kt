/*
 * Both conversions keep the caller's key order and drop top-level null values; toJsonElement
 * recurses through maps, iterables and arrays.
 */
package com.bw.crash.util

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Converts caller-supplied extra data; null values are left out and an empty result is null.
 */
internal object JsonValueConverter {

    fun toStringMap(values: Map<String, Any?>?): Map<String, String>? {
        if (values.isNullOrEmpty()) return null
        val result = linkedMapOf<String, String>()
        values.forEach { (key, value) ->
            when (value) {
                null -> Unit
                is String -> result[key] = value
                else -> result[key] = toJsonElement(value).toString()
            }
        }
        // A map whose values are all null gives null, not an empty map.
        return result.takeIf { it.isNotEmpty() }
    }

    fun toJsonObject(values: Map<String, Any?>?): JsonObject? {
        if (values.isNullOrEmpty()) return null
        val result = linkedMapOf<String, JsonElement>()
        values.forEach { (key, value) -> if (value != null) result[key] = toJsonElement(value) }
        return result.takeIf { it.isNotEmpty() }?.let(::JsonObject)
    }

    /**
     * Nulls nested inside collections become JsonNull rather than being dropped; map keys use
     * toString, and unknown types become string primitives of their toString.
     */
    private fun toJsonElement(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is JsonElement -> value
        is String -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Map<*, *> -> JsonObject(value.entries.associate { (k, v) -> k.toString() to toJsonElement(v) })
        is Iterable<*> -> JsonArray(value.map(::toJsonElement))
        is Array<*> -> JsonArray(value.map(::toJsonElement))
        else -> JsonPrimitive(value.toString())
    }
}
