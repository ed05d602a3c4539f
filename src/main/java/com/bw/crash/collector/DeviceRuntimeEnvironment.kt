/*
 * Holds the emulator check's verdict, confidence level and matched signal strings.
 */
package com.bw.crash.collector

internal data class DeviceRuntimeEnvironment(
    val runtime: String,
    val confidence: String,
    val signals: List<String>,
)
