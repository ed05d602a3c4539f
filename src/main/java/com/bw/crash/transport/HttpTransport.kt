/*
 * Uploads crash reports and minidump files over HTTP with OkHttp, retrying each upload and sending
 * the last attempt to a backup endpoint when one is set. A report is encoded as JSON and shrunk in
 * up to three steps until its request body fits the byte limit. The body is then sent as plain
 * JSON, wrapped in an AES-GCM envelope (legacy protocol with encryption), or gzipped and sealed in
 * a v2 envelope with extra headers. Minidumps are sent as multipart forms, built per protocol in
 * the same way. Endpoint, backup endpoint, proxy and client are volatile fields that setters can
 * swap while uploads run, and setProxy replaces the client.
 */
package com.bw.crash.transport

import com.bw.crash.HttpProxyConfig
import com.bw.crash.TransportProtocol
import com.bw.crash.UploadProtection
import com.bw.crash.model.CrashReport
import com.bw.crash.model.CrashType
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URI
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * maxRetries counts extra attempts, so 3 gives four attempts per report. transportKeyId and
 * transportSecret are read only on the BWTP_V2 path, which refuses to run unless both are
 * non-blank and uploadProtection is ENCRYPTED.
 */
class HttpTransport(
    endpoint: String,
    backupEndpoint: String? = null,
    private val appId: String,
    private val appKey: String,
    private val maxRetries: Int = 3,
    private val maxReportPayloadBytes: Int = DEFAULT_MAX_REPORT_PAYLOAD_BYTES,
    private val uploadProtection: UploadProtection = UploadProtection.NONE,
    private val transportProtocol: TransportProtocol = TransportProtocol.LEGACY_V1,
    private val transportKeyId: String? = null,
    private val transportSecret: String? = null,
    private val sdkVersion: String = "1.0.6",
    proxy: HttpProxyConfig? = null,
) {
    private val json = Json {
        ignoreUnknownKeys = true
        // encodeDefaults writes fields left at their default values into every encoded report and
        // envelope, so the receiver sees them and they count toward the payload size.
        encodeDefaults = true
    }
    /**
     * One generator is shared by every encryption to draw a fresh 12-byte IV each time.
     */
    private val secureRandom = SecureRandom()
    /**
     * The media type strings are constants, so requireNotNull only fails at construction if one
     * cannot be parsed.
     */
    private val jsonMediaType = requireNotNull("application/json; charset=utf-8".toMediaTypeOrNull())
    private val binaryMediaType = requireNotNull("application/octet-stream".toMediaTypeOrNull())

    /**
     * These fields are volatile so that setter calls from another thread are seen by the next
     * attempt; apiUrl and shouldUseBackupEndpoint read them again on each attempt.
     */
    @Volatile private var endpoint: String = endpoint
    @Volatile private var backupEndpoint: String? = backupEndpoint?.takeIf { it.isNotBlank() }
    @Volatile private var proxy: HttpProxyConfig? = proxy?.copy()
    /**
     * The client is built from the constructor parameter, which holds the same host and port as
     * the copied field.
     */
    @Volatile private var client: OkHttpClient = buildClient(proxy)

    /**
     * Reports go out one at a time in list order and sending stops at the first non-success, whose
     * result is returned. For [a ok, b fails, c], the caller gets b's failure and c is never sent.
     * An empty list returns Success(200) without any network call.
     */
    fun send(events: List<CrashReport>): TransportResult {
        if (events.isEmpty()) {
            return TransportResult.Success(200)
        }

        var lastResult: TransportResult = TransportResult.Success(200)
        for (event in events) {
            lastResult = sendWithRetries(event)
            if (lastResult is TransportResult.Success) continue
            break
        }
        return lastResult
    }

    private fun sendWithRetries(event: CrashReport): TransportResult {
        var attempt = 0
        // Returned only when the loop never runs, which happens when maxRetries is negative and
        // totalAttempts is zero or less.
        var lastResult: TransportResult = TransportResult.NetworkError(
            IOException("Upload was not attempted")
        )

        val totalAttempts = maxRetries + 1
        // With maxRetries 3, attempts 0 to 3 run, and attempt 3 may switch to the backup endpoint.
        // The result's shouldRetry flag decides whether another attempt follows.
        while (attempt < totalAttempts) {
            lastResult = sendInternal(event, shouldUseBackupEndpoint(attempt, totalAttempts))
            if (lastResult is TransportResult.Success) return lastResult
            if (!lastResult.shouldRetry) return lastResult

            attempt++
        }
        return lastResult
    }

    fun uploadMinidump(report: CrashReport, minidumpFile: File): TransportResult {
        // A missing file is reported as a local 400 without any request.
        if (!minidumpFile.exists()) {
            return TransportResult.ClientError(400, "Minidump file does not exist")
        }

        var attempt = 0
        var lastResult: TransportResult = TransportResult.NetworkError(
            IOException("Minidump upload was not attempted")
        )
        val totalAttempts = maxRetries + 1
        while (attempt < totalAttempts) {
            lastResult = uploadMinidumpInternal(report, minidumpFile, shouldUseBackupEndpoint(attempt, totalAttempts))
            if (lastResult is TransportResult.Success) return lastResult
            if (!lastResult.shouldRetry) return lastResult
            attempt++
        }
        return lastResult
    }

    private fun sendInternal(event: CrashReport, useBackupEndpoint: Boolean = false): TransportResult {
        return try {
            // ACTIVE reports have their own path; every other type goes to the report path.
            val reportPath = if (event.type == CrashType.ACTIVE) {
                "/api/v1/crash/active"
            } else {
                "/api/v1/crash/report"
            }

            val reportUrl = apiUrl(reportPath, useBackupEndpoint)
            // A return inside these catch blocks leaves sendInternal at once. Configuration errors
            // from ensureTransportV2Enabled and any encoding error become a local 400. A null
            // payload means even the minimal copy is over the limit, which becomes a local 413. No
            // request is made in any of these cases.
            val payload = try {
                buildRequestPayload(event = event, reportUrl = reportUrl)
            } catch (error: IllegalStateException) {
                return TransportResult.ClientError(400, error.message ?: "Invalid transport configuration")
            } catch (error: Exception) {
                return TransportResult.ClientError(400, error.message ?: "Failed to encode crash report")
            } ?: return TransportResult.ClientError(413, "Crash report exceeds max payload size after trimming")

            // Content-Type is also added by hand, next to the media type the body already carries.
            val requestBuilder = Request.Builder()
                .url(reportUrl)
                .post(payload.body.toRequestBody(jsonMediaType))
                .addHeader("X-App-Id", appId)
                .addHeader("X-App-Key", appKey)
                .addHeader("Content-Type", "application/json")

            // Only the v2 protocol supplies extra headers; the legacy map is empty.
            payload.headers.forEach { (name, value) -> requestBuilder.addHeader(name, value) }

            val request = requestBuilder.build()

            // Only the status code and message are read. use closes the response so the connection
            // can return to the pool.
            client.newCall(request).execute().use { response ->
                parseResponse(response.code, response.message)
            }
        } catch (e: IOException) {
            // Only I/O failures become NetworkError. Each attempt of the retry loop gets its own
            // result.
            TransportResult.NetworkError(e)
        }
    }

    // Tries the full report first, then a trimmed copy, then a minimal copy; null if none fits.
    private fun buildRequestPayload(event: CrashReport, reportUrl: String): RequestPayload? {
        // The size of the untrimmed JSON is kept so that trimmed copies can report it in their
        // metadata.
        val originalJson = json.encodeToString(event)
        val originalBytes = originalJson.utf8Size()
        buildProtectedRequestPayload(plaintext = originalJson, reportUrl = reportUrl, platform = event.platform)?.let { payload ->
            if (payload.body.utf8Size() <= maxReportPayloadBytes) {
                return payload
            }
        }

        // Trimmed copy: message up to 2048 chars, stack up to 65536, last 10 breadcrumbs with
        // messages up to 200 chars and their data dropped, custom data cut down, screenshot
        // removed, and metadata marked as truncated. The limits are in characters, not bytes.
        val trimmedEvent = event.copy(
            message = event.message.truncateText(MAX_MESSAGE_CHARS),
            stack = event.stack.truncateText(MAX_STACK_CHARS),
            breadcrumbs = event.breadcrumbs.takeLast(10).map { breadcrumb ->
                breadcrumb.copy(
                    message = breadcrumb.message.truncateText(MAX_BREADCRUMB_MESSAGE_CHARS),
                    data = null,
                )
            },
            customData = trimCustomData(event.customData),
            metadata = payloadLimitMetadata(
                metadata = event.metadata,
                originalBytes = originalBytes,
                screenshotDropped = event.screenshot != null,
            ),
            screenshot = null,
        )
        buildProtectedRequestPayload(
            plaintext = json.encodeToString(trimmedEvent),
            reportUrl = reportUrl,
            platform = event.platform,
        )?.let { payload ->
            if (payload.body.utf8Size() <= maxReportPayloadBytes) {
                return payload
            }
        }

        // Minimal copy: builds on the trimmed one and cuts the stack to 16384 chars. If the stack
        // already ended in the suffix, the suffix is cut off and added again. Breadcrumbs and
        // custom data are dropped, and the original metadata is replaced by the limit markers
        // alone. The trimmed message is kept.
        val minimalEvent = trimmedEvent.copy(
            stack = trimmedEvent.stack.truncateText(FALLBACK_STACK_CHARS),
            breadcrumbs = emptyList(),
            customData = null,
            metadata = payloadLimitMetadata(
                metadata = null,
                originalBytes = originalBytes,
                screenshotDropped = event.screenshot != null,
            ),
        )
        val fallbackPayload = buildProtectedRequestPayload(
            plaintext = json.encodeToString(minimalEvent),
            reportUrl = reportUrl,
            platform = event.platform,
        ) ?: return null

        // A null result here is turned into a local 413 by sendInternal.
        return if (fallbackPayload.body.utf8Size() <= maxReportPayloadBytes) {
            fallbackPayload
        } else {
            null
        }
    }

    private fun buildProtectedRequestPayload(
        plaintext: String,
        reportUrl: String,
        platform: String,
    ): RequestPayload {
        // Each call builds a new envelope with a new IV and, for v2, a new timestamp, so each of
        // the three sizing tries is encrypted separately.
        return when (transportProtocol) {
            TransportProtocol.LEGACY_V1 -> RequestPayload(
                body = protectLegacyPayload(plaintext),
                headers = emptyMap(),
            )
            TransportProtocol.BWTP_V2 -> buildV2RequestPayload(
                plaintext = plaintext,
                path = URI(reportUrl).path,
                platform = platform,
                timestamp = System.currentTimeMillis(),
            )
        }
    }

    private fun protectLegacyPayload(plaintext: String): String {
        // Without ENCRYPTED the JSON is sent unchanged; with it the AAD is the appId alone.
        if (uploadProtection != UploadProtection.ENCRYPTED) {
            return plaintext
        }

        val plaintextBytes = plaintext.toByteArray(Charsets.UTF_8)
        val encryptedBytes = encryptLegacyBytes(plaintextBytes, appId)
        val envelope = encryptedBytes.toLegacyEnvelope()
        return json.encodeToString(LegacyEncryptedReportEnvelope.serializer(), envelope)
    }

    private fun buildV2RequestPayload(
        plaintext: String,
        path: String,
        platform: String,
        timestamp: Long,
    ): RequestPayload {
        // These checks throw IllegalStateException, which both callers turn into a 400 ClientError
        // before any network use.
        ensureTransportV2Enabled()
        val envelope = buildV2Envelope(
            plaintext = plaintext,
            path = path,
            platform = platform,
            timestamp = timestamp,
        )
        return RequestPayload(
            body = json.encodeToString(BWTransportV2Envelope.serializer(), envelope),
            headers = buildV2Headers(timestamp),
        )
    }

    private fun buildV2Envelope(
        plaintext: String,
        path: String,
        platform: String,
        timestamp: Long,
    ): BWTransportV2Envelope {
        val aad = BWTransportV2AAD(
            appId = appId,
            platform = platform,
            path = path,
            timestamp = timestamp,
        )
        // The plaintext is gzipped before encryption, and the envelope states "gzip" so the
        // receiver knows to decompress after decrypting. The ciphertext goes in as Base64 text.
        val encrypted = encryptTransportV2Bytes(gzip(plaintext.toByteArray(Charsets.UTF_8)), aad)
        return BWTransportV2Envelope(
            protocol = "bwtp-v2",
            encoding = "gzip",
            encryption = encrypted.encryption,
            payload = encrypted.payload.base64(),
        )
    }

    private fun ensureTransportV2Enabled() {
        if (uploadProtection != UploadProtection.ENCRYPTED) {
            throw IllegalStateException("BWTP v2 requires uploadProtection=ENCRYPTED")
        }
        if (transportKeyId.isNullOrBlank()) {
            throw IllegalStateException("BWTP v2 requires transportKeyId")
        }
        if (transportSecret.isNullOrBlank()) {
            throw IllegalStateException("BWTP v2 requires transportSecret")
        }
    }

    private fun encryptLegacyBytes(plaintext: ByteArray, aad: String): EncryptedBytes {
        // The key is the 32-byte SHA-256 digest of a fixed prefix plus appId and appKey, so it
        // gives AES-256. The aad argument differs per use: appId for reports, and separate
        // metadata and file strings for minidumps.
        val key = MessageDigest.getInstance("SHA-256")
            .digest("bw-crash-report:$appId:$appKey".toByteArray(Charsets.UTF_8))
        return encryptWithKey(
            plaintext = plaintext,
            keyBytes = key,
            aadBytes = aad.toByteArray(Charsets.UTF_8),
        )
    }

    private fun encryptTransportV2Bytes(
        plaintext: ByteArray,
        aad: BWTransportV2AAD,
    ): EncryptedV2Bytes {
        // The v2 key is derived from transportSecret rather than appKey. The key id and the AAD
        // fields travel in the metadata so the receiver can pick the secret and rebuild the AAD
        // string.
        val key = MessageDigest.getInstance("SHA-256")
            .digest("bw-crash-transport-v2:$appId:${transportSecret.orEmpty()}".toByteArray(Charsets.UTF_8))
        val encrypted = encryptWithKey(
            plaintext = plaintext,
            keyBytes = key,
            aadBytes = buildBWTransportV2AADString(aad).toByteArray(Charsets.UTF_8),
        )
        return EncryptedV2Bytes(
            encryption = BWTransportV2EncryptionMetadata(
                keyId = transportKeyId ?: throw IllegalArgumentException("Required value was null."),
                iv = encrypted.encryption.iv,
                tag = encrypted.encryption.tag,
                aad = aad,
            ),
            payload = encrypted.payload,
        )
    }

    // AES-GCM output carries the 16-byte tag at the end; it is split off into the metadata.
    private fun encryptWithKey(
        plaintext: ByteArray,
        keyBytes: ByteArray,
        aadBytes: ByteArray,
    ): EncryptedBytes {
        // A 12-byte IV is drawn for every encryption, even with the same key. The 128-bit tag
        // length set below is what makes the trailing 16 bytes the tag.
        val iv = ByteArray(12)
        secureRandom.nextBytes(iv)

        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(keyBytes, "AES"), GCMParameterSpec(128, iv))
        cipher.updateAAD(aadBytes)
        val ciphertextAndTag = cipher.doFinal(plaintext)
        val tagBytes = ciphertextAndTag.takeLast(16).toByteArray()
        val payloadBytes = ciphertextAndTag.dropLast(16).toByteArray()

        return EncryptedBytes(
            encryption = LegacyEncryptionMetadata(
                iv = iv.base64(),
                tag = tagBytes.base64(),
            ),
            payload = payloadBytes,
        )
    }

    /**
     * The timestamp header must carry the same value as the AAD timestamp, so both v2 builders
     * pass a single value to the envelope and to these headers.
     */
    private fun buildV2Headers(timestamp: Long): Map<String, String> {
        return mapOf(
            "X-BW-Protocol" to "bwtp-v2",
            "X-BW-Key-Id" to (transportKeyId ?: throw IllegalArgumentException("Required value was null.")),
            "X-BW-Timestamp" to timestamp.toString(),
            "X-BW-SDK-Version" to sdkVersion,
        )
    }

    private fun gzip(bytes: ByteArray): ByteArray {
        val output = ByteArrayOutputStream()
        // Closing the gzip stream through use writes the gzip trailer; reading the buffer before
        // that would give incomplete data.
        GZIPOutputStream(output).use { gzip -> gzip.write(bytes) }
        return output.toByteArray()
    }

    /**
     * The receiver must rebuild this exact string to authenticate, so field order, the "&"
     * separator and the literal protocol part are fixed. Example:
     * appId=a&platform=android&path=/api/v1/crash/report&timestamp=123&protocol=bwtp-v2.
     */
    private fun buildBWTransportV2AADString(aad: BWTransportV2AAD): String {
        return listOf(
            "appId=${aad.appId}",
            "platform=${aad.platform}",
            "path=${aad.path}",
            "timestamp=${aad.timestamp}",
            "protocol=bwtp-v2",
        ).joinToString("&")
    }

    /**
     * Counts bytes, not chars: a two-byte character such as é adds 2 here but 1 to length.
     */
    private fun String.utf8Size(): Int = toByteArray(Charsets.UTF_8).size

    private fun trimCustomData(values: Map<String, String>?): Map<String, String>? {
        // A null or empty map yields null, so the field is left out of the trimmed report.
        if (values.isNullOrEmpty()) return null
        // Keeps the first 20 entries in the map's iteration order. Keys are cut to 128 chars
        // without a suffix, and if two keys become equal, associate keeps the later value.
        return values.entries
            .take(MAX_CUSTOM_DATA_ENTRIES)
            .associate { (key, value) ->
                key.take(128) to value.truncateText(MAX_CUSTOM_DATA_VALUE_CHARS)
            }
            .takeIf { it.isNotEmpty() }
    }

    private fun payloadLimitMetadata(
        metadata: Map<String, kotlinx.serialization.json.JsonElement>?,
        originalBytes: Int,
        screenshotDropped: Boolean,
    ): Map<String, kotlinx.serialization.json.JsonElement> {
        // The markers are added on the right of +, so they overwrite any report metadata keys with
        // the same names.
        return (metadata ?: emptyMap()) + mapOf(
            "payloadTruncated" to kotlinx.serialization.json.JsonPrimitive(true),
            "originalPayloadBytes" to kotlinx.serialization.json.JsonPrimitive(originalBytes),
            "maxPayloadBytes" to kotlinx.serialization.json.JsonPrimitive(maxReportPayloadBytes),
            "screenshotDroppedForPayloadLimit" to kotlinx.serialization.json.JsonPrimitive(screenshotDropped),
        )
    }

    /**
     * The result can exceed maxChars by the suffix length: a 3000-char message becomes its first
     * 2048 chars plus the suffix. Text at or under the limit is returned as it is.
     */
    private fun String.truncateText(maxChars: Int): String {
        if (length <= maxChars) return this
        return take(maxChars) + TRUNCATED_SUFFIX
    }

    private fun uploadMinidumpInternal(
        report: CrashReport,
        minidumpFile: File,
        useBackupEndpoint: Boolean,
    ): TransportResult {
        // Errors are handled as in sendInternal. Minidump uploads have no size check and no
        // trimming.
        return try {
            val payload = try {
                buildMinidumpRequestPayload(report, minidumpFile)
            } catch (e: IllegalStateException) {
                return TransportResult.ClientError(400, e.message ?: "Invalid transport configuration")
            } catch (e: Exception) {
                return TransportResult.ClientError(400, e.message ?: "Failed to encode minidump upload")
            }
            val requestBuilder = Request.Builder()
                .url(apiUrl("/api/v1/crash/minidump", useBackupEndpoint))
                .post(payload.body)
                .addHeader("X-App-Id", appId)
                .addHeader("X-App-Key", appKey)

            payload.headers.forEach { (name, value) -> requestBuilder.addHeader(name, value) }

            client.newCall(requestBuilder.build()).execute().use { response ->
                parseResponse(response.code, response.message)
            }
        } catch (e: IOException) {
            TransportResult.NetworkError(e)
        }
    }

    private fun buildMinidumpRequestPayload(
        report: CrashReport,
        minidumpFile: File,
    ): MultipartRequestPayload {
        return when (transportProtocol) {
            TransportProtocol.LEGACY_V1 -> buildLegacyMinidumpRequestPayload(report, minidumpFile)
            TransportProtocol.BWTP_V2 -> buildV2MinidumpRequestPayload(report, minidumpFile)
        }
    }

    private fun buildLegacyMinidumpRequestPayload(
        report: CrashReport,
        minidumpFile: File,
    ): MultipartRequestPayload {
        // The unencrypted form streams the file from disk with asRequestBody. The encrypted form
        // reads the whole file into memory and encrypts metadata and file separately, each with
        // its own AAD and IV. The file's IV and tag go in the minidumpEncryption part.
        val plaintextJson = json.encodeToString<CrashReport>(report)
        val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)

        if (uploadProtection != UploadProtection.ENCRYPTED) {
            return MultipartRequestPayload(
                body = multipartBuilder
                    .addFormDataPart("metadata", plaintextJson)
                    .addFormDataPart(
                        "minidump",
                        minidumpFile.name,
                        minidumpFile.asRequestBody(binaryMediaType)
                    )
                    .build(),
                headers = emptyMap(),
            )
        }

        val encryptedMetadata = encryptLegacyBytes(
            plaintextJson.toByteArray(Charsets.UTF_8),
            "$appId:minidump:metadata",
        )
        val encryptedMinidump = encryptLegacyBytes(
            minidumpFile.readBytes(),
            "$appId:minidump:file",
        )
        val metadataEnvelope = encryptedMetadata.toLegacyEnvelope()
        return MultipartRequestPayload(
            body = multipartBuilder
                .addFormDataPart("metadata", json.encodeToString<LegacyEncryptedReportEnvelope>(metadataEnvelope))
                .addFormDataPart("minidumpEncryption", json.encodeToString(LegacyEncryptionMetadata.serializer(), encryptedMinidump.encryption))
                .addFormDataPart(
                    "minidump",
                    minidumpFile.name,
                    encryptedMinidump.payload.toRequestBody(binaryMediaType)
                )
                .build(),
            headers = emptyMap(),
        )
    }

    /**
     * One timestamp is shared by the metadata envelope, the file AAD and the headers. Both AAD
     * paths are fixed strings, not the request URL path. The file is not gzipped, which is why its
     * envelope declares identity encoding.
     */
    private fun buildV2MinidumpRequestPayload(
        report: CrashReport,
        minidumpFile: File,
    ): MultipartRequestPayload {
        ensureTransportV2Enabled()
        val timestamp = System.currentTimeMillis()
        val metadataEnvelope = buildV2Envelope(
            plaintext = json.encodeToString<CrashReport>(report),
            path = "/api/v1/crash/minidump/metadata",
            platform = report.platform,
            timestamp = timestamp,
        )
        val fileAAD = BWTransportV2AAD(
            appId = appId,
            platform = report.platform,
            path = "/api/v1/crash/minidump/file",
            timestamp = timestamp,
        )
        val encryptedMinidump = encryptTransportV2Bytes(minidumpFile.readBytes(), fileAAD)
        val fileEnvelope = BWTransportV2FileEncryptionEnvelope(
            protocol = "bwtp-v2",
            encoding = "identity",
            encryption = encryptedMinidump.encryption,
        )

        return MultipartRequestPayload(
            body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("metadataEnvelope", json.encodeToString(metadataEnvelope))
                .addFormDataPart(
                    "fileEncryption",
                    json.encodeToString(BWTransportV2FileEncryptionEnvelope.serializer(), fileEnvelope),
                )
                .addFormDataPart("file", minidumpFile.name, encryptedMinidump.payload.toRequestBody(binaryMediaType))
                .build(),
            headers = buildV2Headers(timestamp),
        )
    }

    // Accepts endpoints configured either as a base URL or as a full report/active URL.
    private fun apiUrl(path: String, useBackupEndpoint: Boolean = false): String {
        // A null backup endpoint falls back to the primary. Example: a base of
        // "…/api/v1/crash/report/" loses the trailing slash and then the suffix, and the requested
        // path is appended to the root.
        val baseUrl = if (useBackupEndpoint) backupEndpoint ?: endpoint else endpoint
        val base = baseUrl.trimEnd('/')
        val root = when {
            base.endsWith("/api/v1/crash/report") -> base.removeSuffix("/api/v1/crash/report")
            base.endsWith("/api/v1/crash/active") -> base.removeSuffix("/api/v1/crash/active")
            else -> base
        }
        return root + path
    }

    private fun parseResponse(statusCode: Int, message: String): TransportResult {
        return when {
            // Any 2xx is a success. 3xx and other unlisted codes become ClientError with an
            // "Unexpected status" message.
            statusCode in 200..299 -> TransportResult.Success(statusCode)
            statusCode == 400 -> TransportResult.ClientError(statusCode, "Bad Request: $message")
            statusCode == 401 -> TransportResult.ClientError(statusCode, "Unauthorized: Invalid credentials")
            statusCode == 403 -> TransportResult.ClientError(statusCode, "Forbidden: Access denied")
            statusCode == 404 -> TransportResult.ClientError(statusCode, "Not Found: Invalid endpoint")
            statusCode == 413 -> TransportResult.ClientError(statusCode, "Payload Too Large: $message")
            statusCode == 429 -> TransportResult.RateLimited(60)
            statusCode in 500..599 -> TransportResult.ServerError(statusCode, "Server Error: $message")
            else -> TransportResult.ClientError(statusCode, "Unexpected status: $statusCode $message")
        }
    }

    fun shutdown() {
        // Stops the client's dispatcher threads and closes its pooled idle connections.
        client.dispatcher.executorService.shutdown()
        client.connectionPool.evictAll()
    }

    fun setEndpoint(endpoint: String) {
        this.endpoint = endpoint
    }

    fun setBackupEndpoint(endpoint: String?) {
        // Blank values are stored as null, which turns off the backup switch in
        // shouldUseBackupEndpoint.
        this.backupEndpoint = endpoint?.takeIf { it.isNotBlank() }
    }

    fun setProxy(proxy: HttpProxyConfig?) {
        // The new client is built and published before the old one is shut down, so calls made
        // after the swap use the new proxy.
        this.proxy = proxy?.copy()
        val previousClient = client
        this.client = buildClient(this.proxy)
        previousClient.dispatcher.executorService.shutdown()
        previousClient.connectionPool.evictAll()
    }

    // Only the last attempt goes to the backup endpoint, and only when there is more than one attempt.
    private fun shouldUseBackupEndpoint(attempt: Int, totalAttempts: Int): Boolean {
        // With maxRetries 3, attempts 0 to 2 use the primary and attempt 3 uses the backup. With
        // maxRetries 0 the backup is never used.
        return backupEndpoint != null && totalAttempts > 1 && attempt == totalAttempts - 1
    }

    private fun buildClient(proxyConfig: HttpProxyConfig?): OkHttpClient {
        // Proxies are of HTTP type only, and the host name is resolved when the InetSocketAddress
        // is created. Connect, write and read timeouts are each 30 seconds.
        return OkHttpClient.Builder()
            .apply {
                if (proxyConfig != null) {
                    proxy(
                        Proxy(
                            Proxy.Type.HTTP,
                            InetSocketAddress(proxyConfig.host, proxyConfig.port),
                        )
                    )
                }
            }
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    companion object {
        /**
         * 480 * 1024 = 491520 bytes. Public, so callers can pass it as the constructor default.
         */
        const val DEFAULT_MAX_REPORT_PAYLOAD_BYTES = 480 * 1024

        private const val MAX_MESSAGE_CHARS = 2048
        private const val MAX_STACK_CHARS = 64 * 1024
        private const val FALLBACK_STACK_CHARS = 16 * 1024
        private const val MAX_BREADCRUMB_MESSAGE_CHARS = 200
        private const val MAX_CUSTOM_DATA_ENTRIES = 20
        private const val MAX_CUSTOM_DATA_VALUE_CHARS = 512
        /**
         * Appended after a cut so the receiver can see that text was shortened. It adds to the
         * length of every truncated field.
         */
        private const val TRUNCATED_SUFFIX = "\n... [truncated by BWCrash SDK payload limit]"
    }
}

/**
 * Standard Base64 with padding, not the URL-safe alphabet. Used for IVs, tags and the v2 payload.
 */
internal fun ByteArray.base64(): String = Base64.getEncoder().encodeToString(this)
