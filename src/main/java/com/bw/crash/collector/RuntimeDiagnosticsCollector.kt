/*
 * Gathers a point-in-time snapshot of process CPU usage, battery state and device thermal status
 * into one flat JSON object. Each probe runs inside runCatching and returns null when it fails or
 * has nothing to report, so its keys are simply left out and collection never throws. CPU usage is
 * stateful: every call compares against the clock and CPU-time readings saved by the previous
 * call, or by the constructor on the first call.
 */
package com.bw.crash.collector

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.os.Process
import android.os.SystemClock
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * 上报瞬间的进程 CPU、电池与热状态（不影响崩溃主链路：内部 runCatching 失败则跳过）。
 * CPU 百分比以单调时钟（`elapsedRealtime`）差值估算。
 */
class RuntimeDiagnosticsCollector(context: Context) {

    private val context: Context = context
    /**
     * Baseline readings from the previous collect call or from construction; null if a read
     * failed, which suppresses the CPU figure for one call.
     */
    private var previousElapsedMs: Long? = null
    private var previousCpuTimeMs: Long? = null

    /**
     * Seeds the baseline so the first collect can already report CPU usage averaged since
     * construction.
     */
    init {
        previousCpuTimeMs = runCatching { Process.getElapsedCpuTime() }.getOrNull()
        previousElapsedMs = runCatching { SystemClock.elapsedRealtime() }.getOrNull()
    }

    /**
     * Synchronized because collectProcessCpuUsagePercent reads and then replaces the shared
     * baseline fields; concurrent calls could otherwise compute from mixed readings.
     */
    @Synchronized
    fun collect(): JsonObject {
        return buildJsonObject {
            collectProcessCpuUsagePercent()?.let { put("processCpuUsagePercent", JsonPrimitive(it)) }
            collectBattery()?.forEach { (key, value) -> put(key, value) }
            collectThermalStatus()?.let { put("thermalStatus", JsonPrimitive(it)) }
        }
    }

    private fun collectProcessCpuUsagePercent(): Double? {
        val now = runCatching { SystemClock.elapsedRealtime() }.getOrNull() ?: return null
        val cpuTime = runCatching { Process.getElapsedCpuTime() }.getOrNull() ?: return null
        val previousNow = previousElapsedMs
        val previousCpu = previousCpuTimeMs
        // The baseline is replaced before validation, so a rejected sample still resets the window
        // for the next call.
        previousElapsedMs = now
        previousCpuTimeMs = cpuTime
        if (previousNow == null || previousCpu == null) return null
        val elapsedDeltaMs = now - previousNow
        val cpuDeltaMs = cpuTime - previousCpu
        // A zero or negative window or a shrinking CPU counter gives no usable ratio, so the key
        // is omitted.
        if (elapsedDeltaMs <= 0L || cpuDeltaMs < 0L) return null
        // Rounds to one decimal: 1234 ms of CPU over 3000 ms elapsed gives 41.133…, then 411.33
        // rounds to 411, giving 41.1.
        return (cpuDeltaMs * 100.0 / elapsedDeltaMs)
                .takeIf { it.isFinite() }
                ?.let { kotlin.math.round(it * 10.0) / 10.0 }
    }

    private fun collectBattery(): Map<String, JsonPrimitive>? {
        // Registering a null receiver for the sticky battery broadcast returns the last battery
        // intent without subscribing to updates.
        val intent = runCatching {
            context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        }.getOrNull() ?: return null
        val values = linkedMapOf<String, JsonPrimitive>()
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        if (level >= 0 && scale > 0) {
            // Percent rounded to one decimal: level 57 and scale 200 give 57000 / 200 = 285, so
            // 28.5.
            values["batteryLevelPercent"] = JsonPrimitive(kotlin.math.round(level * 1000.0 / scale) / 10.0)
        }
        // The extra is in tenths of a degree Celsius, so 315 becomes 31.5; Int.MIN_VALUE marks an
        // absent extra.
        val temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Int.MIN_VALUE)
        if (temperature != Int.MIN_VALUE) {
            values["batteryTemperatureC"] = JsonPrimitive(temperature / 10.0)
        }
        val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        batteryStatusLabel(status)?.let { values["batteryStatus"] = JsonPrimitive(it) }
        // An empty map becomes null so collect adds no battery keys at all.
        return values.takeIf { it.isNotEmpty() }
    }

    private fun collectThermalStatus(): String? {
        // The thermal status API exists only from Android Q onward.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null
        val status = runCatching {
            (context.getSystemService(Context.POWER_SERVICE) as? PowerManager)?.currentThermalStatus
        }.getOrNull() ?: return null
        return when (status) {
            PowerManager.THERMAL_STATUS_NONE -> "none"
            PowerManager.THERMAL_STATUS_LIGHT -> "light"
            PowerManager.THERMAL_STATUS_MODERATE -> "moderate"
            PowerManager.THERMAL_STATUS_SEVERE -> "severe"
            PowerManager.THERMAL_STATUS_CRITICAL -> "critical"
            PowerManager.THERMAL_STATUS_EMERGENCY -> "emergency"
            PowerManager.THERMAL_STATUS_SHUTDOWN -> "shutdown"
            else -> "unknown"
        }
    }

    /**
     * Maps only the four named states; any other code, including the -1 default, yields null and
     * omits batteryStatus.
     */
    private fun batteryStatusLabel(status: Int): String? {
        return when (status) {
            BatteryManager.BATTERY_STATUS_CHARGING -> "charging"
            BatteryManager.BATTERY_STATUS_DISCHARGING -> "discharging"
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "not_charging"
            BatteryManager.BATTERY_STATUS_FULL -> "full"
            else -> null
        }
    }
}
