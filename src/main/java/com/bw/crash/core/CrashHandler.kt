/*
 * Installs itself as the process-wide default uncaught exception handler and turns each fatal Java
 * throwable into a stored CrashReport. It also builds reports for manually reported exceptions and
 * script errors. On the fatal path, uncaughtException calls handleCrash. handleCrash skips thread
 * names it has already handled, parses the stack and fingerprint, and gathers device, user,
 * breadcrumb, custom and metadata fields. It then passes the report through reportEnricher, drops
 * it if the stack filters match, sanitizes it and appends it to the stored queue. The manual paths
 * share createManualReport, which returns the enriched report without filtering, sanitizing or
 * saving it. Every crash is forwarded to the handler that was the default at install time.
 */
package com.bw.crash.core

import android.app.ActivityManager
import android.content.Context
import com.bw.crash.CrashCallbackSource
import com.bw.crash.collector.DeviceCollector
import com.bw.crash.collector.FingerprintGenerator
import com.bw.crash.collector.StackTraceParser
import com.bw.crash.model.Breadcrumb
import com.bw.crash.model.CrashReport
import com.bw.crash.model.CrashType
import com.bw.crash.model.DeviceInfo
import com.bw.crash.model.UserInfo
import com.bw.crash.privacy.PrivacySanitizer
import com.bw.crash.screenshot.ScreenshotResult
import com.bw.crash.storage.CrashStorage
import com.bw.crash.util.JsonValueConverter
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * 未捕获异常处理器
 * 负责捕获 Java 崩溃、生成崩溃报告
 */
