/*
 * Turns native crash dumps left in a crash directory into CrashReport objects and sends them one
 * file at a time. Each .dmp file may have a sibling .dmp.meta properties file. Its signal,
 * timestamp, fault address and thread keys are merged with fields parsed from the dump itself,
 * when the dump's leading bytes look like text, and with either a stored metadata snapshot or the
 * live providers. The report goes through PrivacySanitizer and then HttpTransport, with the dump
 * attached or as metadata only, depending on the upload flag and the data policy. A successful
 * upload removes the dump and its .meta file; uploadAllPending also deletes dumps whose failure is
 * not retryable and stops at the first retryable one.
 */
package com.bw.crash.native_

import android.util.Log
import com.bw.crash.BWCrashConfig
import com.bw.crash.CrashRuntimeHooks
import com.bw.crash.DataPolicy
import com.bw.crash.PrivacyMode
import com.bw.crash.collector.FingerprintGenerator
import com.bw.crash.model.CrashReport
import com.bw.crash.model.CrashType
import com.bw.crash.model.DeviceInfo
import com.bw.crash.model.UserInfo
import com.bw.crash.privacy.PrivacySanitizer
import com.bw.crash.transport.HttpTransport
import com.bw.crash.transport.TransportResult
import java.io.File
import java.util.Properties
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put

/**
 * The provider lambdas are called each time a report is built, so they give the state at upload
 * time, not at crash time. When a NativeMetadataStore snapshot is passed in, it takes over from
 * them for app version, device model, device id, user, custom data and the app-level metadata
 * keys; the session id always comes from sessionIdProvider.
 */
