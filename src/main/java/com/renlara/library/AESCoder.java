/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding. The password's bytes serve directly
 * as the key and a constant IV is used. It returns the ciphertext as Base64 text, or null when any
 * step fails.
 */
package com.renlara.library;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCoder {

    private static final String TAG = "AESCoder";
    // IV parameter
    private static final String IV_PARAMETER = "0392039203920300";
    // AES 加密方式
    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt(String content, String password) {
        try {
            // 获取AES加密方式对象
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            // 获取密钥
            byte[] secretKByte = password.getBytes();
            // 使用密钥key以及AES方式加密
            SecretKeySpec secretKey = new SecretKeySpec(secretKByte, "AES");
            // 加密向量
            IvParameterSpec iv = new IvParameterSpec(IV_PARAMETER.getBytes());
            // 进入加密模式
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            // Both the content and the password are converted with the platform default charset,
            // so callers on the other side must use the same encoding.
            byte[] byteEncode = content.getBytes();
            // 获取创建的新内容内的值
            byte[] encryptedBytes = cipher.doFinal(byteEncode);
            // 编码后的新内容的值
            return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        } catch (Exception e) {
            Log.e(TAG, "decode error: " + e.getMessage(), e);
        }
        // Also reached when the key is not 16, 24 or 32 bytes long, or when content or password is
        // null, because the resulting exception is caught above.
        return null;
    }

}
