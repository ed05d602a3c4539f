package com.bw.crash.screenshot

import kotlinx.serialization.Serializable

/**
 * A JPEG screenshot, Base64 without line breaks; originalSize is the size of the JPEG bytes.
 */
@Serializable
data class ScreenshotResult(
    val base64Data: String,
    val width: Int,
    val height: Int,
    val capturedAt: Long = System.currentTimeMillis(),
    val format: String = "jpeg",
    val originalSize: Int = base64Data.length / 4 * 3 - base64Data.takeLast(2).count { it == '=' }
)
