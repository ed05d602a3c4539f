/*
 * Holds legacy-encrypted bytes with their metadata and wraps them as a legacy report envelope.
 */
package com.bw.crash.transport

import android.util.Base64

internal data class EncryptedBytes(
    val encryption: LegacyEncryptionMetadata,
    val payload: ByteArray,
) {
    /**
     * The payload is Base64-encoded with NO_WRAP, so the string contains no line breaks.
     */
    fun toLegacyEnvelope(): LegacyEncryptedReportEnvelope {
        return LegacyEncryptedReportEnvelope(
            encryption = encryption,
            payload = Base64.encodeToString(payload, Base64.NO_WRAP),
        )
    }
}
