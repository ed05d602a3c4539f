/*
 * Lists crash and event kinds. Each constant serializes under its SerialName string, such as
 * console.error or unhandledrejection, rather than its Kotlin constant name.
 */
package com.bw.crash.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 崩溃/事件类型标识。
 */
@Serializable
public enum class CrashType {

    @SerialName("active")
    ACTIVE,

    @SerialName("error")
    ERROR,

    @SerialName("exception")
    EXCEPTION,

    @SerialName("unhandledrejection")
    UNHANDLEDREJECTION,

    @SerialName("console.error")
    CONSOLE_ERROR,

    @SerialName("native")
    NATIVE,

    /** Application Not Responding */
    @SerialName("anr")
    ANR,

    /** OutOfMemoryError */
    @SerialName("oom")
    OOM,

    @SerialName("message")
    MESSAGE,
}
