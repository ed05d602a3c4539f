package com.bw.crash

/**
 * HTTP proxy used by the report transport.
 */
data class HttpProxyConfig(
    val host: String,
    val port: Int
)
