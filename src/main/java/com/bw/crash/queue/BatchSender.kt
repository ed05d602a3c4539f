/*
 * Uploads queued crash reports one at a time, in priority order, using a private single daemon
 * thread. Sending is triggered by a fixed-delay timer, by the queue reaching batchSize on add, by
 * upload being re-enabled, and by the network coming back. start() must run before the timer, the
 * network callback or executeAsync/executeDelayed do anything, and stop() tears all of them down.
 * Every send passes through flushInternal, which is gated by canUploadNow. Delivered and
 * permanently rejected reports are removed and passed to onEventsSettled, while a retryable
 * failure keeps the report queued and ends the pass.
 */
package com.bw.crash.queue

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.bw.crash.model.CrashReport
import com.bw.crash.model.CrashType
import com.bw.crash.transport.HttpTransport
import com.bw.crash.transport.TransportResult
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * 批量发送器
 * 每N秒或累积M条事件后触发发送
 */
class BatchSender(
    private val context: Context,
    private val eventQueue: EventQueue,
    private val transport: HttpTransport,
    private val batchInterval: Long = 5000L,
    private val batchSize: Int = 10,
    private val onEventsSettled: ((List<CrashReport>, Boolean) -> Unit)? = null
) {

    /**
     * Created by start() and nulled by stop(); while null, the scheduling helpers silently do
     * nothing.
     */
    private var executor: ScheduledExecutorService? = null
    private var periodicTask: ScheduledFuture<*>? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    @Volatile
    private var isStarted = false
    // Blocks periodic retries after a retryable failure; forced flushes ignore it.
    @Volatile
    private var retryBlockedUntilNextTrigger = false

    /**
     * Wall-clock deadline set by setUploadDelay, with 0 meaning no delay; before it passes,
     * canUploadNow refuses every trigger, forced flushes included.
     */
    @Volatile
    private var uploadBlockedUntilMs: Long = 0L

    /**
     * Starts true so nothing is blocked before start() probes the network; afterwards only the
     * network callback changes it.
     */
    @Volatile
    private var isNetworkAvailable = true
    /**
     * When false, canUploadNow rejects every path, including flush() and addAndSend.
     */
    @Volatile
    private var uploadEnabled: Boolean = true

    /**
     * 启动发送器
     */
    fun start() {
        if (isStarted) return

        isStarted = true
        // A daemon thread so the pending timer does not keep the process alive on its own.
        executor = Executors.newSingleThreadScheduledExecutor { r ->
            Thread(r, "BWCrash-BatchSender").apply {
                isDaemon = true
            }
        }

        // Probing before registering sets the baseline, so the first onAvailable only forces a
        // flush if the probe found no network.
        isNetworkAvailable = checkNetworkAvailable()
        registerNetworkCallback()
        startPeriodicSending()
    }

    /**
     * 停止发送器
     */
    fun stop() {
        if (!isStarted) return

        isStarted = false
        // cancel(true) may interrupt a timer tick that is in the middle of an upload.
        periodicTask?.cancel(true)
        periodicTask = null

        executor?.shutdownNow()
        executor = null

        unregisterNetworkCallback()
    }

    /**
     * 手动触发发送
     * 将队列中的事件发送到服务器
     */
    @Synchronized
    fun flush() {
        flushInternal(immediate = true)
    }

    /**
     * Shares the instance lock with flush(), so timer, async and caller flushes never send
     * concurrently. Example: 3 queued reports and batchSize 10, where the second gets a retryable
     * result: the first is removed, the second stays, the third is not tried, and the outer loop
     * ends.
     */
    @Synchronized
    private fun flushInternal(immediate: Boolean) {
        if (!canUploadNow(immediate)) return
        // A forced flush clears the retry block so later timer ticks resume; another retryable
        // failure below sets it again.
        if (immediate) retryBlockedUntilNextTrigger = false

        while (!eventQueue.isEmpty()) {
            // Nothing is removed by peeking; each report is removed only after its own result, so
            // an interrupted pass leaves unsent reports queued.
            val batch = eventQueue.peekPrioritized(batchSize, ::uploadPriority)
            if (batch.isEmpty()) break

            var hasFailure = false
            for (event in batch) {
                val result = sendSingle(event)
                if (result.isSuccess) {
                    eventQueue.removeEvents(listOf(event))
                    onEventsSettled?.invoke(listOf(event), true)
                    continue
                }

                // Non-retryable failures are dropped for good but still reported with false.
                if (!result.shouldRetry) {
                    eventQueue.removeEvents(listOf(event))
                    onEventsSettled?.invoke(listOf(event), false)
                    continue
                }

                // The callback is told false even though the report stays queued, so it can see
                // the same report again on a later attempt.
                onEventsSettled?.invoke(listOf(event), false)
                hasFailure = true
                break
            }

            if (hasFailure) {
                // A retryable failure blocks periodic sending until the next forced flush or reset.
                retryBlockedUntilNextTrigger = true
                break
            }
        }
    }

    /**
     * 添加事件并尝试发送
     * 如果达到批量大小则立即发送
     */
    fun addAndSend(event: CrashReport) {
        eventQueue.enqueue(event)

        // Uses the forced check, so a retry block does not stop this; with the default batchSize
        // of 10, the flush starts once 10 or more reports are queued.
        if (!canUploadNow() || eventQueue.size() < batchSize) {
            return
        }

        flush()
    }

    fun setUploadEnabled(enabled: Boolean) {
        uploadEnabled = enabled
        if (enabled) {
            // Idle/background retry scenario should retry immediately once upload resumes.
            retryBlockedUntilNextTrigger = false
            // executeAsync does nothing while stopped, so re-enabling before start() schedules no
            // flush.
            executeAsync {
                try {
                    flush()
                } catch (e: Exception) {
                }
            }
        }
    }

    fun setUploadDelay(delayMs: Long) {
        // Zero or negative clears both the deadline and the retry block but, unlike
        // setUploadEnabled, schedules no flush; the next tick or trigger sends.
        if (delayMs <= 0L) {
            retryBlockedUntilNextTrigger = false
            uploadBlockedUntilMs = 0L
            return
        }
        // Example: 30000 at time T blocks all sending until T+30000.
        uploadBlockedUntilMs = System.currentTimeMillis() + delayMs
    }

    /**
     * 获取队列大小
     */
    fun getQueueSize(): Int {
        return eventQueue.size()
    }

    /**
     * 发送单条事件（批量接口兼容）。
     */
    private fun sendSingle(event: CrashReport): TransportResult {
        return transport.send(listOf(event))
    }

    /**
     * A higher value is sent first: the four crash kinds rank 2 and everything else 1, and
     * peekPrioritized breaks ties by oldest timestamp.
     */
    private fun uploadPriority(event: CrashReport): Int {
        return when (event.type) {
            CrashType.EXCEPTION,
            CrashType.NATIVE,
            CrashType.ANR,
            CrashType.OOM -> 2
            else -> 1
        }
    }

    /**
     * 启动周期性发送任务
     */
    private fun startPeriodicSending() {
        periodicTask?.cancel(true)

        // With a fixed delay, the next tick is timed from the end of the previous one, so ticks
        // never overlap; the first tick comes after one interval.
        periodicTask = executor?.scheduleWithFixedDelay(
            {
                // Idle trigger: periodic uploader ticks even when no new exception arrives.
                // This ensures buffered items from temporary offline can retry in background.
                if (!isNetworkAvailable || eventQueue.isEmpty()) return@scheduleWithFixedDelay

                // Exceptions must be caught here, because an uncaught one cancels all later runs
                // of a scheduleWithFixedDelay task.
                try {
                    flushInternal(immediate = false)
                } catch (e: Exception) {
                    // 忽略错误，不中断周期发送
                }
            },
            batchInterval,
            batchInterval,
            TimeUnit.MILLISECONDS
        )
    }

    /**
     * 检查网络可用性
     */
    private fun checkNetworkAvailable(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return true  // 无法获取 ConnectivityManager 时认为网络可用

        // No active network, or no capabilities for it, counts as offline.
        val network = cm.activeNetwork ?: return false
        val capabilities = cm.getNetworkCapabilities(network) ?: return false

        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * 注册网络状态回调
     */
    private fun registerNetworkCallback() {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return

        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Only an offline-to-online change forces a flush; onAvailable while already
                // marked online changes nothing.
                val becameAvailable = !isNetworkAvailable
                isNetworkAvailable = true

                if (becameAvailable && isStarted) {
                    // 恢复联网时清除重试阻塞状态，并立即发起一次发送。
                    retryBlockedUntilNextTrigger = false
                    executeAsync {
                        try {
                            flush()
                        } catch (e: Exception) {
                        }
                    }
                }
            }

            override fun onLost(network: Network) {
                // Losing any network marks the sender offline until onAvailable is next called.
                isNetworkAvailable = false
            }
        }

        try {
            // If registration throws, the flag keeps the value probed in start().
            cm.registerNetworkCallback(request, networkCallback!!)
        } catch (e: Exception) {
            // 无需处理
        }
    }

    /**
     * 注销网络状态回调
     */
    private fun unregisterNetworkCallback() {
        networkCallback?.let {
            try {
                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                cm?.unregisterNetworkCallback(it)
            } catch (e: Exception) {
                // 忽略移除错误
            }
        }
        // Nulled even when unregistering threw, so a later start() registers a fresh callback.
        networkCallback = null
    }

    /**
     * 在后台线程中异步执行任务
     */
    fun executeAsync(block: () -> Unit) {
        if (!isStarted) return

        try {
            // Exceptions such as rejection during shutdown are swallowed, so the block may
            // silently never run.
            executor?.execute(block)
        } catch (e: Exception) {
            // 服务正在关闭，拒绝执行
        }
    }

    /**
     * 延迟执行任务
     */
    fun executeDelayed(delayMs: Long, block: () -> Unit) {
        if (!isStarted) return

        // Zero or negative delays run as soon as possible through executeAsync.
        if (delayMs <= 0) {
            executeAsync(block)
            return
        }

        try {
            executor?.schedule(Callable<Void?> {
                block()
                null
            }, delayMs, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            // 服务正在关闭，拒绝执行
        }
    }

    /**
     * The default immediate=true covers the forced paths; only timer ticks pass false and so
     * honour the retry block.
     */
    private fun canUploadNow(immediate: Boolean = true): Boolean {
        if (!uploadEnabled || !isNetworkAvailable) return false
        if (System.currentTimeMillis() < uploadBlockedUntilMs) return false
        return immediate || !retryBlockedUntilNextTrigger
    }
}
