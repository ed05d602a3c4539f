package com.bw.crash

/* Upload transport protection mode. */
enum class UploadProtection {
    /**
     * Passed as this enum type to the native initialize, whose signature must name it.
     */
    NONE,
    ENCRYPTED
}
