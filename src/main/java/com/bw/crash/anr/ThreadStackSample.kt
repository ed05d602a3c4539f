/*
 * One captured thread stack, with its capture time and reason.
 */
package com.bw.crash.anr

data class ThreadStackSample(
    val timestamp: Long,
    val thread: String,
    val reason: String,
    val frames: List<String>
)
