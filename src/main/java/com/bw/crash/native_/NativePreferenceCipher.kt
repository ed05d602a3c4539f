/*
 * Encrypts and decrypts string values with AES-GCM under a key derived from a secret, producing
 * text made of a prefix, the Base64 IV, a colon and the Base64 ciphertext. The key is fixed per
 * instance, and each encrypt call draws a fresh 12-byte IV from the shared SecureRandom, so the
 * same input gives different output each time. isEncrypted only checks the prefix, and decrypt
 * relies on that check before it parses.
 */
package com.bw.crash.native_

import android.util.Base64
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

internal class NativePreferenceCipher @Throws(NoSuchAlgorithmException::class) constructor(secret: String) {

    /**
     * SHA-256 of the prefixed secret yields 32 bytes, so the cipher runs as AES-256; equal secrets
     * give equal keys.
     */
    private val keyBytes: ByteArray =
        MessageDigest.getInstance("SHA-256").digest("bw-crash-local-storage:$secret".toByteArray())
    private val secureRandom = SecureRandom()

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun encrypt(plaintext: String): String {
        val iv = ByteArray(12)
        secureRandom.nextBytes(iv)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(keyBytes, "AES"), GCMParameterSpec(128, iv))
        val encrypted = cipher.doFinal(plaintext.toByteArray(Charsets.UTF_8))
        // For "abc", the 12-byte IV encodes to 16 Base64 characters, and the 3 bytes plus the
        // 16-byte GCM tag encode to 28, giving bwenc1: followed by 16 characters, a colon and 28
        // characters.
        return PREFIX + Base64.encodeToString(iv, Base64.NO_WRAP) + SEPARATOR +
            Base64.encodeToString(encrypted, Base64.NO_WRAP)
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun decrypt(ciphertext: String): String {
        require(isEncrypted(ciphertext)) { "Unsupported encrypted preference format" }
        val payload = ciphertext.removePrefix(PREFIX)
        // The prefix is removed first, so the first colon found is the one between IV and
        // ciphertext, since Base64 output never contains a colon. An altered payload or a wrong
        // secret fails the tag check in doFinal with a BadPaddingException subtype.
        val separatorIndex = payload.indexOf(SEPARATOR)
        require(separatorIndex > 0) { "Invalid encrypted preference payload" }
        val iv = Base64.decode(payload.substring(0, separatorIndex), Base64.NO_WRAP)
        val encrypted = Base64.decode(payload.substring(separatorIndex + 1), Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(keyBytes, "AES"), GCMParameterSpec(128, iv))
        return cipher.doFinal(encrypted).toString(Charsets.UTF_8)
    }

    fun isEncrypted(value: String): Boolean = value.startsWith(PREFIX)

    companion object {
        private const val PREFIX = "bwenc1:"
        private const val SEPARATOR = ":"
    }
}
