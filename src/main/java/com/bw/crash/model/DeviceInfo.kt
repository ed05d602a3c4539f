package com.bw.crash.model

import kotlinx.serialization.Serializable

/**
 * 设备信息。
 */
@Serializable
data class DeviceInfo(
    val os: String = "Android",
    val osVersion: String,
    val model: String,
    val manufacturer: String,
    val brand: String? = null,
    val screen: String? = null,
    val memory: Long? = null,
    val totalMemory: Long? = null,
    val screenWidth: Int? = null,
    val screenHeight: Int? = null,
    val cpuCores: Int? = null,
    val arch: String? = null,
    val networkType: String? = null,
)
