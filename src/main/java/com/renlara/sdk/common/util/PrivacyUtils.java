package com.renlara.sdk.common.util;

/**
 * Whether the user agreed to the privacy policy; parts that collect data wait for it.
 */
public class PrivacyUtils {
    private static final String SP_KEY_PRIVACY_AGREED = "road7_privacy_agreed";

    public static void onPrivacyAgreed() {
        SpUtils.putBoolean(SP_KEY_PRIVACY_AGREED, true);
    }

    public static boolean isShowPrivacy() {
        return SpUtils.getBoolean(SP_KEY_PRIVACY_AGREED, false);
    }
}
