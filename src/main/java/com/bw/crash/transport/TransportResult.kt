package com.bw.crash.transport

import java.io.IOException

/**
 * Outcome of one upload. Server errors, rate limits and network errors may be retried; client
 * errors may not.
 */
sealed class TransportResult {
    data class Success(val statusCode: Int) : TransportResult()
    data class ClientError(val statusCode: Int, val message: String) : TransportResult()
    data class ServerError(val statusCode: Int, val message: String) : TransportResult()
    data class RateLimited(val retryAfterSeconds: Int) : TransportResult()
    data class NetworkError(val exception: IOException) : TransportResult()

    val isSuccess: Boolean
        get() = this is Success

    val shouldRetry: Boolean
        get() = this is ServerError || this is RateLimited || this is NetworkError
}
