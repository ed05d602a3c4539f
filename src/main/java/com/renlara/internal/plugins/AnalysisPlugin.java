/*
 * Keeps one process-wide instance that forwards game lifecycle, account and payment events to
 * AnalysisEventManager. onApplicationCreate must run first: it stores the Application and passes
 * the channel and debug settings on. init then starts the underlying SDK once, but only after the
 * privacy check passes and an Application is stored. onCreate keeps the Activity in a weak
 * reference, which onResume and onPause read and onEventExit clears. reportReEngagement sends a
 * "back_30" custom event when the last login is at least 30 days old.
 */
package com.renlara.internal.plugins;

import android.app.Activity;
import android.app.Application;

import com.meltevia.integrate.MelteviaSDK;
import com.meltevia.integrate.bean.PayParams;
import com.meltevia.integrate.bean.SDKConfigData;
import com.renlara.plugin.analysis.AnalysisEventManager;
import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.common.util.PrivacyUtils;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AnalysisPlugin {

    /**
     * Threshold in whole days that reportReEngagement compares against.
     */
    private static final int RETURN_TYPE_30_DAYS = 30;
    /**
     * Volatile so that double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile AnalysisPlugin instance;

    /**
     * A weak reference lets a destroyed Activity be collected; volatile makes the latest value
     * visible across threads.
     */
    private volatile WeakReference<Activity> activityWeakReference;
    /**
     * Set only after initSDK returns, so if initSDK throws it stays false and init can run again.
     */
    private boolean isInit = false;
    private Application application;
    private final AnalysisEventManager analysisEventManager = AnalysisEventManager.Companion.getInstance();

    private AnalysisPlugin() {
    }

    public static AnalysisPlugin getInstance() {
        // The unlocked check skips locking once the instance exists, and the second check inside
        // the lock stops two threads from both constructing one.
        if (instance == null) {
            synchronized (AnalysisPlugin.class) {
                if (instance == null) {
                    instance = new AnalysisPlugin();
                }
            }
        }
        return instance;
    }

    public void onApplicationCreate(Application application) {
        this.application = application;
        try {
            // Missing keys fall back to "" for channelName and "0" for isDebug, and only the exact
            // string "1" enables debug. Any exception is logged and swallowed, and the Application
            // stored above still lets init proceed.
            SDKConfigData sdkConfigData = MelteviaSDK.getData();
            String channelName = sdkConfigData.getValue("channelName", "");
            String isDebug = sdkConfigData.getValue("isDebug", "0");
            analysisEventManager.onApplicationCreate(sdkConfigData, channelName, Objects.equals(isDebug, "1"));
            LogUtils.d("onApplicationCreate success");
        } catch (Exception e) {
            LogUtils.e("onApplicationCreate error:" + e);
        }
    }

    public void init() {
        // Returns silently while the privacy check fails, so callers must call init again once it
        // passes.
        if (!PrivacyUtils.isShowPrivacy()) {
            return;
        }
        if (application == null) {
            return;
        }
        if (isInit) {
            return;
        }
        analysisEventManager.initSDK(application);
        isInit = true;
    }

    public void onEventRegister(String accountId) {
        analysisEventManager.onEventRegister(accountId);
    }

    public void onEventUpdateAccount() {
        analysisEventManager.onEventUpdateAccount();
    }

    public void onEventLogin(String loginType, String accountId, boolean success) {
        analysisEventManager.onEventLogin(loginType, accountId, success);
    }

    public void onEventEnterGame(String gameZoneId, String roleId) {
        analysisEventManager.onEventEnterGame(gameZoneId, roleId);
    }

    public void onEventCreateGameRole(String roleId, String roleName) {
        analysisEventManager.onEventCreateGameRole(roleId, roleName);
    }

    public void onEventUpdateLevel(int level) {
        analysisEventManager.onEventUpdateLevel(level);
    }

    public void onEventPay(PayParams payParams, String transactionId, Boolean isSuccess) {
        analysisEventManager.onEventPay(payParams, transactionId, isSuccess);
    }

    public void reportReEngagement(long lastLoginTime) {
        // 非法数据
        if (lastLoginTime <= 0) {
            return;
        }
        // Example: a last login 31 days ago gives toDays 31, which is at least 30, so the event is
        // sent; 29.9 days truncates to 29 and nothing is sent.
        long now = System.currentTimeMillis();
        long duration = now - lastLoginTime;
        // 判断本地数据是错误
        if (duration < 0) {
            return;
        }
        // 判断是否达到指定时间而决定是否上报
        if (TimeUnit.MILLISECONDS.toDays(duration) < RETURN_TYPE_30_DAYS) {
            return;
        }
        JSONObject data = new JSONObject();
        // The payload is empty, so the event name alone records the return.
        analysisEventManager.onEventCustomDefine("back_30", data);
    }

    public void onCreate(Activity activity) {
        analysisEventManager.onAnalysisCreate(activity);
        // Replaces any earlier Activity; the create event is sent before the reference is stored.
        activityWeakReference = new WeakReference<>(activity);
    }

    public void onResume() {
        // Does nothing before onCreate, after onEventExit, or once the Activity has been
        // collected.
        if (activityWeakReference == null || activityWeakReference.get() == null) {
            return;
        }
        analysisEventManager.onAnalysisResume(activityWeakReference.get());
    }

    public void onPause() {
        if (activityWeakReference == null || activityWeakReference.get() == null) {
            return;
        }
        analysisEventManager.onAnalysisPause(activityWeakReference.get());
    }

    public void onEventExit() {
        analysisEventManager.onEventExit();
        // Clearing the reference makes later onResume and onPause calls no-ops until the next
        // onCreate.
        if (activityWeakReference != null) {
            activityWeakReference.clear();
            activityWeakReference = null;
        }
    }

}
