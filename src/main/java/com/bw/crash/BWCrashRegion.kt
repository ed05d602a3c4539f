package com.bw.crash

/**
 * These are string constants rather than an enum, so callers can pass any string.
 */
object BWCrashRegion {

    /** Global region. */
    const val GLOBAL = "global"

    /** China Mainland region. */
    const val CN = "cn"
}