internal class MinidumpUploader(
    private val transport: HttpTransport,
    private val deviceInfoProvider: () -> DeviceInfo,
    private val deviceIdProvider: () -> String,
    private val sessionIdProvider: () -> String,
    private val appId: String,
    private val appVersion: String,
    private val appVersionProvider: () -> String = { appVersion },
    private val userProvider: () -> UserInfo? = { null },
    private val customDataProvider: () -> Map<String, String>? = { null },
    private val metadataProvider: () -> Map<String, JsonElement>? = { null },
    private val nativeLogPreviewProvider: () -> String? = { null },
    private val nativeRecordAttachmentsProvider: () -> List<NativeRecordScanner.NativeRecordAttachment> = { emptyList() },
    private val dataPolicy: DataPolicy,
    private val region: String?,
    private val minidumpUploadEnabled: Boolean,
) {

    companion object {
        private const val TAG = "BWCrashNative"
        /**
         * Cap on how many bytes of a dump are turned into stack text; larger dumps are cut and
         * marked as truncated.
         */
        private const val MAX_NATIVE_STACK_BYTES = 64 * 1024
    }

    /**
     * Scans the crash directory for pending minidump files.
     * @return List of .dmp files found
     */
    fun checkPendingMinidumps(crashDir: File): List<File> {
        // A missing path or a plain file yields no work rather than an error.
        if (!crashDir.exists() || !crashDir.isDirectory) {
            return emptyList()
        }

        // Only regular files ending in .dmp are picked, so the .dmp.meta companions are never
        // treated as dumps themselves.
        val files = crashDir.listFiles { file ->
            file.isFile && file.extension == "dmp"
        }

        // listFiles returns null on an I/O error, which is reported as an empty list.
        return files?.toList() ?: emptyList()

    }

    /**
     * Uploads a single minidump file (or only its crash metadata when dump upload is off)
     * and deletes it on success.
     * @param file The .dmp file to upload
     * @return TransportResult indicating success or failure
     */
    suspend fun uploadMinidump(
        file: File,
        crashSnapshot: NativeMetadataStore.NativeMetadataSnapshot? = null,
    ): TransportResult {
        // Verify file exists
        if (!file.exists()) {
            Log.w(TAG, "Minidump file missing: ${file.name}")
            // A missing dump gives a ClientError without touching the network; uploadAllPending
            // then handles it like any other non-retryable result if the transport marks it so.
            return TransportResult.ClientError(400, "File does not exist")
        }

        // Read metadata file to get signal info
        val metaFile = File("${file.absolutePath}.meta")
        // Without a .meta file the report falls back to signal 0 (named SIGNAL_0) and the dump's
        // last-modified time.
        val metadata = if (metaFile.exists()) {
            readMetaFile(metaFile)
        } else {
            emptyMap()
        }

        // Build the sanitized report; the dump path is dropped when only metadata is sent
        val shouldUploadMinidump = minidumpUploadEnabled &&
            dataPolicy != DataPolicy.PRIVACY
        // Sanitizing runs on the full report; minidumpPath is cleared only afterwards, so that a
        // metadata-only report carries no local file path.
        val report = PrivacySanitizer.sanitizeReport(
            createCrashReport(file, metadata, crashSnapshot),
            privacyConfig(),
        ).let { sanitized ->
            if (shouldUploadMinidump) sanitized else sanitized.copy(minidumpPath = null)
        }

        if (!shouldUploadMinidump) {
            Log.i(TAG, "Sending native crash metadata without minidump file=${file.name}")
        } else {
            Log.i(
                TAG,
                "Uploading minidump file=${file.name} signal=${metadata["signal"] ?: "unknown"} size=${file.length()}",
            )
        }

        // uploadMinidump on the transport sends the report together with the dump file, while send
        // posts only the JSON report as a one-item batch.
        val result = if (shouldUploadMinidump) {
            transport.uploadMinidump(report, file)
        } else {
            transport.send(listOf(report))
        }

        Log.i(TAG, "Minidump upload result for ${file.name}: ${describeResult(result)}")

        // Delete file only on success
        if (result.isSuccess) {
            // Both files are kept on any failure so that a later call can retry them; deletion
            // results are not checked.
            file.delete()
            metaFile.delete()
            Log.i(TAG, "Deleted uploaded minidump files for ${file.name}")
        }

        return result
    }

    /**
     * Uploads all pending minidumps in the directory.
     * Stops at the first retryable failure; non-retriable dumps are deleted.
     * @param crashDir Directory containing minidump files
     * @return Number of files successfully uploaded
     */
    suspend fun uploadAllPending(
        crashDir: File,
        crashSnapshot: NativeMetadataStore.NativeMetadataSnapshot? = null,
    ): Int {
        val pendingFiles = checkPendingMinidumps(crashDir)
        var successCount = 0

        // Files are handled in the order listFiles gives them, which the file system does not
        // guarantee, and every file gets the same snapshot.
        for (file in pendingFiles) {
            val result = uploadMinidump(file, crashSnapshot)
            if (result.isSuccess) {
                successCount++
            } else if (result.shouldRetry) {
                Log.w(TAG, "Stopped native crash catch-up after retryable failure: ${describeResult(result)}")
                // Stopping here leaves this file and all later ones on disk for the next catch-up
                // run, so a network outage does not burn through the whole queue.
                break
            } else {
                // A non-retryable result would fail again on every run, so the dump and its .meta
                // file are removed to stop the queue from repeating it.
                file.delete()
                File("${file.absolutePath}.meta").delete()
                Log.w(TAG, "Deleted non-retriable minidump ${file.name}: ${describeResult(result)}")
            }
        }

        return successCount
    }

    /**
     * Reads key-value metadata from .dmp.meta file.
     */
    private fun readMetaFile(metaFile: File): Map<String, String> {
        return try {
            val properties = Properties()
            // Properties.load reads key=value lines as ISO-8859-1 text, so non-ASCII values in the
            // .meta file come through only as that charset maps them.
            metaFile.inputStream().use { properties.load(it) }
            properties.entries.associate { it.key.toString() to it.value.toString() }
        } catch (e: Exception) {
            // A corrupt or unreadable .meta file is treated the same as a missing one, so the dump
            // is still sent with default signal data.
            emptyMap()
        }
    }

    /**
     * Creates a CrashReport from crash info and metadata.
     */
    private fun createCrashReport(
        file: File,
        meta: Map<String, String>,
        crashSnapshot: NativeMetadataStore.NativeMetadataSnapshot?,
    ): CrashReport {
        val signal = meta["signal"]?.toIntOrNull() ?: 0
        val reportTimestamp = meta["timestamp"]?.toLongOrNull() ?: file.lastModified()
        // An explicit signalName in the .meta file wins; otherwise the number is mapped, e.g. 11
        // becomes SIGSEGV and 99 becomes SIGNAL_99.
        val signalName = meta["signalName"] ?: resolveSignalName(signal)
        val nativeStackText = readNativeStackText(file)
        val nativeMetadata = buildNativeMetadata(meta, signal, signalName, nativeStackText)
        val metadata = linkedMapOf<String, JsonElement>()
        // putAll returns Unit, so the elvis branch runs only when there is no snapshot; the
        // snapshot and the provider metadata are never merged together.
        crashSnapshot?.let { metadata.putAll(buildSnapshotMetadata(it)) }
            ?: metadataProvider()?.let { metadata.putAll(it) }
        // Native keys are added last so they replace any app-level keys with the same name.
        metadata.putAll(nativeMetadata)
        val initTimestamp = metadata.readLong("initTimestamp")
        metadata["reportTimestamp"] = JsonPrimitive(reportTimestamp)
        // Duration is in whole seconds: an init time of 1,000 ms and a report time of 61,500 ms
        // give 60. A missing, zero or later init time adds no duration.
        if (initTimestamp != null && initTimestamp > 0L && reportTimestamp >= initTimestamp) {
            metadata["sessionDuration"] = JsonPrimitive((reportTimestamp - initTimestamp) / 1000)
        }
        nativeLogPreviewProvider()
            ?.takeIf { it.isNotBlank() }
            ?.let { metadata["nativeLogPreview"] = JsonPrimitive(it.take(128 * 1024)) }
        buildRecordAttachments()
            .takeIf { it.isNotEmpty() }
            ?.let { metadata["attachments"] = it }
        val nativeSignature = (nativeMetadata["nativeSignature"] as? JsonPrimitive)?.content
        val nativeFingerprintMessage = nativeSignature ?: "v1|sig:$signalName"
        // With a snapshot, the app version recorded at crash time is used; otherwise the live
        // provider is used. Either way a blank value falls back to the constructor's appVersion.
        val stableAppVersion = if (crashSnapshot != null) {
            crashSnapshot.appVersion?.takeIf { it.isNotBlank() } ?: appVersion
        } else {
            appVersionProvider().takeIf { it.isNotBlank() } ?: appVersion
        }
        val baseDeviceInfo = deviceInfoProvider()
        val deviceInfo = crashSnapshot?.deviceModel?.let { baseDeviceInfo.copy(model = it) }
            ?: baseDeviceInfo
        val deviceId = crashSnapshot?.deviceId ?: deviceIdProvider()
        val userInfo = if (crashSnapshot != null) crashSnapshot.user else userProvider()
        val customData = if (crashSnapshot != null) {
            // An empty snapshot map is sent as null, so reports never carry an empty customData
            // object from a snapshot.
            crashSnapshot.customData.takeIf { it.isNotEmpty() }
        } else {
            customDataProvider()
        }

        // The report passes through CrashRuntimeHooks.enrichNativeReport before it is returned, so
        // the object that is sanitized and sent is whatever that hook returns.
        return CrashRuntimeHooks.enrichNativeReport(
            CrashReport(
                appId = appId,
                appVersion = stableAppVersion,
                sdkVersion = "1.0.6",
                type = CrashType.NATIVE,
                message = "Native crash: $signalName",
                stack = nativeStackText.orEmpty(),
                fingerprint = FingerprintGenerator.generateFingerprint(
                    CrashType.NATIVE,
                    "Native crash: $signalName",
                    nativeFingerprintMessage,
                ),
                deviceId = deviceId,
                device = deviceInfo,
                user = userInfo,
                customData = customData,
                metadata = metadata,
                timestamp = reportTimestamp,
                sessionId = sessionIdProvider(),
                minidumpPath = file.absolutePath,
            ),
        )
    }

    // Only fields that are set in the snapshot become keys; isForeground is turned into the
    // strings foreground or background under appState.
    private fun buildSnapshotMetadata(
        snapshot: NativeMetadataStore.NativeMetadataSnapshot,
    ): Map<String, JsonElement> {
        val metadata = linkedMapOf<String, JsonElement>()
        snapshot.appChannel?.let { metadata["appChannel"] = JsonPrimitive(it) }
        snapshot.appPackage?.let { metadata["appPackage"] = JsonPrimitive(it) }
        snapshot.sceneTag?.let { metadata["sceneTag"] = JsonPrimitive(it) }
        snapshot.initTimestampMs?.let { metadata["initTimestamp"] = JsonPrimitive(it) }
        snapshot.isForeground?.let {
            metadata["appState"] = JsonPrimitive(if (it) "foreground" else "background")
        }
        return metadata
    }

    // Reads a numeric key whether it was stored as a number or as a numeric string; anything else,
    // including a nested object, gives null.
    private fun Map<String, JsonElement>.readLong(key: String): Long? {
        val primitive = this[key] as? JsonPrimitive ?: return null
        return primitive.contentOrNull?.toLongOrNull()
    }

    // Builds the signal, fault-address and stack-derived keys. The category, mechanism, signal,
    // fault class, signature and format keys are always present; the others appear only when the
    // .meta file or the stack text supplies them.
    private fun buildNativeMetadata(
        meta: Map<String, String>,
        signal: Int,
        signalName: String,
        nativeStackText: String?,
    ): Map<String, JsonElement> {
        val signalCode = meta["signalCode"]?.toIntOrNull()
        val normalizedFaultAddress = normalizeFaultAddress(meta["faultAddress"])
        val faultAddressClass = classifyFaultAddress(normalizedFaultAddress)
        val nativeSignature = buildNativeSignature(
            signalName = signalName,
            signalCode = signalCode,
            normalizedFaultAddress = normalizedFaultAddress,
        )
        // Each parse helper returns null or an empty list on no match, so a binary dump (null
        // stack text) simply leaves out those keys.
        val topFrame = nativeStackText?.let(::parseTopFrame)
        val abortMessage = nativeStackText?.let(::parseAbortMessage)
        // A non-blank threadName in the .meta file takes priority over the name found in the stack
        // header.
        val crashedThreadName = meta["threadName"]?.takeIf { it.isNotBlank() }
            ?: nativeStackText?.let(::parseCrashedThreadName)
        val loadedModules = nativeStackText?.let(::parseLoadedModules).orEmpty()
        val nativeMetadata = linkedMapOf<String, JsonElement>(
            "crashCategory" to JsonPrimitive("native"),
            "crashMechanism" to JsonPrimitive("signal"),
            "nativeSignal" to JsonPrimitive(signalName),
            "nativeSignalNumber" to JsonPrimitive(signal),
            "nativeFaultAddressClass" to JsonPrimitive(faultAddressClass),
            "nativeSignature" to JsonPrimitive(nativeSignature),
            "nativeSignatureVersion" to JsonPrimitive(1),
            "nativeDumpFormat" to JsonPrimitive("bw-native-text-v1"),
        )

        if (signalCode != null) {
            nativeMetadata["nativeSignalCode"] = JsonPrimitive(signalCode)
        }
        normalizedFaultAddress?.let { nativeMetadata["nativeFaultAddress"] = JsonPrimitive(it) }
        meta["pid"]?.toIntOrNull()?.let { nativeMetadata["nativePid"] = JsonPrimitive(it) }
        meta["tid"]?.toIntOrNull()?.let { nativeMetadata["nativeTid"] = JsonPrimitive(it) }
        meta["abi"]?.takeIf { it.isNotBlank() }?.let { nativeMetadata["nativeAbi"] = JsonPrimitive(it) }
        crashedThreadName?.let { nativeMetadata["nativeCrashedThreadName"] = JsonPrimitive(it) }
        abortMessage?.let { nativeMetadata["nativeAbortMessage"] = JsonPrimitive(it) }
        if (topFrame != null) {
            nativeMetadata["nativeTopFrameModule"] = JsonPrimitive(topFrame.module)
            nativeMetadata["nativeTopFramePc"] = JsonPrimitive(topFrame.pc)
            nativeMetadata["nativeTopFrameRaw"] = JsonPrimitive(topFrame.raw)
            topFrame.symbol?.let { nativeMetadata["nativeTopFrameSymbol"] = JsonPrimitive(it) }
            topFrame.offset?.let { nativeMetadata["nativeTopFrameOffset"] = JsonPrimitive(it) }
            topFrame.buildId?.let { nativeMetadata["nativeBuildId"] = JsonPrimitive(it) }
        }
        if (loadedModules.isNotEmpty()) {
            // Each module becomes an object holding its file name and full path; at most 32 are
            // listed, as parseLoadedModules caps them.
            nativeMetadata["nativeLoadedModules"] = buildJsonArray {
                loadedModules.forEach { module ->
                    add(
                        buildJsonObject {
                            put("name", module.name)
                            put("path", module.path)
                        },
                    )
                }
            }
            nativeMetadata["nativeLoadedModuleCount"] = JsonPrimitive(loadedModules.size)
        }
        return nativeMetadata
    }

    // Attachments are inlined as text; size is the string's character count, not its encoded byte
    // length.
    private fun buildRecordAttachments(): JsonArray {
        val attachments = nativeRecordAttachmentsProvider()
        return buildJsonArray {
            attachments.forEach { attachment ->
                add(
                    buildJsonObject {
                        put("name", attachment.name)
                        put("mimeType", "text/plain")
                        put("size", attachment.content.length)
                        put("data", attachment.content)
                    },
                )
            }
        }
    }

    private fun parseTopFrame(stackText: String): NativeTopFrame? {
        // Matches a tombstone-style frame such as "#00 pc 0001a2b4 /system/lib64/libc.so
        // (abort+164) (BuildId: 9f3c)". Group 3 is only the first parenthesised part, so in this
        // example it is "abort+164".
        val framePattern = Regex("""#\d+\s+pc\s+([0-9a-fA-F]+)\s+(\S+)(?:\s+\(([^)]*)\))?.*""")
        // The first line that matches is returned, so the top frame is whichever frame line
        // appears first in the text.
        stackText.lineSequence().forEach { line ->
            val match = framePattern.matchEntire(line.trim()) ?: return@forEach
            // When the first parentheses hold only the BuildId, there is no symbol; the BuildId is
            // read separately from the whole line.
            val symbolPart = match.groupValues.getOrNull(3)
                ?.takeIf { it.isNotBlank() && !it.startsWith("BuildId:") }
            // Split "symbol+offset"; a leading '+' is not treated as a separator
            val plusIndex = symbolPart?.lastIndexOf('+') ?: -1
            // "abort+164" splits into symbol abort and offset 164; for "+10" the index is 0, so
            // the whole string stays as the symbol with no offset.
            val symbol = if (plusIndex > 0) symbolPart?.substring(0, plusIndex) else symbolPart
            val offset = if (plusIndex > 0) symbolPart?.substring(plusIndex + 1) else null
            return NativeTopFrame(
                pc = match.groupValues[1],
                module = match.groupValues[2],
                symbol = symbol,
                offset = offset,
                buildId = parseBuildId(line),
                raw = line.trim(),
            )
        }
        return null
    }

    private fun parseAbortMessage(stackText: String): String? {
        // Case-insensitive; surrounding single or double quotes are dropped, so "Abort message:
        // 'bad state'" yields bad state.
        val pattern = Regex("""(?i)abort message:\s*['"]?([^'"\r\n]+)['"]?""")
        return stackText.lineSequence().mapNotNull { line ->
            pattern.find(line)?.groupValues?.getOrNull(1)?.trim()
        }.firstOrNull { it.isNotBlank() }
    }

    private fun parseCrashedThreadName(stackText: String): String? {
        // For "pid: 123, tid: 456, name: RenderThread  >>> app <<<" the capture stops before the
        // first '>', and trimming gives RenderThread.
        val pattern = Regex("""pid:\s*\d+,\s*tid:\s*\d+,\s*name:\s*([^>]+)""")
        return stackText.lineSequence().mapNotNull { line ->
            pattern.find(line)?.groupValues?.getOrNull(1)?.trim()
        }.firstOrNull { it.isNotBlank() }
    }

    private fun parseBuildId(line: String): String? {
        // Returns the first run of hex digits after BuildId:, or null when the line has none.
        val pattern = Regex("""BuildId:\s*([0-9a-fA-F]+)""")
        return pattern.find(line)?.groupValues?.getOrNull(1)
    }

    private fun parseLoadedModules(stackText: String): List<NativeLoadedModule> {
        // Expects a memory-map line: an address range, four whitespace-separated fields, then a
        // path ending in .so, .apk, .oat or .vdex, optionally followed by more non-space
        // characters.
        val modulePattern = Regex("""^[0-9a-fA-F]+-[0-9a-fA-F]+\s+\S+\s+\S+\s+\S+\s+\S+\s+(.+\.(?:so|apk|oat|vdex)(?:\S*)?)$""")
        // Duplicate paths are dropped before the limit of 32 is applied, so repeated mappings of
        // one library count once.
        return stackText.lineSequence()
            .mapNotNull { line ->
                modulePattern.matchEntire(line.trim())?.groupValues?.getOrNull(1)?.trim()
            }
            .distinct()
            .take(32)
            .map { path ->
                NativeLoadedModule(
                    name = path.substringAfterLast('/'),
                    path = path,
                )
            }
            .toList()
    }

    private data class NativeTopFrame(
        val pc: String,
        val module: String,
        val symbol: String?,
        val offset: String?,
        val buildId: String?,
        val raw: String,
    )

    private data class NativeLoadedModule(
        val name: String,
        val path: String,
    )

    private fun readNativeStackText(file: File): String? {
        return try {
            // One byte past the cap is read so that truncation can be detected: a 100,000-byte
            // file reads 65,537 bytes, keeps 65,536, and gets the truncated marker.
            val maxBytesToRead = minOf(file.length(), MAX_NATIVE_STACK_BYTES.toLong() + 1L).toInt()
            val buffer = ByteArray(maxBytesToRead)
            var totalRead = 0
            file.inputStream().use { input ->
                while (totalRead < buffer.size) {
                    val read = input.read(buffer, totalRead, buffer.size - totalRead)
                    if (read <= 0) {
                        break
                    }
                    totalRead += read
                }
            }
            if (totalRead <= 0) {
                return null
            }

            val textBytes = buffer.copyOf(totalRead)
            // Binary minidumps fail this check and produce no stack text, so the report's stack
            // becomes an empty string.
            if (!looksLikeTextDump(textBytes)) {
                return null
            }

            val stackBytes = textBytes.copyOfRange(0, minOf(textBytes.size, MAX_NATIVE_STACK_BYTES))
            // Cutting at a byte count can split a multi-byte UTF-8 character; the decoder then
            // replaces the partial bytes rather than failing.
            val stackText = String(stackBytes, Charsets.UTF_8).trimEnd('\u0000', '\r', '\n')
            if (textBytes.size > MAX_NATIVE_STACK_BYTES) {
                "$stackText\n...[truncated]"
            } else {
                stackText
            }
        } catch (e: Exception) {
            // Any read error gives null, the same as a non-text dump, so the upload goes ahead
            // without stack-derived fields.
            null
        }
    }

    private fun looksLikeTextDump(bytes: ByteArray): Boolean {
        // Only the first 512 bytes are sampled. A single zero byte rejects the dump outright,
        // otherwise at least 90% of the sample must be tab, LF, CR or printable ASCII.
        val sampleSize = minOf(bytes.size, 512)
        if (sampleSize == 0) {
            return false
        }

        var textLikeBytes = 0
        for (index in 0 until sampleSize) {
            val value = bytes[index].toInt() and 0xFF
            if (value == 0) {
                return false
            }
            if (value == 0x09 || value == 0x0A || value == 0x0D || value in 0x20..0x7E) {
                textLikeBytes++
            }
        }

        // With 512 sampled bytes, 461 text bytes give about 0.9004 and pass, while 460 give about
        // 0.898 and fail.
        return textLikeBytes.toDouble() / sampleSize.toDouble() >= 0.90
    }

    private fun resolveSignalName(signal: Int): String {
        return when (signal) {
            11 -> "SIGSEGV"
            6 -> "SIGABRT"
            4 -> "SIGILL"
            8 -> "SIGFPE"
            7 -> "SIGBUS"
            5 -> "SIGTRAP"
            31 -> "SIGSYS"
            else -> "SIGNAL_$signal"
        }
    }

    // "(nil)" becomes 0x0, "0X1A" becomes 0x1a, and decimal "4096" becomes 0x1000. A value that is
    // not decimal, such as "abc", is kept as is and is later read as hex by parseFaultAddress.
    private fun normalizeFaultAddress(rawValue: String?): String? {
        val normalized = rawValue?.trim()?.lowercase()
        if (normalized.isNullOrEmpty()) {
            return null
        }
        if (normalized == "(nil)") {
            return "0x0"
        }
        if (normalized.startsWith("0x")) {
            return normalized
        }
        return normalized.toULongOrNull()?.let { "0x${it.toString(16)}" } ?: normalized
    }

    // Up to 0xFFF is classed null and up to 0xFFFF low; anything higher is mapped. A missing or
    // unparseable address is unknown.
    private fun classifyFaultAddress(normalizedFaultAddress: String?): String {
        val faultAddress = parseFaultAddress(normalizedFaultAddress) ?: return "unknown"
        return when {
            faultAddress <= 0xFFFu -> "null"
            faultAddress <= 0xFFFFu -> "low"
            else -> "mapped"
        }
    }

    // Used as the fingerprint message, so reports with the same signal and code that fault in the
    // same 4 KiB page group together. For example, SIGSEGV, code 1, 0x7f12345678 gives
    // v1|sig:SIGSEGV|code:1|page:7f12345.
    private fun buildNativeSignature(
        signalName: String,
        signalCode: Int?,
        normalizedFaultAddress: String?,
    ): String {
        val codePart = signalCode?.let { "code:$it" } ?: "code:unknown"
        val addressPart = when (val faultClass = classifyFaultAddress(normalizedFaultAddress)) {
            "mapped" -> "page:${parseFaultAddress(normalizedFaultAddress)?.shr(12)?.toString(16) ?: "unknown"}"
            "low", "null" -> "addr:$faultClass"
            else -> "addr:unknown"
        }
        return "v1|sig:$signalName|$codePart|$addressPart"
    }

    private fun parseFaultAddress(normalizedFaultAddress: String?): ULong? {
        if (normalizedFaultAddress.isNullOrEmpty()) {
            return null
        }
        // Always parsed as hex, whether or not the 0x prefix is present; a value that is too long
        // or not hex gives null.
        return normalizedFaultAddress.removePrefix("0x").toULongOrNull(16)
    }

    // A fresh config is built for each report, carrying only the data policy, the region and a
    // privacy mode taken from the policy: PRIVACY maps to STRICT and every other policy to
    // STANDARD.
    private fun privacyConfig(): BWCrashConfig {
        return BWCrashConfig().apply {
            this.dataPolicy = this@MinidumpUploader.dataPolicy
            this.privacyMode = if (this@MinidumpUploader.dataPolicy == DataPolicy.PRIVACY) {
                PrivacyMode.STRICT
            } else {
                PrivacyMode.STANDARD
            }
            this.region = this@MinidumpUploader.region
        }
    }

    /**
     * Converts TransportResult to human-readable string for logging.
     */
    private fun describeResult(result: TransportResult): String {
        // The when covers each TransportResult subtype listed here; a new subtype would need a
        // branch here.
        return when (result) {
            is TransportResult.Success -> "success(${result.statusCode})"
            is TransportResult.RateLimited -> "rate_limited(${result.retryAfterSeconds}s)"
            is TransportResult.ServerError -> "server_error(${result.statusCode}): ${result.message}"
            is TransportResult.ClientError -> "client_error(${result.statusCode}): ${result.message}"
            is TransportResult.NetworkError -> "network_error: ${result.exception.message}"
        }
    }
}
