/*
 * Sets up crash reporting once, after the privacy check passes. It reads the app id from the SDK
 * config and calls CrashReport.initCrashReport through reflection. Any failure, including a
 * missing app id or a missing class, is logged, and isInit stays false, so a later call to init
 * can try again.
 */
package com.renlara.internal.plugins;

import android.content.Context;
import android.text.TextUtils;

import com.meltevia.integrate.MelteviaSDK;
import com.meltevia.integrate.bean.SDKConfigData;
import com.renlara.sdk.common.Road7CommonLib;
import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.common.util.PrivacyUtils;

import java.lang.reflect.Method;

public class BuglyPlugin {

    private static volatile BuglyPlugin instance;
    private boolean isInit = false;

    private BuglyPlugin() {
    }

    public static BuglyPlugin getInstance() {
        if (instance == null) {
            synchronized (BuglyPlugin.class) {
                if (instance == null) {
                    instance = new BuglyPlugin();
                }
            }
        }
        return instance;
    }

    public void init() {
        if (!PrivacyUtils.isShowPrivacy()) {
            return;
        }
        if (isInit) {
            return;
        }
        try {
            Context context = Road7CommonLib.getContext();
            SDKConfigData sdkConfigData = MelteviaSDK.getData();
            String buglyAppId = sdkConfigData.getValue("buglyAppId");
            // A missing or empty id throws here; the catch below logs it, so init never fails
            // outward.
            if (TextUtils.isEmpty(buglyAppId)) {
                throw new NullPointerException("buglyAppId 未配置!");
            }
            // Bugly is loaded by reflection so the SDK stays optional
            Class<?> clazz = Class.forName("com.tencent.bugly.crashreport.CrashReport");
            // The lookup needs this exact parameter list (Context, String, primitive boolean); if
            // it differs, NoSuchMethodException is caught below.
            Method method = clazz.getMethod("initCrashReport", Context.class, String.class, boolean.class);
            // The method is static, so the receiver is null.
            method.invoke(null, context, buglyAppId, false);
            // Reached only after the reflective call succeeds.
            isInit = true;
            LogUtils.d("init BuglyPlugin success");
        } catch (Exception e) {
            LogUtils.e("init BuglyPlugin error:" + e);
        }
    }

}
