/*
 * Exposes one process-wide entry point through which a game drives the SDK: account, payment,
 * binding, push, event tracking, ad and screenshot calls, plus Android application and activity
 * lifecycle hooks. Most feature methods first store the passed activity as a weak reference, then
 * queue their work on the UI thread through runOnUIThread, which drops the work when the stored
 * activity is missing, finishing or destroyed. Inside the queued work they check MelteviaState for
 * init and, where needed, login. On failure they report to SDKHelper or GameCallBackHelper with
 * 111100 (paired with "init first" messages) or 111105 (paired with "login first" messages)
 * instead of calling the component. Lifecycle hooks forward to PocketLifecycleComponent and a few
 * other components; the application hooks set up configuration and components that the feature
 * calls rely on.
 */
package com.meltevia.integrate.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.meltevia.integrate.ComponentFactory;
import com.meltevia.integrate.MelteviaState;
import com.meltevia.integrate.analysis.AbsProcessEventHelper;
import com.meltevia.integrate.bean.AchievementParams;
import com.meltevia.integrate.bean.AdConfig;
import com.meltevia.integrate.bean.CustomerServiceParam;
import com.meltevia.integrate.bean.InitParams;
import com.meltevia.integrate.bean.PayParams;
import com.meltevia.integrate.bean.ProductBean;
import com.meltevia.integrate.bean.SubmitExtraDataParams;
import com.meltevia.integrate.bean.TransParams;
import com.meltevia.integrate.component.PocketActivitiesComponent;
import com.meltevia.integrate.component.PocketAdsComponent;
import com.meltevia.integrate.component.PocketLifecycleComponent;
import com.meltevia.integrate.component.PocketPushComponent;
import com.meltevia.integrate.component.PocketScreenShotComponent;
import com.meltevia.integrate.component.PocketShareComponent;
import com.meltevia.integrate.component.PocketUserComponent;
import com.meltevia.integrate.helper.GameCallBackHelper;
import com.meltevia.integrate.helper.InitHelper;
import com.meltevia.integrate.helper.PayHelper;
import com.meltevia.integrate.helper.SDKHelper;
import com.meltevia.integrate.manager.SDKConfigManager;
import com.meltevia.integrate.manager.SDKListenerManager;
import com.meltevia.integrate.plugins.DataLogPlugin;
import com.meltevia.integrate.util.AppUtils;
import com.meltevia.integrate.util.UtilsActivityLifecycleImpl;
import com.renlara.sdk.common.Road7CommonLib;
import com.renlara.sdk.common.callback.Result;
import com.renlara.sdk.common.util.JsonUtils;
import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.data.bean.ClickBean;
import com.renlara.sdk.data.bean.EventBean;
import com.renlara.sdk.data.bean.PageBean;
import com.renlara.sdk.data.bean.ProcessBean;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class SDKMeltevia {

    /**
     * Activity used by runOnUIThread and the screenshot calls; held weakly so the SDK does not
     * keep a finished activity alive, and replaced by every setContext or onCreate call.
     */
    private WeakReference<Activity> context;
    /**
     * Set by whichever of beforeAttachBaseContext or applicationInit runs first, so
     * ComponentFactory creates the components at most once per instance.
     */
    private boolean isComponentInit = false;
    /**
     * True when the last initSDK call that actually ran on the UI thread received non-null
     * InitParams; stays false if that queued work was skipped.
     */
    private boolean abstractFirst = false;
    public Application application;

    private static class Holder {
        private static final SDKMeltevia INSTANCE = new SDKMeltevia();
    }

    /**
     * The holder class is only initialized on the first call here, so the single instance is
     * created lazily and exactly once by the JVM's class initialization rules.
     */
    public static SDKMeltevia getInstance() {
        return SDKMeltevia.Holder.INSTANCE;
    }

    /**
     * 抽象后SDK对应方法
     * 请在 SDK application初始化方法--onCreate() 中调用
     *
     * @param application Application
     */
    public void initAbstractConfig(Application application) {
        // SDKConfigManager is initialized here, before anything reads configuration;
        // applicationOnCreate relies on this when it reads isDebug right after.
        this.application = application;
        SDKConfigManager.getInstance().init(application);
        AppUtils.registerAppStatusChangedListener(new AppUtils.OnAppStatusChangedListener() {
            @Override
            public void onForeground(Activity activity) {
                Log.i("MelteviaSDK", "abs后台切换到前台");
                // Foreground transitions report 1 and background transitions report 0 to the
                // process event helper.
                AbsProcessEventHelper.onActivityLifecycleEvent(1);
            }

            @Override
            public void onBackground(Activity activity) {
                Log.i("MelteviaSDK", "abs前台切换到后台");
                AbsProcessEventHelper.onActivityLifecycleEvent(0);
            }
        });
    }

    /**
     * 抽象后SDK对应方法
     * 初始化
     *
     * @param activity Activity
     */
    public void initSDK(Activity activity, InitParams initParams) {
        // The process event is recorded on the calling thread before the activity is stored, so it
        // is logged even if the queued init is later skipped.
        AbsProcessEventHelper.trackProcessEvent(10000);

        setContext(activity);
        runOnUIThread(() -> {
            // abstractFirst is assigned inside the queued work, so isAbstractFirst reflects this
            // call only after the UI thread has run it.
            abstractFirst = initParams != null;
            if (abstractFirst) {
                InitHelper.getInstance().absInit(initParams);
            } else {
                // With no InitParams, initialization goes through the channel path: the channel
                // event, then the user component fed with the loaded configuration data.
                AbsProcessEventHelper.channelInit();

                PocketUserComponent.getInstance().init(activity, SDKConfigManager.getInstance().getData());
            }
        });
    }

    /**
     * 抽象后SDK对应方法
     * 登录
     *
     * @param activity Activity
     * @param type     int
     */
    public void login(Activity activity, int type, boolean isAutoLogin, boolean isSilentLogin) {
        AbsProcessEventHelper.trackProcessEvent(20000);

        setContext(activity);
        runOnUIThread(() -> {
            // The init check happens on the UI thread, so a login requested before init completes
            // fails with 111100 through the game's login-fail callback, carrying the requested
            // type.
            if (!MelteviaState.getInstance().isInit()) {
                GameCallBackHelper.loginFail(type, 111100, "please init sdk first!");
                return;
            }
            AbsProcessEventHelper.channelLogin();

            PocketUserComponent.getInstance().login(activity, type, isAutoLogin, isSilentLogin);
        });
    }

    /**
     * 抽象后SDK对应方法
     * 切换账号
     *
     * @param activity Activity
     * @param type     int
     */
    public void switchAccount(Activity activity, int type) {
        // Unlike login, the init check runs on the calling thread and only logs, so the game gets
        // no callback when the SDK is not initialized.
        if (!MelteviaState.getInstance().isInit()) {
            LogUtils.e("switchAccount activity is null!");
            return;
        }
        setContext(activity);
        runOnUIThread(() -> PocketUserComponent.getInstance().switchAccount(activity, type));
    }

    /**
     * 抽象后SDK对应方法
     * 退出登录
     *
     * @param activity Activity
     */
    public void logout(Activity activity) {
        // Same pattern as switchAccount: nothing is stored or queued when not initialized, and
        // only a log line is written.
        if (!MelteviaState.getInstance().isInit()) {
            LogUtils.e("logout sdk not init!");
            return;
        }
        setContext(activity);
        runOnUIThread(() -> PocketUserComponent.getInstance().logout(activity));
    }

    /**
     * 抽象后SDK对应方法
     * 查询账号注销功能是否开启
     *
     * @param activity Activity
     */
    public void deleteAccountEnabled(Activity activity) {
        setContext(activity);
        runOnUIThread(() -> {
            // Init is checked before login, so an uninitialized SDK always reports 111100 even
            // when no user is logged in either.
            if (!MelteviaState.getInstance().isInit()) {
                SDKHelper.checkDeleteAccountResult(111100, "please init sdk first!");
                return;
            }
            if (!MelteviaState.getInstance().isLogin()) {
                SDKHelper.checkDeleteAccountResult(111105, "please login sdk first!");
                return;
            }
            PocketUserComponent.getInstance().deleteAccountEnabled(activity);
        });
    }

    /**
     * 抽象后SDK对应方法
     * 注销账号
     *
     * @param activity Activity
     */
    public void deleteAccount(Activity activity) {
        setContext(activity);
        runOnUIThread(() -> {
            // Mirrors deleteAccountEnabled, but failures go to the deleteAccount result callback
            // rather than the check callback.
            if (!MelteviaState.getInstance().isInit()) {
                SDKHelper.deleteAccountResult(111100, "please init sdk first!");
                return;
            }
            if (!MelteviaState.getInstance().isLogin()) {
                SDKHelper.deleteAccountResult(111105, "please login sdk first!");
                return;
            }
            PocketUserComponent.getInstance().deleteAccount(activity);
        });
    }

    /**
     * 抽象后SDK对应方法
     * 支付前查询商品列表
     *
     * @param activity Activity
     */
    public void queryProductList(Activity activity) {
        setContext(activity);
        // Queued directly on the passed activity instead of through runOnUIThread, so it still
        // runs when that activity is finishing; a null activity throws here.
        activity.runOnUiThread(() -> {
            if (!MelteviaState.getInstance().isInit()) {
                // Failures are delivered as a Result with an error code and message and no product
                // list, through the same completion callback the success path uses.
                Result<List<ProductBean>> result = new Result<>(111100, "please init sdk first!");
                SDKHelper.queryProductListComplete(result);
                return;
            }
            if (!MelteviaState.getInstance().isLogin()) {
                Result<List<ProductBean>> result = new Result<>(111105, "please login sdk first!");
                SDKHelper.queryProductListComplete(result);
                return;
            }

            PayHelper.getInstance().queryProductList(activity);
        });
    }

    /**
     * 抽象后SDK对应方法
     * 支付
     *
     * @param activity Activity
     * @param params   参见 PayParams
     */
    public void pay(Activity activity, PayParams params) {

        // The params are serialized to JSON only for the debug log line, before any init or login
        // check.
        LogUtils.d("invoke pay method, " + JsonUtils.toJson(params));
        AbsProcessEventHelper.trackProcessEvent(50000);

        setContext(activity);
        // Posted straight to the passed activity, skipping the finishing or destroyed check in
        // runOnUIThread.
        activity.runOnUiThread(() -> {
            if (!MelteviaState.getInstance().isInit()) {
                GameCallBackHelper.payFail(params, 111100, "please init sdk first!");
                return;
            }
            if (!MelteviaState.getInstance().isLogin()) {
                GameCallBackHelper.payFail(params, 111105, "please login sdk first!");
                return;
            }
            // Order creation happens only after both the init and login checks pass; otherwise
            // payFail receives the original params so the game can match the failure to its
            // request.
            PayHelper.getInstance().createOrder(activity, params);
        });

    }

    /**
     * 上传角色信息接口
     *
     * @param params 参数
     */
    public void submitExtraData(Activity context, SubmitExtraDataParams params) {
        setContext(context);
        // No init check here; the role data goes to the user component and then to the data log
        // plugin, in that order, on the same UI-thread pass.
        runOnUIThread(() -> {
            PocketUserComponent.getInstance().submitExtraData(context, params);
            DataLogPlugin.getInstance().gameEvent(params);
        });
    }

    /**
     * 悬浮按钮显示
     *
     * @param isVisible true显示
     */
    public void setFloatVisible(Activity context, boolean isVisible) {
        // The init check runs before the activity is stored, so calling this too early changes
        // neither the stored context nor the button.
        if (!MelteviaState.getInstance().isInit()) {
            LogUtils.e("未初始化，请先初始化再做设置悬浮按钮");
            return;
        }
        // The float button is applied to the given activity, which also becomes the stored one.
        setContext(context);
        context.runOnUiThread(() -> PocketUserComponent.getInstance().setFloatVisible(context, isVisible));
    }

    /**
     * 打开用户中心
     *
     * @param context 上下文
     */
    public void openPersonalCenter(Activity context, String json_msg) {
        setContext(context);
        runOnUIThread(() -> {
            // When not initialized, the game still gets a callback with code 111100 rather than a
            // silent return.
            if (MelteviaState.getInstance().isInit()) {
                PocketUserComponent.getInstance().openPersonalCenter(context, json_msg);
            } else {
                LogUtils.e("未初始化，请初始化再打开用户中心");
                SDKHelper.openPersonalCenterCallback(111100, "not init or Login");
            }
        });
    }

    /**
     * 打开成就系统
     *
     * @param context 上下文
     */
    public void openAchievementSystem(Activity context, AchievementParams param) {
        setContext(context);
        runOnUIThread(() -> {
            if (MelteviaState.getInstance().isInit()) {
                PocketUserComponent.getInstance().openAchievementSystem(context, param);
            } else {
                LogUtils.e("未初始化，请初始化再打开成就系统");
                // The type echoed back in the failure callback defaults to -1; for example a type
                // of "3" yields 3, while null, "abc" or a null param makes parsing throw, the
                // exception is logged and -1 is sent.
                int type = -1;
                try {
                    type = Integer.parseInt(param.getType());
                } catch (Exception e) {
                    LogUtils.e(e.getMessage());
                }
                SDKHelper.openAchievementSystemCallback(type, 111100, "not init or Login");
            }
        });
    }

    /**
     * 打开评价系统
     *
     * @param context  上下文
     * @param json_msg 传递给SDK的数据
     */
    public void openEvaluationSystem(Activity context, String json_msg) {
        setContext(context);
        runOnUIThread(() -> {
            // Follows the same init-or-callback pattern as openPersonalCenter, with the evaluation
            // callback.
            if (MelteviaState.getInstance().isInit()) {
                PocketUserComponent.getInstance().openEvaluationSystem(context, json_msg);
            } else {
                LogUtils.e("未初始化，请初始化再打开评价系统");
                SDKHelper.openEvaluationSystemCallback(111100, "not init or Login");
            }
        });
    }

    /**
     * 打开客服系统
     *
     * @param context 上下文
     */
    public void openCustomerService(Activity context, CustomerServiceParam param) {
        setContext(context);
        runOnUIThread(() -> {
            if (MelteviaState.getInstance().isInit()) {
                PocketUserComponent.getInstance().openCustomerService(context, param);
            } else {
                LogUtils.e("未初始化，请初始化再打开客服系统");
                // Same type parsing as openAchievementSystem: non-numeric or missing types are
                // reported back as -1.
                int type = -1;
                try {
                    type = Integer.parseInt(param.getType());
                } catch (Exception e) {
                    LogUtils.e(e.getMessage());
                }
                SDKHelper.openCustomerServiceCallback(type, 111100, "not init or Login");
            }
        });
    }

    /**
     * 查询账号绑定状态
     *
     * @param activity 上下文
     */
    public void checkBindState(Activity activity) {
        setContext(activity);
        // Posted directly on the passed activity, like queryProductList and pay, so the validity
        // check in runOnUIThread does not apply.
        activity.runOnUiThread(() -> {
            if (!MelteviaState.getInstance().isInit()) {
                LogUtils.e("未初始化，请请先初始化");
                SDKHelper.checkBindFail(111100, "not init");
                return;
            }
            if (!MelteviaState.getInstance().isLogin()) {
                LogUtils.e("未登录，请登录后再查询");
                SDKHelper.checkBindFail(111105, "not login");
                return;
            }
            PocketUserComponent.getInstance().checkBindState(activity);
        });
    }

    /**
     * 绑定账号
     *
     * @param activity 上下文
     * @param type     绑定类型
     */
    public void bindAccount(Activity activity, int type) {
        setContext(activity);
        activity.runOnUiThread(() -> {
            if (!MelteviaState.getInstance().isInit()) {
                LogUtils.e("未初始化，请请先初始化");
                // The requested bind type is passed back with the failure so the game can tell
                // which bind attempt failed.
                SDKHelper.bindFail(type, 111100, "not init");
                return;
            }
            if (!MelteviaState.getInstance().isLogin()) {
                LogUtils.e("未登录，请登录后再查询");
                SDKHelper.bindFail(type, 111105, "not login");
                return;
            }
            PocketUserComponent.getInstance().bindAccount(activity, type);
        });
    }

    /**
     * 更新账号成功
     */
    public void updateAccSuccess() {
        // Runs on the calling thread and touches no stored activity; when not initialized it only
        // logs.
        if (MelteviaState.getInstance().isInit()) {
            PocketUserComponent.getInstance().updateAccSuccess();
        } else {
            LogUtils.e("未初始化，请初始化再调用更新账户成功！");
        }
    }

    /**
     * 解绑账号
     *
     * @param context 上下文
     * @param type    解绑类型
     */
    public void unBindAccount(Activity context, int type) {
        setContext(context);
        runOnUIThread(() -> {
            // Only init is checked here, not login, before asking the user component to unbind.
            if (MelteviaState.getInstance().isInit()) {
                PocketUserComponent.getInstance().unBindAccount(context, type);
            } else {
                LogUtils.e("未初始化，请初始化再解绑账号");
                SDKHelper.unBindAccFail(type, 111100, "not int or Login");
            }
        });
    }

    /**
     * 游戏事件(创角等)
     */
    public void gameEvent(Activity context, SubmitExtraDataParams submitExtraDataParams, String exInfo) {
        // A null activity or null params returns with no log and no callback, before the stored
        // activity is replaced.
        if (context == null || submitExtraDataParams == null) {
            return;
        }
        setContext(context);
        runOnUIThread(() -> {
            // The user component sees the extra info string, while the data log plugin receives
            // only the params.
            PocketUserComponent.getInstance().gameEvent(context, submitExtraDataParams, exInfo);

            DataLogPlugin.getInstance().gameEvent(submitExtraDataParams);
        });
    }

    /**
     * 记录事件
     *
     * @param eventBean   EventBean
     * @param businessMap 业务自定义字段
     */
    public void trackEvent(EventBean eventBean, Map<String, Object> businessMap) {
        // Maps the bean's runtime class to the numeric type the three-argument overload expects:
        // ProcessBean gives 0, PageBean 1, ClickBean 2; any other class, including null, is only
        // logged and not tracked.
        if (eventBean instanceof ProcessBean) {
            trackEvent(0, eventBean, businessMap);
        } else if (eventBean instanceof PageBean) {
            trackEvent(1, eventBean, businessMap);
        } else if (eventBean instanceof ClickBean) {
            trackEvent(2, eventBean, businessMap);
        } else {
            LogUtils.e("EventBean is not support!");
        }
    }

    /**
     * 记录事件,方法
     *
     * @param type        0: process 1:page 2:click
     * @param eventBean   EventBean
     * @param businessMap 业务自定义字段
     */
    public void trackEvent(int type, EventBean eventBean, Map<String, Object> businessMap) {
        // Passes the type through unchecked, so callers of this overload must use 0, 1 or 2 as
        // documented above.
        DataLogPlugin.getInstance().trackEvent(type, eventBean, businessMap);
    }

    /**
     * 注册推送
     *
     * @param context         上下文
     * @param frontPushSwitch 前台推送开关 true开 false关
     * @param openId          推送的目标对象
     */
    public void registerPush(Activity context, boolean frontPushSwitch, String openId) {
        setContext(context);
        runOnUIThread(() -> {
            // Push registration requires init only; otherwise the push failure callback gets
            // 111100.
            if (MelteviaState.getInstance().isInit()) {
                PocketPushComponent.getInstance().registerPush(context, frontPushSwitch, openId);
            } else {
                SDKHelper.registerPushFail(111100, "not int or Login");
                LogUtils.e("未初始化，请初始化再注册推送");
            }
        });
    }

    /**=====================================  生命周期相关 =======================================*/

    /**
     * application初始化方法
     * 请在 SDK application初始化方法--onCreate() 中调用
     *
     * @param application Application
     */
    public void applicationOnCreate(Application application) {
        // The activity lifecycle tracker is registered first, before the common library and
        // configuration that the later steps depend on.
        UtilsActivityLifecycleImpl.INSTANCE.init(application);
        Road7CommonLib.init(application);

        // 要放在sdk启动之前
        initAbstractConfig(application);

        // Must come after initAbstractConfig, because isDebug reads the configuration that call
        // loads.
        Road7CommonLib.setDebug(SDKConfigManager.getInstance().isDebug());

        DataLogPlugin.getInstance().init();
        PocketLifecycleComponent.getInstance().applicationOnCreate(application);

        // The startup process event is recorded last, after the data log plugin and lifecycle
        // component are ready.
        AbsProcessEventHelper.startUp();
    }

    public void beforeAttachBaseContext(Context base) {
        // Components may already exist if applicationInit ran first; the flag keeps
        // ComponentFactory from creating them twice.
        if (!isComponentInit) {
            // 创建Components
            ComponentFactory.getInstance().init(base);
            isComponentInit = true;
        }

        // 关闭推送组件的自动初始化
        PocketPushComponent.getInstance().setAutoInit(false);

        PocketLifecycleComponent.getInstance().beforeAttachBaseContext(base);
    }

    /**
     * application attachBaseContext
     *
     * @param base Context
     */
    public void applicationAttachBaseContext(Context base) {
        PocketLifecycleComponent.getInstance().applicationAttachBaseContext(base);
    }


    public void applicationInit(Application application) {
        // MultiDex is installed before the components are created, so classes in secondary dex
        // files are available to ComponentFactory.
        MultiDex.install(application);
        if (!isComponentInit) {
            // 创建Components
            ComponentFactory.getInstance().init(application);
            isComponentInit = true;
        }
        PocketLifecycleComponent.getInstance().applicationInit(application);
    }

    public void applicationOnTerminate(Application application) {
        // The lifecycle tracker is unregistered first, then components are notified, and only then
        // are all listeners released so components can still use them during teardown.
        UtilsActivityLifecycleImpl.INSTANCE.unInit(application);

        PocketLifecycleComponent.getInstance().applicationOnTerminate(application);

        // 统一在此处释放监听器
        SDKListenerManager.getInstance().clearAllListeners();
    }

    public void launchActivityOnCreate(Activity activity, Bundle savedInstanceState) {
        // The launch activity becomes the stored context before the lifecycle component sees it.
        setContext(activity);
        PocketLifecycleComponent.getInstance().launchActivityOnCreate(activity, savedInstanceState);
    }

    public void activityOnConfigurationChanged(Configuration configuration) {
        PocketLifecycleComponent.getInstance().activityOnConfigurationChanged(configuration);
    }

    /**
     * 下列场景是回调
     * 1.当前Activity调用startActivityForResult方法
     * 2.第三方SDK调用该类
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is offered to the lifecycle, share and activities components in turn; each
        // receives every request code and must ignore those it does not own.
        PocketLifecycleComponent.getInstance().onActivityResult(requestCode, resultCode, data);
        PocketShareComponent.getInstance().onActivityResult(requestCode, resultCode, data);
        PocketActivitiesComponent.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        PocketLifecycleComponent.getInstance().onWindowFocusChanged(hasFocus);
    }

    public void onSaveInstanceState(Bundle outState) {
        PocketLifecycleComponent.getInstance().onSaveInstanceState(outState);
    }

    public void onRestoreInstanceState(Bundle outState) {
        PocketLifecycleComponent.getInstance().onRestoreInstanceState(outState);
    }

    public void backPressed(Activity activity) {
        PocketLifecycleComponent.getInstance().backPressed(activity);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Has the same effect as setContext: the activity being created replaces the stored one.
        context = new WeakReference<>(activity);
        PocketLifecycleComponent.getInstance().onCreate(activity, savedInstanceState);
    }

    public void onPause() {
        DataLogPlugin.getInstance().onPause();

        PocketLifecycleComponent.getInstance().onPause();
    }

    public void onResume() {
        DataLogPlugin.getInstance().onResume();

        PocketLifecycleComponent.getInstance().onResume();
    }

    public void onRestart() {
        PocketLifecycleComponent.getInstance().onRestart();
    }

    public void onStart() {
        PocketLifecycleComponent.getInstance().onStart();
    }

    public void onNewIntent(Intent newIntent) {
        PocketLifecycleComponent.getInstance().onNewIntent(newIntent);
    }

    public void onStop() {
        PocketLifecycleComponent.getInstance().onStop();
    }

    public void onDestroy() {
        // After clearing, getContext returns null, so runOnUIThread and the screenshot calls skip
        // their work until another activity is stored.
        if (context != null) {
            context.clear();
            context = null;
        }

        DataLogPlugin.getInstance().onDestroy();

        PocketLifecycleComponent.getInstance().onDestroy();
    }

    public void activityAttachBaseContext(Context newBase) {
        PocketLifecycleComponent.getInstance().activityAttachBaseContext(newBase);
    }

    /**
     * 系统回调 需要在activity中调用
     * 将权限申请结果分发给各组件
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the currently stored activity, which is null if onDestroy already ran or no
        // activity was ever stored.
        PocketLifecycleComponent.getInstance().onRequestPermissionsResult(getContext(), requestCode, permissions, grantResults);
    }

    public void applicationOnConfigurationChanged(Configuration configuration) {
        PocketLifecycleComponent.getInstance().applicationOnConfigurationChanged(configuration);
    }

    /**=====================================  end =======================================*/

    /**
     * context
     *
     * @return Activity
     */
    public Activity getContext() {
        // Returns null both when nothing was stored and when the stored activity has been garbage
        // collected.
        return context == null ? null : context.get();
    }

    public void setContext(Activity context) {
        // Always wraps the argument in a new weak reference, even when it is null, so a null
        // argument makes getContext return null.
        this.context = new WeakReference<>(context);
    }

    public boolean isAbstractFirst() {
        return abstractFirst;
    }

    public void startScreenShotListen() {
        Activity activity = getContext();
        // Uses the stored activity rather than taking one as a parameter, so it fails with only a
        // log when none is stored.
        if (activity == null) {
            LogUtils.e("startScreenShotListen failed, context is null");
            return;
        }
        PocketScreenShotComponent.getInstance().startScreenShotListen(activity);
    }

    public void stopScreenShotListen() {
        // Same lookup as startScreenShotListen; the listener is stopped on whatever activity is
        // currently stored, which may differ from the one that started it.
        Activity activity = getContext();
        if (activity == null) {
            LogUtils.e("stopScreenShotListen failed, context is null");
            return;
        }
        PocketScreenShotComponent.getInstance().stopScreenShotListen(activity);
    }

    public void initAdsSDK(Activity activity) {
        // The ad calls skip the init check and do not update the stored activity; they delegate
        // straight to the ad component.
        PocketAdsComponent.getInstance().initAdsSDK(activity);

    }

    public void loadRewardAd(Activity context, AdConfig adConfig) {
        PocketAdsComponent.getInstance().loadRewardAd(context, adConfig);
    }

    public void showRewardAd() {
        PocketAdsComponent.getInstance().showRewardAd();
    }

    public void loadBannerAd(Activity context, AdConfig adConfig) {
        PocketAdsComponent.getInstance().loadBannerAd(context, adConfig);
    }

    public void showBannerAd() {
        PocketAdsComponent.getInstance().showBannerAd();
    }

    public void hideBannerAd() {
        PocketAdsComponent.getInstance().hideBannerAd();
    }

    public void saveGamePhotoToAlbum(Activity activity, String photoPath) {
        PocketScreenShotComponent.getInstance().saveGamePhotoToAlbum(activity, photoPath);
    }

    /**
     * 查询当前渠道信息
     *
     * @return String
     */
    public String getCurrChannel() {
        // Reads the "channelName" configuration value, with "0" as the default passed to the
        // config manager.
        return SDKConfigManager.getInstance().getValue("channelName", "0");
    }

    public boolean isFunctionSupported(String funcName) {
        // Support is decided entirely by the user component for the given function name.
        return PocketUserComponent.getInstance().isFunctionSupported(funcName);
    }

    /**
     * 判断UI线程的安全执行，避免因activity销毁导致异常
     *
     * @param runnable 运行线程
     */
    public void runOnUIThread(Runnable runnable) {
        Activity activity = getContext();
        // Work is dropped, with only a log, when there is no stored activity or it is finishing or
        // destroyed; callers that send failure callbacks from inside the runnable therefore send
        // nothing in that case.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.e("MelteviaSDK", "runOnUIThread skipped, activity is invalid");
            return;
        }
        // 安全执行runOnUiThread
        activity.runOnUiThread(runnable);
    }

    public void translate(TransParams transParams){
        // Like the other final delegates, this runs on the calling thread with no init check and
        // no stored-context update.
        PocketUserComponent.getInstance().translate(transParams);
    }

    public void queryClientRegion(){
        PocketUserComponent.getInstance().queryClientRegion();
    }
}
