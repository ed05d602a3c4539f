/*
 * Forwards application and activity lifecycle events to both the analytics plugin and
 * Road7Platform, keeping one process-wide instance reached through getInstance.
 * applicationOnCreate sets up the platform with the splash orientation taken from the integration
 * data, then analytics and Bugly crash reporting. Back presses ask the platform whether to exit
 * and end the app only on confirmation.
 */
package com.renlara.internal.helper;

import android.app.Activity;
import android.app.Application;

import com.meltevia.integrate.MelteviaSDK;
import com.meltevia.integrate.helper.SDKHelper;
import com.renlara.internal.plugins.AnalysisPlugin;
import com.renlara.internal.plugins.BuglyPlugin;
import com.renlara.sdk.Road7Platform;
import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.utils.Util;

/**
 * 生命周期处理类
 */
public class LifeCycleHelper {
    private static LifeCycleHelper instance = null;

    public static LifeCycleHelper getInstance() {
        if (instance == null) {
            synchronized (LifeCycleHelper.class) {
                instance = new LifeCycleHelper();
            }
        }
        return instance;
    }

    private LifeCycleHelper() {
    }

    public void applicationOnCreate(Application application) {
        // Putting the literal first means a missing (null) splashDirection value gives false
        // rather than an exception; only the exact string "0" sets landscape to true.
        boolean landscape = "0".equals(MelteviaSDK.getData().getValue("splashDirection"));
        Road7Platform.getInstance().initApplication(application, landscape);
        AnalysisPlugin.getInstance().onApplicationCreate(application);

        //初始化bugly
        BuglyPlugin.getInstance().init();

        LogUtils.d("applicationOnCreate");
    }

    /**
     * Activity 创建时调用此方法
     *
     * @param activity
     */
    public void onCreate(Activity activity) {
        AnalysisPlugin.getInstance().onCreate(activity);
        //初始化我方Activity生命周期
        Road7Platform.getInstance().onCreate();
        LogUtils.d("onCreate");
    }

    public void onPause() {
        AnalysisPlugin.getInstance().onPause();
        Road7Platform.getInstance().onPause();
    }

    public void onResume() {
        AnalysisPlugin.getInstance().onResume();
        Road7Platform.getInstance().onResume();
    }

    public void onDestroy() {
        //游戏中断
        AnalysisPlugin.getInstance().onEventExit();
        Road7Platform.getInstance().onDestroy();
    }

    /**
     * 返回键处理，确认退出时结束应用
     *
     * @param activity
     */
    public void backPressed(Activity activity) {
        SDKHelper.onBackPressed(1);
        // The app is finished only when the platform's callback reports isExit true; otherwise the
        // back press has no further effect here.
        Road7Platform.getInstance().onBackPressed(activity, isExit -> {
            if (isExit) {
                Util.finishApp();
            }
        });
    }
}
