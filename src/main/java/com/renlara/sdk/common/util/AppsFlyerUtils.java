/*
 * Fetches the AppsFlyer device ID purely through reflection, so this code runs whether or not the
 * AppsFlyer library is on the classpath. getAppsFlyerId checks a static cache, then library
 * presence, then the shared context, and only then calls into the library. The first non-null
 * result, including an empty string, is kept for the rest of the process.
 */
package com.renlara.sdk.common.util;

import android.content.Context;

import com.renlara.sdk.common.Road7CommonLib;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppsFlyerUtils {

    private static String appsFlyerId; // AppsFlyerId

    public static String getAppsFlyerId() {

        // An empty string also counts as cached. A missing library or a null context is therefore
        // never retried later in the same process.
        if (appsFlyerId != null) {
            return appsFlyerId;
        }

        if (!isSupported()) {
            appsFlyerId = "";
            return appsFlyerId;
        }

        Context context = Road7CommonLib.getContext();
        if (context == null) {
            appsFlyerId = "";
            return appsFlyerId;
        }

        // A reflective failure yields "" and is cached. A null returned by the library leaves the
        // cache unset, so the next call tries again.
        appsFlyerId = getAppsFlyerUIDViaReflection(context);
        return appsFlyerId;
    }

    private static boolean isSupported(){
        boolean isSupported = false;
        try {
            Class.forName("com.appsflyer.AppsFlyerLib");
            isSupported = true;
        } catch (ClassNotFoundException e) {
        }
        return isSupported;
    }

    private static String getAppsFlyerUIDViaReflection(Context context) {
        try {
            Class<?> afClazz = Class.forName("com.appsflyer.AppsFlyerLib");

            Method getInstanceMethod = afClazz.getMethod("getInstance");
            // getInstance is static, so it is invoked with a null receiver.
            Object afInstance = getInstanceMethod.invoke(null);

            Method getAppsFlyerUIDMethod = afClazz.getMethod(
                "getAppsFlyerUID", Context.class);
            return (String) getAppsFlyerUIDMethod.invoke(afInstance, context);

        } catch (ClassNotFoundException e) {
            LogUtils.e("AppsFlyerLib class not found:" + e);
        } catch (NoSuchMethodException e) {
            LogUtils.e("Method not found:" + e);
        } catch (IllegalAccessException e) {
            LogUtils.e("Illegal access:" + e);
        } catch (InvocationTargetException e) {
            LogUtils.e("Invocation target exception:" + e);
        }
        // Reached only after one of the caught reflective failures has been logged.
        return "";
    }
}
