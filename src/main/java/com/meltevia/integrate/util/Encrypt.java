package com.meltevia.integrate.util;

/**
 * Line cipher of assets/developer_config.properties: every line is the Base64 AES text (see
 * AESCoder) of one "key=value" line under the file's own key.
 */
public class Encrypt {
    private static final String CONFIG_KEY = "developer_config";

    public static String decrypt(String line) throws Exception {
        if (line.trim().isEmpty()) {
            return "";
        }
        return AESCoder.decrypt(line.trim(), CONFIG_KEY);
    }
}
