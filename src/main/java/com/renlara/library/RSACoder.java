/*
 * encode turns UTF-8 text into Base64 RSA ciphertext under the public key, and decode reverses
 * this with the private key. Both get the one shared pair from keyPair(), which reads it again
 * from preferences on every call. Both return null for null input and also null on any exception,
 * after logging it. A caller therefore cannot tell a null argument from a bad key, bad Base64 or
 * bad ciphertext.
 */
package com.renlara.library;

import android.util.Base64;
import android.util.Log;

import com.renlara.sdk.common.util.SpUtils;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA for short secrets kept on the device. The key pair is made on first use and kept in the
 * SDK's preferences; text is encrypted with the public key and stored as Base64.
 */
public class RSACoder {
    private static final String TAG = "RSACoder";
    /**
     * PKCS#1 v1.5 padding with the 2048-bit key takes at most 256 - 11 = 245 bytes of input, so
     * longer UTF-8 text makes doFinal throw and encode return null.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String SP_KEY_PUBLIC = "road7_rsa_public";
    private static final String SP_KEY_PRIVATE = "road7_rsa_private";

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keyPair().getPublic());
            // NO_WRAP leaves out line breaks, and decode reads the text with the same flag.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encode error: " + e.getMessage(), e);
            return null;
        }
    }

    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keyPair().getPrivate());
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "decode error: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Synchronized so two first calls cannot each generate and store a different pair, which would
     * leave text encrypted under the lost pair undecodable.
     */
    private static synchronized KeyPair keyPair() throws Exception {
        String pub = SpUtils.getString(SP_KEY_PUBLIC);
        String pri = SpUtils.getString(SP_KEY_PRIVATE);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        // Both halves must be stored; if either is missing, a new pair overwrites both, and text
        // encoded earlier no longer decodes.
        if (pub != null && pri != null) {
            PublicKey publicKey = factory.generatePublic(new X509EncodedKeySpec(Base64.decode(pub, Base64.NO_WRAP)));
            PrivateKey privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(pri, Base64.NO_WRAP)));
            return new KeyPair(publicKey, privateKey);
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        SpUtils.putString(SP_KEY_PUBLIC, Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP));
        SpUtils.putString(SP_KEY_PRIVATE, Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP));
        return pair;
    }
}