internal class CrashHandler internal constructor(
    private val context: Context,
    private val configManager: ConfigManager,
    private val sessionManager: SessionManager,
    private val deviceCollector: DeviceCollector,
    private val storage: CrashStorage,
    private val breadcrumbProvider: () -> List<Breadcrumb>,
    private val userProvider: () -> UserInfo?,
    private val customDataProvider: () -> Map<String, String>?,
    private val screenshotProvider: () -> ScreenshotResult?,
    private val anrInProgressProvider: () -> Boolean = { false },
    private val reportEnricher: (
        CrashReport,
        CrashCallbackSource,
        threadName: String?,
        isFatal: Boolean,
    ) -> CrashReport = { report, _, _, _ -> report },
) : Thread.UncaughtExceptionHandler {

    // Handler captured by install. Every fatal crash is forwarded to it after processing, so the
    // previous crash behaviour still runs. When it is null, nothing is forwarded.
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    // Volatile so the unlocked fast-path checks in install and uninstall see writes made by other
    // threads; the synchronized blocks check it again before acting.
    @Volatile
    private var isInstalled = false

    // 记录本轮进程已处理崩溃的线程名，避免同一线程重复上报。
    private val handledThreadNames = LinkedHashSet<String>()

    /**
     * 安装崩溃处理器
     * 保存原有处理器并设置为默认处理器
     */
    fun install() {
        // Repeat calls are no-ops. Without this, a second install would capture this handler as
        // defaultHandler, and uncaughtException would then forward to itself.
        if (isInstalled) {
            return
        }

        // Double-checked under the instance lock so two concurrent install calls capture the
        // previous handler only once.
        synchronized(this) {
            if (!isInstalled) {
                // 保存原有的崩溃处理器
                defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

                // 设置为当前处理器
                Thread.setDefaultUncaughtExceptionHandler(this)

                // Set only after the handler swap, inside the lock.
                isInstalled = true
            }
        }
    }

    /**
     * 卸载崩溃处理器
     * 恢复原有处理器
     */
    fun uninstall() {
        // Calling uninstall without a prior install does nothing, so defaultHandler is never
        // pushed as the default while it is still null.
        if (!isInstalled) {
            return
        }

        // Puts back whatever handler was captured at install and clears the reference, so a later
        // install captures afresh.
        synchronized(this) {
            if (isInstalled) {
                // 恢复原有处理器
                Thread.setDefaultUncaughtExceptionHandler(defaultHandler)
                defaultHandler = null
                isInstalled = false
            }
        }
    }

    /**
     * 处理未捕获的异常
     * 实现 UncaughtExceptionHandler 接口
     *
     * @param thread 发生异常的线程
     * @param throwable 异常对象
     */
    override fun uncaughtException(
        thread: Thread,
        throwable: Throwable,
    ) {
        // Any Exception from report building is swallowed so the previous handler still runs
        // below. Other Throwables, such as an Error raised while reporting, are forwarded to the
        // previous handler and then rethrown.
        try {
            // 处理崩溃
            handleCrash(thread, throwable)
        } catch (e: Exception) {
            // 处理过程中的异常不影响默认处理器
        } catch (fatalError: Throwable) {
            // 即使异常处理发生致命错误，也要传递给默认处理器
            defaultHandler?.uncaughtException(thread, throwable)
            // Rethrowing means the forward after the try block is not reached, so the previous
            // handler is called once in either branch.
            throw fatalError
        }

        // 调用默认处理器（让系统处理崩溃退出）
        defaultHandler?.uncaughtException(thread, throwable)
    }

    /**
     * 处理崩溃信息
     *
     * @param thread 发生异常的线程
     * @param throwable 异常对象
     */
    private fun handleCrash(
        thread: Thread,
        throwable: Throwable,
    ) {
        // Only one report is made per thread name per process. A second crash on the same name
        // returns here, but uncaughtException still forwards it to the previous handler.
        if (!markThreadHandled(thread.name)) {
            return
        }
        // The session is marked before the report is built, so the mark stays even if a later step
        // fails or the report is dropped by the stack filter.
        try {
            sessionManager.markCurrentSessionJavaCrash()
        } catch (e: Exception) {
            // 标记失败不影响崩溃上报
        }
        // 解析堆栈信息
        val stackTrace = StackTraceParser.parseStackTrace(throwable)
        // The same message feeds the fingerprint and the report message, which is prefixed with
        // the throwable's class name.
        val exceptionMessage = StackTraceParser.getExceptionMessage(throwable)

        // 生成指纹（用于去重）
        val fingerprint =
            FingerprintGenerator.generateFingerprint(
                type = CrashType.EXCEPTION,
                message = exceptionMessage,
                stack = stackTrace,
            )

        // 收集设备信息
        val deviceId = deviceCollector.deviceId
        // Metadata below merges OOM data, the ANR marker, then all-thread stacks; null parts are
        // skipped by mergeMetadata.
        val deviceInfo = deviceCollector.deviceInfo

        // 构建崩溃报告
        val baseReport =
            CrashReport(
                appId = configManager.appId,
                appVersion = configManager.appVersion,
                sdkVersion = "1.0.6",
                type = CrashType.EXCEPTION,
                message = "${throwable.javaClass.name}: $exceptionMessage",
                stack = stackTrace,
                fingerprint = fingerprint,
                deviceId = deviceId,
                device = deviceInfo,
                user = userProvider(),
                breadcrumbs = breadcrumbProvider(),
                customData = customDataProvider(),
                metadata =
                    mergeMetadata(
                        mergeMetadata(
                            buildOomMetadata(
                                throwable = throwable,
                                oomKind = "java_oom",
                                crashMechanism = "throwable",
                            ),
                            buildAnrCausedCrashMetadata(),
                        ),
                        buildAllThreadStacksMetadata(thread),
                    ),
                timestamp = System.currentTimeMillis(),
                sessionId = sessionManager.sessionId,
                screenshot = runCatching { screenshotProvider() }.getOrNull(),
            )

        // The enricher is told this is a JAVA_FATAL crash on the named thread with isFatal true.
        // The default enricher returns the report unchanged.
        val report =
            reportEnricher(
                baseReport,
                CrashCallbackSource.JAVA_FATAL,
                thread.name,
                true,
            )

        // The filter checks the enriched report's stack, so an enricher that rewrites the stack
        // changes what gets dropped. Dropped crashes are never saved.
        if (shouldDropCrash(report.stack)) {
            return
        }

        // 敏感信息过滤
        val sanitizedReport = PrivacySanitizer.sanitizeReport(report, configManager.rawConfig)

        // 保存到本地存储
        saveCrashReport(sanitizedReport)

    }

    /**
     * 保存崩溃报告到本地
     * 如果超过最大队列容量，删除最旧的记录
     */
    private fun saveCrashReport(report: CrashReport) {
        // Load, append, trim and save as one step. Any failure is swallowed, so the report is lost
        // rather than disturbing the crash path.
        try {
            // 加载现有队列
            val currentQueue = storage.loadEvents().toMutableList()

            // 添加新报告
            currentQueue.add(report)

            // 检查容量，超过则删除最旧记录（FIFO）
            val maxSize = configManager.maxQueueSize
            // Oldest entries go first. For example, with maxSize 50 and 50 stored, the list grows
            // to 51 and takeLast(50) discards the first one. With maxSize 0, the new report itself
            // is not kept.
            val finalQueue =
                if (currentQueue.size > maxSize) {
                    // 保留最新的 maxSize 条记录
                    currentQueue.takeLast(maxSize)
                } else {
                    // At or under capacity, the queue is saved as is, including the new report.
                    currentQueue
                }

            // 保存队列
            storage.saveEvents(finalQueue, triggerInitialSync = true)
        } catch (e: Exception) {
            // 吞掉保存异常
        }
    }

    /**
     * 创建手动异常报告（非崩溃场景）
     */
    fun createReportForException(
        throwable: Throwable,
        extra: Map<String, Any?>? = null,
        screenshot: ScreenshotResult? = null,
        source: CrashCallbackSource = CrashCallbackSource.MANUAL,
    ): CrashReport {
        // Manual exceptions are typed ERROR and carry OOM metadata with mechanism "manual" when an
        // OOM is in the cause chain. There is no per-thread dedupe here.
        val stackTrace = StackTraceParser.parseStackTrace(throwable)
        val exceptionMessage = StackTraceParser.getExceptionMessage(throwable)
        val message = "${throwable.javaClass.name}: $exceptionMessage"
        return createManualReport(
            type = CrashType.ERROR,
            message = message,
            stack = stackTrace,
            extra = extra,
            screenshot = screenshot,
            source = source,
            systemMetadata =
                buildOomMetadata(
                    throwable = throwable,
                    oomKind = "java_oom",
                    crashMechanism = "manual",
                ),
        )
    }

    /**
     * 创建 JS/RN 错误报告（手动触发）
     */
    fun createReportForJSError(
        type: CrashType,
        message: String,
        stack: String,
        extra: Map<String, Any?>? = null,
        screenshot: ScreenshotResult? = null,
        source: CrashCallbackSource = CrashCallbackSource.SCRIPT,
    ): CrashReport {
        // Script errors get no system metadata, and the SCRIPT source default also leaves out Java
        // thread stacks.
        return createManualReport(
            type = type,
            message = message,
            stack = stack,
            extra = extra,
            screenshot = screenshot,
            source = source,
            systemMetadata = null,
        )
    }

    // Shared builder for non-fatal reports. It returns the enriched report to the caller and does
    // not sanitize, filter or store it.
    private fun createManualReport(
        type: CrashType,
        message: String,
        stack: String,
        extra: Map<String, Any?>?,
        screenshot: ScreenshotResult?,
        source: CrashCallbackSource,
        systemMetadata: Map<String, kotlinx.serialization.json.JsonElement>?,
    ): CrashReport {
        // A blank message falls back to the type name, for example "ERROR" for CrashType.ERROR.
        // The stack is trimmed before fingerprinting, so leading or trailing whitespace does not
        // change the fingerprint.
        val normalizedMessage = message.ifBlank { type.name }
        val normalizedStack = stack.trim()
        val fingerprint =
            FingerprintGenerator.generateFingerprint(
                type = type,
                message = normalizedMessage,
                stack = normalizedStack,
            )

        val deviceId = deviceCollector.deviceId
        val deviceInfo = deviceCollector.deviceInfo
        // Extra values are converted to strings and layered over the SDK custom data, so extra
        // wins on key clashes. Without SDK data, the extra map alone is used, and it may be null.
        val extraCustomData = JsonValueConverter.toStringMap(extra)
        val mergedCustomData =
            customDataProvider()?.let { sdkCustomData ->
                if (extraCustomData != null) {
                    sdkCustomData + extraCustomData
                } else {
                    sdkCustomData
                }
            } ?: extraCustomData

        // The enricher receives no thread name and isFatal false. Metadata is built from extra's
        // JSON first, then systemMetadata, so system keys override extra keys with the same name.
        return reportEnricher(
            CrashReport(
                appId = configManager.appId,
                appVersion = configManager.appVersion,
                sdkVersion = "1.0.6",
                type = type,
                message = normalizedMessage,
                stack = normalizedStack,
                fingerprint = fingerprint,
                deviceId = deviceId,
                device = deviceInfo,
                user = userProvider(),
                breadcrumbs = breadcrumbProvider(),
                customData = mergedCustomData,
                metadata =
                    mergeMetadata(
                        JsonValueConverter.toJsonObject(extra),
                        systemMetadata,
                    ).let { mergedMetadata ->
                        val threadStackMetadata =
                            when {
                                // Reports from SCRIPT carry no Java thread dump. Other sources
                                // dump all threads and mark the calling thread as crashed.
                                source == CrashCallbackSource.SCRIPT -> null
                                else -> buildAllThreadStacksMetadata(Thread.currentThread())
                            }
                        mergeMetadata(
                            mergedMetadata,
                            threadStackMetadata,
                        )
                    },
                timestamp = System.currentTimeMillis(),
                sessionId = sessionManager.sessionId,
                screenshot = screenshot,
            ),
            source,
            null,
            false,
        )
    }

    /**
     * 检查处理器是否已安装
     */
    fun isInstalled(): Boolean {
        return isInstalled
    }

    // Walks the cause chain through at most 8 throwables: the throwable itself plus up to 7
    // causes. This also ends cyclic cause chains. A RuntimeException wrapping an OutOfMemoryError
    // returns true.
    private fun isOutOfMemoryThrowable(throwable: Throwable?): Boolean {
        var current: Throwable? = throwable
        var depth = 0
        while (current != null && depth < 8) {
            if (current is OutOfMemoryError) {
                return true
            }
            current = current.cause
            depth += 1
        }
        return false
    }

    // Returns null for non-OOM throwables, so mergeMetadata leaves the OOM keys out entirely.
    private fun buildOomMetadata(
        throwable: Throwable,
        oomKind: String,
        crashMechanism: String,
    ): Map<String, kotlinx.serialization.json.JsonElement>? {
        if (!isOutOfMemoryThrowable(throwable)) {
            return null
        }
        return linkedMapOf(
            "crashCategory" to JsonPrimitive("oom"),
            "oomKind" to JsonPrimitive(oomKind),
            "crashMechanism" to JsonPrimitive(crashMechanism),
            "memorySnapshot" to collectMemorySnapshot(),
        )
    }

    // Reads the ANR flag at crash time; when it is false, nothing is added.
    private fun buildAnrCausedCrashMetadata(): Map<String, kotlinx.serialization.json.JsonElement>? {
        if (!anrInProgressProvider()) {
            return null
        }
        return mapOf(
            "anrCrashContext" to JsonPrimitive("This Crash Caused By ANR"),
            "crashDuringAnr" to JsonPrimitive(true),
        )
    }

    private fun collectMemorySnapshot(): JsonObject {
        val runtime = Runtime.getRuntime()
        // A failure reaching the activity service leaves memoryInfo null, so only the Java heap
        // fields below are written.
        val memoryInfo =
            try {
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                ActivityManager.MemoryInfo().also { info ->
                    activityManager?.getMemoryInfo(info)
                }
            } catch (e: Exception) {
                null
            }

        return buildJsonObject {
            // Heap figures from Runtime are always present and are measured in bytes.
            put("javaHeapMaxBytes", JsonPrimitive(runtime.maxMemory()))
            put("javaHeapTotalBytes", JsonPrimitive(runtime.totalMemory()))
            put("javaHeapFreeBytes", JsonPrimitive(runtime.freeMemory()))
            if (memoryInfo != null) {
                put("availableMemoryBytes", JsonPrimitive(memoryInfo.availMem))
                put("totalMemoryBytes", JsonPrimitive(memoryInfo.totalMem))
                put("lowMemory", JsonPrimitive(memoryInfo.lowMemory))
                put("thresholdBytes", JsonPrimitive(memoryInfo.threshold))
            }
        }
    }

    // Synchronized because fatal crashes can arrive on several threads at once. LinkedHashSet
    // keeps insertion order, so the iterator's first element is the oldest name. That name is
    // evicted once 64 names are held, after which it can be reported again.
    @Synchronized
    private fun markThreadHandled(threadName: String): Boolean {
        // Every blank thread name maps to "unknown", so only the first crash among blank-named
        // threads is reported until eviction.
        val normalizedThreadName = threadName.ifBlank { "unknown" }
        if (handledThreadNames.contains(normalizedThreadName)) {
            return false
        }
        while (handledThreadNames.size >= MAX_HANDLED_THREAD_NAMES) {
            val oldest = handledThreadNames.iterator().next()
            handledThreadNames.remove(oldest)
        }
        handledThreadNames.add(normalizedThreadName)
        return true
    }

    // Both the general and the Java-specific config flags must be on; otherwise there are no
    // thread stacks.
    private fun buildAllThreadStacksMetadata(crashingThread: Thread): Map<String, kotlinx.serialization.json.JsonElement>? {
        if (!configManager.rawConfig.allThreadStackEnabled) {
            return null
        }
        if (!configManager.rawConfig.javaAllThreadStackEnabled) {
            return null
        }

        // Threads are sorted by name and capped at 64, so the cap keeps alphabetically first
        // threads and can leave out the crashing one. Each key is "name(id)", with " crashed"
        // added for the crashing thread; for example, a crashed "main" thread with id 2 becomes
        // "main(2) crashed". The key is cut to 120 characters, which can cut off that suffix. Each
        // stack is cut to 80 frames, then to 16384 characters.
        val threadStacks =
            Thread.getAllStackTraces()
                .entries
                .sortedBy { (thread, _) -> thread.name }
                .take(MAX_THREAD_STACKS)
                .associate { (thread, frames) ->
                    val threadName =
                        thread.name
                            .ifBlank { "unknown" }
                            .let { baseName ->
                                buildString {
                                    append(baseName)
                                    append('(')
                                    append(thread.id)
                                    append(')')
                                    if (thread.id == crashingThread.id) {
                                        append(" crashed")
                                    }
                                }
                            }
                            .take(MAX_THREAD_NAME_CHARS)
                    val renderedStack =
                        frames
                            .take(MAX_FRAMES_PER_THREAD)
                            .joinToString("\n") { "    at $it" }
                            .take(MAX_THREAD_STACK_CHARS)
                    threadName to JsonPrimitive(renderedStack)
                }

        // An empty thread map yields null, so no "allThreadStacks" key is added.
        return threadStacks
            .takeIf { it.isNotEmpty() }
            ?.let { mapOf("allThreadStacks" to JsonObject(it)) }
    }

    // A null or empty side returns the other side unchanged. Otherwise a new map is built with
    // left first, then right, so right wins on clashes: {a:1,b:2} with {b:3} gives {a:1,b:3}.
    private fun mergeMetadata(
        left: Map<String, kotlinx.serialization.json.JsonElement>?,
        right: Map<String, kotlinx.serialization.json.JsonElement>?,
    ): Map<String, kotlinx.serialization.json.JsonElement>? {
        return when {
            left.isNullOrEmpty() -> right
            right.isNullOrEmpty() -> left
            else -> LinkedHashMap<String, kotlinx.serialization.json.JsonElement>().apply {
                putAll(left)
                putAll(right)
            }
        }
    }

    // Only the fatal path applies this filter. It passes both the contains list and the regex list
    // from the raw config to CrashStackFilter.
    private fun shouldDropCrash(stackTrace: String): Boolean {
        return CrashStackFilter.shouldDrop(
            stackTrace = stackTrace,
            containsFilter = configManager.rawConfig.crashStackContainsFilter,
            regexFilter = configManager.rawConfig.crashStackRegexFilter,
        )
    }

    // Caps on the handled-name memory and on the size of the thread dump: thread count, frames per
    // thread, name length and characters per stack.
    companion object {
        private const val MAX_HANDLED_THREAD_NAMES = 64
        private const val MAX_THREAD_STACKS = 64
        private const val MAX_FRAMES_PER_THREAD = 80
        private const val MAX_THREAD_NAME_CHARS = 120
        private const val MAX_THREAD_STACK_CHARS = 16384
    }
}
