package com.bw.crash.transport

import okhttp3.RequestBody

/** A JSON report body with the extra headers it needs. */
internal data class RequestPayload(
    val body: String,
    val headers: Map<String, String>,
)

/** A multipart minidump body with the extra headers it needs. */
internal data class MultipartRequestPayload(
    val body: RequestBody,
    val headers: Map<String, String>,
)
