/*
 * Builds the MasterKey used by SecureDataStorage. On API 23 and above it supplies its own Keystore
 * spec: a 256-bit GCM key with no padding, optional user authentication and a 30-second
 * authentication window. Below API 23 it falls back to the library's default AES256_GCM scheme.
 */
package com.renlara.library;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class SecurityKeyManager {

    public static MasterKey generateBiometricBoundKey(Context context,
                                                      String masterKeyAlias,
                                                      boolean requireStrongBiometric
    ) throws GeneralSecurityException, IOException {
        // The same alias is passed to both the spec and MasterKey.Builder, which requires the two
        // to match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 6.0+ 使用 Keystore 生物特征绑定密钥
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                    masterKeyAlias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
            )
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)  // 使用 GCM 模式（提供认证加密）
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)  // GCM 不需要填充
                    .setKeySize(256)  // 设置密钥长度为 256 位
                    .setUserAuthenticationRequired(requireStrongBiometric);  // 要求用户认证

            // From API 30, only strong biometrics can satisfy the 30-second window; older versions
            // set just the timeout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android R+ 设置认证超时时间（30秒内需要重新认证）
                builder.setUserAuthenticationParameters(30, KeyProperties.AUTH_BIOMETRIC_STRONG);
            } else {
                // 旧版本设置认证有效期（30秒内需要重新认证）
                builder.setUserAuthenticationValidityDurationSeconds(30);
            }

            // 构建 MasterKey 并绑定生物特征验证
            return new MasterKey.Builder(context, masterKeyAlias)
                    .setKeyGenParameterSpec(builder.build())  // 使用自定义安全参数
                    .build();
        } else {
            // Android 5.1 及以下：使用基本加密（无生物特征支持）
            return new MasterKey.Builder(context, masterKeyAlias)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)  // 使用 AES-256 GCM 加密
                    .build();
        }
    }
}
