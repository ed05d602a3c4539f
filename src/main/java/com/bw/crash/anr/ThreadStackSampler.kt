/*
 * Keeps a bounded queue of recent stack samples from the thread returned by the provider. record
 * and snapshot share one lock, and snapshot returns a copy.
 */
package com.bw.crash.anr

import java.util.ArrayDeque

/**
 * 主线程栈采样器（轻量保留最近样本）。
 */
class ThreadStackSampler(
    private val mainThreadProvider: () -> Thread,
    private val maxSamples: Int = 32,
    private val maxFrames: Int = 80
) {
    private val samples = ArrayDeque<ThreadStackSample>()

    @Synchronized
    fun record(reason: String, timestamp: Long = System.currentTimeMillis()) {
        val thread = mainThreadProvider()
        // Evicts the oldest samples first. With maxSamples at 32, the 33rd record drops the first
        // sample and keeps the newest 32.
        while (samples.size >= maxSamples) {
            samples.removeFirst()
        }
        samples.addLast(
            ThreadStackSample(
                timestamp = timestamp,
                thread = thread.name.ifBlank { "main" },
                reason = reason,
                frames = thread.stackTrace.take(maxFrames).map { it.toString() }
            )
        )
    }

    @Synchronized
    fun snapshot(): List<ThreadStackSample> = samples.toList()
}
