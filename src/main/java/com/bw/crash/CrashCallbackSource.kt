/*
 * Lists the five paths a crash callback can come from.
 */
package com.bw.crash

enum class CrashCallbackSource {
    JAVA_FATAL,
    MANUAL,
    SCRIPT,
    ANR,
    NATIVE
}
