/*
 * Builds device descriptions for crash reports and supplies a stable device identifier. The
 * deviceId getter looks for an ID first in memory (only when persistence is off) or in private
 * preferences, then tries the platform Android ID, and finally falls back to a random UUID. It
 * writes the result back through protectValue so that readStoredString can decrypt it later. When
 * an encryption secret is given, stored IDs are encrypted, and older plain values are rewritten
 * encrypted on first read. deviceInfo gathers build, screen, memory, CPU and network facts, with
 * each helper returning a placeholder instead of throwing, and the companion scores emulator
 * likelihood from build strings.
 */
package com.bw.crash.collector

import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager
import com.bw.crash.model.DeviceInfo
import com.bw.crash.storage.PreferenceCipher
import java.util.Locale
import java.util.UUID

/**
 * Collects device information and the device identifier.
 */
class DeviceCollector(
    private val context: Context,
    private val usePlatformDeviceId: Boolean = true,
    private val persistDeviceId: Boolean = true,
    encryptionSecret: String? = null,
) {
    @Volatile
    private var volatileDeviceId: String? = null

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Null when no secret or a blank one is given, in which case values are stored and read as
     * plain text.
     */
    private val preferenceCipher = encryptionSecret?.takeIf { it.isNotBlank() }?.let(::PreferenceCipher)

    /**
     * Get or generate a unique device ID.
     * Uses Android ID as primary, falls back to generated UUID stored in SharedPreferences.
     */
    val deviceId: String get() {
        // The two modes keep separate keys, so switching usePlatformDeviceId never returns an ID
        // produced under the other mode.
        val storageKey = if (usePlatformDeviceId) KEY_DEVICE_ID else KEY_ANONYMOUS_DEVICE_ID
        if (!persistDeviceId) {
            // Only IDs cached in memory are reused here; a valid Android ID is not cached, so in
            // that mode Settings is queried on every call.
            volatileDeviceId?.takeIf { it.isNotBlank() }?.let { return it }
        }

        // Try to get from preferences first
        if (persistDeviceId) {
            // A stored value that fails to decrypt comes back null, so a new ID is derived below
            // and overwrites it.
            readStoredString(storageKey)?.let {
                if (it.isNotBlank()) {
                    return it
                }
            }
        }

        // Try to get Android ID
        val androidId = if (usePlatformDeviceId) {
            try {
                // Any exception while reading the setting is treated like an absent ID, which
                // leads to the UUID fallback.
                Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ANDROID_ID
                )
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }

        // Rejects null, blank, fewer than eight characters, and the one listed value; for example,
        // a 16-character hex ID passes, while "abc" fails and falls back to a UUID.
        val hasValidAndroidId = !androidId.isNullOrBlank() &&
            androidId != "9774d56d682e549c" && // Known bad Android ID
            androidId.length >= 8

        val deviceId = if (hasValidAndroidId) {
            // Cannot be null here because hasValidAndroidId already checked isNullOrBlank.
            androidId!!
        } else {
            // Generate a new UUID if Android ID is unavailable or invalid
            UUID.randomUUID().toString()
        }

        // Store for future use
        if (persistDeviceId) {
            // apply() writes to disk asynchronously, but later reads on this same preferences
            // object see the new value immediately.
            prefs.edit().putString(storageKey, protectValue(deviceId)).apply()
        } else if (!hasValidAndroidId || !usePlatformDeviceId) {
            // Without persistence, a random UUID is cached so repeated calls in this process
            // return the same value; a valid Android ID is not cached because it can be read
            // again.
            volatileDeviceId = deviceId
        }
        return deviceId
    }

    /**
     * Collect all static device information.
     */
    val deviceInfo: DeviceInfo get() {
        val osVersion = Build.VERSION.RELEASE ?: "unknown"
        // With platform identifiers off, only the OS version is reported and model and
        // manufacturer are masked; every other field takes the default that DeviceInfo declares.
        if (!usePlatformDeviceId) {
            return DeviceInfo(
                osVersion = osVersion,
                model = "Unknown",
                manufacturer = "Unknown",
            )
        }

        val screenDimensions = getScreenDimensions()
        val screenWidth = screenDimensions.first
        val screenHeight = screenDimensions.second
        val totalMem = getTotalMemory()

        // Zero readings from the helpers mean failure, so screen, screenWidth, screenHeight and
        // cpuCores become null. For example, 1080 and 2400 give screen "1080x2400", while 0 and 0
        // give null. totalMemory and memory carry the same value, which is 0 when reading failed.
        return DeviceInfo(
            osVersion = osVersion,
            model = Build.MODEL ?: "unknown",
            manufacturer = Build.MANUFACTURER ?: "unknown",
            brand = Build.BRAND ?: "unknown",
            screen = if (screenWidth > 0 && screenHeight > 0) {
                "${screenWidth}x${screenHeight}"
            } else null,
            totalMemory = totalMem,
            memory = totalMem,
            screenWidth = screenWidth.takeIf { it > 0 },
            screenHeight = screenHeight.takeIf { it > 0 },
            cpuCores = Runtime.getRuntime().availableProcessors().takeIf { it > 0 },
            arch = getCpuArchitecture(),
            networkType = getNetworkType()
        )
    }

    /**
     * Get screen dimensions in pixels.
     */
    private fun getScreenDimensions(): Pair<Int, Int> {
        return try {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val displayMetrics = DisplayMetrics()

            // getRealMetrics reports the full display size without subtracting window decorations;
            // any exception yields 0 to 0, which deviceInfo turns into null fields.
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getRealMetrics(displayMetrics)

            displayMetrics.widthPixels to displayMetrics.heightPixels
        } catch (e: Exception) {
            0 to 0
        }
    }

    /**
     * Get total RAM available to the device in bytes.
     */
    private fun getTotalMemory(): Long {
        return try {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            // getMemoryInfo fills the passed object in place, and totalMem is read from it
            // afterwards.
            activityManager.getMemoryInfo(memoryInfo)
            memoryInfo.totalMem
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * Get the primary CPU architecture as a string (e.g. "arm64-v8a", "x86_64").
     */
    private fun getCpuArchitecture(): String {
        return try {
            // The first entry of SUPPORTED_ABIS is the device's preferred ABI.
            Build.SUPPORTED_ABIS.firstOrNull() ?: "unknown"
        } catch (e: Exception) {
            "unknown"
        }
    }

    /**
     * Determine the active network type.
     * Returns one of: "wifi", "cellular", "ethernet", "bluetooth", "unknown", or null if no network.
     */
    private fun getNetworkType(): String? {
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                // A missing service, no active network, or no capabilities each return null, which
                // is kept distinct from "unknown" for a connected network of some other transport.
                as? ConnectivityManager ?: return null
            val activeNetwork = cm.activeNetwork ?: return null
            val caps = cm.getNetworkCapabilities(activeNetwork) ?: return null
            // The checks run in order, so a network reporting both Wi-Fi and cellular transports
            // is reported as "wifi".
            when {
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> "bluetooth"
                else -> "unknown"
            }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Clears the in-memory ID and both stored keys, so the next deviceId read derives a fresh
     * value whichever mode is active.
     */
    internal fun clearDeviceId() {
        volatileDeviceId = null
        prefs.edit()
            .remove(KEY_DEVICE_ID)
            .remove(KEY_ANONYMOUS_DEVICE_ID)
            .apply()
    }

    /**
     * Passes the current Build fields to the pure companion scorer; an exception while reading
     * ABIs yields an empty list, which only removes the soft signal.
     */
    internal fun getRuntimeEnvironment(): DeviceRuntimeEnvironment {
        return detectRuntimeEnvironment(
            fingerprint = Build.FINGERPRINT,
            model = Build.MODEL,
            manufacturer = Build.MANUFACTURER,
            brand = Build.BRAND,
            device = Build.DEVICE,
            product = Build.PRODUCT,
            hardware = Build.HARDWARE,
            board = Build.BOARD,
            supportedAbis = try {
                Build.SUPPORTED_ABIS.toList()
            } catch (_: Exception) {
                emptyList()
            },
        )
    }

    /**
     * When a cipher is set, returns the stored value decrypted. A value the cipher does not
     * recognise as encrypted is treated as plain text: it is rewritten encrypted and returned
     * unchanged. A decryption failure yields null.
     */
    private fun readStoredString(key: String): String? {
        val storedValue = prefs.getString(key, null) ?: return null
        val cipher = preferenceCipher ?: return storedValue
        return if (cipher.isEncrypted(storedValue)) {
            runCatching { cipher.decrypt(storedValue) }.getOrNull()
        } else {
            // Migrate a plain stored value to its encrypted form
            prefs.edit().putString(key, cipher.encrypt(storedValue)).apply()
            storedValue
        }
    }

    /**
     * Encrypts when a cipher exists and otherwise returns the value as is; readStoredString
     * reverses this.
     */
    private fun protectValue(value: String): String {
        return preferenceCipher?.encrypt(value) ?: value
    }

    companion object {
        private const val PREFS_NAME = "bw_crash_device"
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_ANONYMOUS_DEVICE_ID = "anonymous_device_id"

        /**
         * Build strings containing an emulator marker count as hard signals, and an x86 ABI counts
         * as a soft one. With no signals the result is physical with low confidence. Otherwise it
         * is emulator_suspected, with high confidence for two or more hard signals, medium for
         * one, and low for the ABI signal alone. For example, fingerprint "generic/sdk_gphone" and
         * model "sdk_gphone64" give two hard signals and high confidence.
         */
        internal fun detectRuntimeEnvironment(
            fingerprint: String?,
            model: String?,
            manufacturer: String?,
            brand: String?,
            device: String?,
            product: String?,
            hardware: String?,
            board: String?,
            supportedAbis: List<String>,
        ): DeviceRuntimeEnvironment {
            val hardSignals = mutableListOf<String>()
            val softSignals = mutableListOf<String>()

            // Markers are matched as substrings of the lowercased field, and list order decides
            // which marker is recorded when several match.
            val emulatorMarkers = listOf(
                "goldfish",
                "ranchu",
                "qemu",
                "vbox",
                "generic",
                "emulator",
                "sdk_gphone",
                "sdk_phone",
                "google_sdk",
                "android sdk built for x86",
                "droid4x",
                "nox",
                "bluestacks",
                "genymotion",
            )

            addIfContains("fingerprint", fingerprint, emulatorMarkers, hardSignals)
            addIfContains("model", model, emulatorMarkers, hardSignals)
            addIfContains("manufacturer", manufacturer, emulatorMarkers, hardSignals)
            addIfContains("brand", brand, emulatorMarkers, hardSignals)
            addIfContains("device", device, emulatorMarkers, hardSignals)
            addIfContains("product", product, emulatorMarkers, hardSignals)
            addIfContains("hardware", hardware, emulatorMarkers, hardSignals)
            addIfContains("board", board, emulatorMarkers, hardSignals)

            // Only the first x86 or x86_64 entry is recorded, lowercased; for example, "X86_64"
            // becomes "abi=x86_64".
            val x86Abi = supportedAbis.firstOrNull { abi ->
                val normalized = abi.lowercase(Locale.US)
                normalized == "x86" || normalized == "x86_64"
            }
            if (x86Abi != null) {
                softSignals += "abi=${x86Abi.lowercase(Locale.US)}"
            }

            // Each hard entry is prefixed with its field name, and each field contributes at most
            // one entry.
            val signals = (hardSignals + softSignals).distinct()
            if (signals.isEmpty()) {
                return DeviceRuntimeEnvironment(
                    runtime = "physical",
                    confidence = "low",
                    signals = emptyList(),
                )
            }

            // This is reached only with at least one signal, so the "low" branch means the ABI
            // signal alone.
            val confidence = when {
                hardSignals.size >= 2 -> "high"
                hardSignals.isNotEmpty() -> "medium"
                else -> "low"
            }

            return DeviceRuntimeEnvironment(
                runtime = "emulator_suspected",
                confidence = confidence,
                signals = signals,
            )
        }

        /**
         * Null becomes an empty string, which contains no marker.
         */
        private fun normalizeSignal(value: String?): String {
            return value?.lowercase(Locale.US).orEmpty()
        }

        private fun addIfContains(
            key: String,
            value: String?,
            markers: List<String>,
            collector: MutableList<String>,
        ) {
            val normalized = normalizeSignal(value)
            // Records only the first marker in list order that appears; for example, device
            // "generic_x86" gives just "device=generic".
            val pattern = markers.firstOrNull { normalized.contains(it) } ?: return
            collector += "$key=$pattern"
        }
    }
}
