package com.bw.crash.anr

import android.os.Handler
import android.os.Looper

/**
 * Posts a tick to the main thread and checks after [timeout] ms that it ran. When it did not, the
 * main thread's stack is sampled and [onAnr] gets it as a trace, once per blocked period.
 */
class ANRWatchdog(
    private val timeout: Long,
    private val onAnr: (String) -> Unit,
) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val sampler = ThreadStackSampler({ Looper.getMainLooper().thread })

    @Volatile
    private var watcher: Thread? = null

    @Volatile
    private var tick = 0L

    @Synchronized
    fun startWatching() {
        if (watcher != null) return
        val thread = Thread({ watch() }, "BWCrash-ANRWatchdog").apply {
            isDaemon = true
        }
        // Set before the start: the thread watches only while it is the watcher.
        watcher = thread
        thread.start()
    }

    @Synchronized
    fun stopWatching() {
        watcher?.interrupt()
        watcher = null
    }

    fun isWatching(): Boolean = watcher != null

    fun sampledStacks(): List<ThreadStackSample> = sampler.snapshot()

    private fun watch() {
        val self = Thread.currentThread()
        var reported = false
        while (watcher === self) {
            val expected = tick + 1
            mainHandler.post { tick = expected }
            try {
                Thread.sleep(timeout / 2)
                if (tick < expected) sampler.record("main thread blocked")
                Thread.sleep(timeout - timeout / 2)
            } catch (e: InterruptedException) {
                return
            }
            if (tick >= expected) {
                reported = false
                continue
            }
            sampler.record("anr")
            if (!reported && watcher === self) {
                reported = true
                onAnr(mainThreadTrace())
            }
        }
    }

    private fun mainThreadTrace(): String {
        val main = Looper.getMainLooper().thread
        return buildString {
            append("\"main\" prio=").append(main.priority).append(" tid=").append(main.id)
                .append(' ').append(main.state).append('\n')
            main.stackTrace.forEach { frame -> append("  at ").append(frame).append('\n') }
        }
    }
}
