package com.renlara.sdk.common.callback

/**
 * Outcome handed to a [ResultCallback]: [data] on success, or [code] and [message] on failure
 * (then [data] is null).
 */
class Result<out T> private constructor(
    @JvmField val data: T,
    @JvmField val code: Int,
    @JvmField val message: String
) {
    constructor(data: T) : this(data, SUCCESS, "")

    @Suppress("UNCHECKED_CAST")
    constructor(code: Int, message: String?) : this(null as T, code, message ?: "")

    companion object {
        const val SUCCESS = 200
    }
}
