/*
 * Static helpers used across the SDK. They build a fresh map of common request fields from
 * InitManager, device, network and app utilities, make random strings, map error codes to
 * localized text, and exit the app. They also read theme-aware resources, copy to the clipboard,
 * and run regex checks and masking for phone numbers, names, accounts and passwords.
 */
package com.renlara.sdk.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.renlara.sdk.common.Road7CommonLib;
import com.renlara.sdk.common.util.ActivityStackUtils;
import com.renlara.sdk.common.util.AppUtils;
import com.renlara.sdk.common.util.DateUtils;
import com.renlara.sdk.common.util.DeviceUtils;
import com.renlara.sdk.common.util.NetWorkUtils;
import com.renlara.sdk.common.util.ResourceUtils;
import com.renlara.sdk.function.init.InitManager;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK 通用工具：公共请求参数、错误提示、输入校验、资源读取
 */
public class Util {
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 每个请求的公共参数（新的可写 Map）
     */
    public static Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", InitManager.INSTANCE.getAppId());
        params.put("packageId", InitManager.INSTANCE.getPackageId());
        params.put("source", InitManager.INSTANCE.getSource());
        params.put("sdkVersion", InitManager.INSTANCE.getSDKVersion());
        params.put("model", Build.MODEL);
        params.put("operatorOs", DeviceUtils.getOperatorOs());
        params.put("deviceNo", DeviceUtils.getDeviceNo());
        params.put("device", DeviceUtils.getDeviceInfo());
        // 0 on Wi-Fi, 1 otherwise, including when there is no connection.
        params.put("network", NetWorkUtils.isWifiConnect() ? 0 : 1);
        params.put("packageName", AppUtils.getPackageName());
        params.put("version", AppUtils.getVersionName());
        params.put("clientTime", DateUtils.getCurrentTimeFormat());
        return params;
    }

    /**
     * Each character is drawn independently from the 62 letters and digits, so genRandom(8) gives
     * something like aZ3k9QxB. Length 0 yields an empty string.
     */
    public static String genRandom(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * 错误码对应的提示 net_error_&lt;code&gt;；没有时用服务端信息，再没有用 net_error_0
     */
    public static String getErrorMessage(int code, String message) {
        // Two lookups by the same name: the nonzero id only shows the string exists, and the
        // second call reads its text.
        int id = ResourceUtils.getStringId("net_error_" + code);
        if (id != 0) {
            return ResourceUtils.getString("net_error_" + code);
        }
        if (!isEmpty(message)) {
            return message;
        }
        return ResourceUtils.getString("net_error_0");
    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static void finishApp() {
        // Closes the tracked activities first, then kills the current process.
        ActivityStackUtils.quit((android.app.Application) Road7CommonLib.getContext().getApplicationContext());
        Process.killProcess(Process.myPid());
    }

    public static int getColor(Context context, int colorId) {
        return context.getResources().getColor(colorId, context.getTheme());
    }

    public static int getColor(int colorId) {
        return getColor(Road7CommonLib.getContext(), colorId);
    }

    public static Drawable getDrawable(Context context, int drawableId) {
        return context.getResources().getDrawable(drawableId, context.getTheme());
    }

    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // Does nothing when the clipboard service is unavailable; the clip label is always
            // "text".
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * 11 位大陆手机号
     */
    public static boolean isPhoneRule(String phone) {
        // Exactly 11 digits starting with 1: 13800001234 passes, while 23800001234 and 1380000123
        // fail.
        return phone != null && phone.matches("^1\\d{10}$");
    }

    /**
     * 两位及以上中文（可含间隔号）
     */
    public static boolean isLegalName(String name) {
        // Every character must be in the basic CJK range or be the middle dot, so any Latin
        // letter, digit or space fails.
        return name != null && name.matches("^[\\u4e00-\\u9fa5·]{2,}$");
    }

    public static boolean isContainChinese(String str) {
        return str != null && str.matches(".*[\\u4e00-\\u9fa5].*");
    }

    /**
     * 含字母（账号而非手机号）
     */
    public static boolean isContainsChar(String str) {
        return str != null && str.matches(".*[a-zA-Z].*");
    }

    /**
     * 手机号中间四位打码，如 138****1234
     */
    public static String spiltPhone(String phone) {
        // Null becomes an empty string, and anything shorter than 11 characters is returned
        // unmasked.
        if (phone == null || phone.length() < 11) {
            return phone == null ? "" : phone;
        }
        // Always inserts exactly four stars between the first three and last four characters, so a
        // 12-character input also comes out 11 long.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * 账号只含字母、数字、下划线
     */
    public static boolean accountFormat(String account) {
        return account != null && account.matches("^[a-zA-Z0-9_]+$");
    }

    /**
     * 账号以字母开头
     */
    public static boolean firstCharAccount(String firstChar) {
        // The whole string must be one letter, so callers pass just the first character; "ab" or
        // "1" gives false.
        return firstChar != null && firstChar.matches("^[a-zA-Z]$");
    }

    /**
     * 密码只含字母、数字和英文符号
     */
    public static boolean pwdFormat(String password) {
        // The range 0x21 to 0x7e is printable ASCII without the space, so "pass word" and any
        // non-ASCII character fail.
        return password != null && password.matches("^[\\x21-\\x7e]+$");
    }
}
