/*
 * Stores string values in an EncryptedSharedPreferences file, with keys encrypted by AES256-SIV
 * and values by AES256-GCM. The master key comes from SecurityKeyManager, so a key that requires
 * user authentication may also gate reads and writes. The constructor throws if creating the key
 * or opening the file fails.
 */
package com.renlara.library;

import android.content.Context;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class SecureDataStorage {

    private static final String PREFS_NAME = "sensitive_data_storage";
    /**
     * create returns SharedPreferences, so the result is cast to the concrete type.
     */
    private final EncryptedSharedPreferences preferences;

    public SecureDataStorage(Context context,
                             String masterKeyAlias,
                             boolean requireUserAuth) throws GeneralSecurityException, IOException {
        // 获取生物特征绑定的密钥封装
        MasterKey masterKey = SecurityKeyManager.generateBiometricBoundKey(context, masterKeyAlias, requireUserAuth);
        // EncryptedSharedPreferences 自动处理加解密
        preferences = (EncryptedSharedPreferences) EncryptedSharedPreferences.create(
                context,
                PREFS_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
    }

    /**
     * 安全存储敏感数据（如生物特征关联凭证）
     */
    public void saveSensitiveData(String key, String data) {
        // AndroidX 库自动使用 Keystore 中的密钥保护数据
        preferences.edit().putString(key, data).apply();
    }

    /**
     * 安全获取敏感数据
     */
    public String getSensitiveData(String key) {
        // Returns null when the key was never saved or has been removed.
        return preferences.getString(key, null);
    }

    /**
     * 安全删除敏感数据
     */
    public void clearSensitiveData(String key) {
        // apply updates the in-memory value immediately and writes to disk asynchronously.
        preferences.edit().remove(key).apply();
    }
}
