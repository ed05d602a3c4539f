/*
 * Connects a Unity game to the Meltevia Android SDK. Unity calls public methods on one shared
 * instance. Each call that needs an Activity first checks that the current Unity activity is
 * usable, then turns any JSON string argument into an SDK bean with Gson and calls the SDK.
 * Results go back to Unity through UnitySendMessage, sent to the GameObject whose name was last
 * passed to GetInstance, with a fixed method name per event. The payload is an empty string, a
 * plain value, or JSON built from a FailCallBackResult, an SDK bean or a hand-built JSONObject.
 * The instance is held weakly and is dropped when the Unity activity is destroyed, through an
 * activity lifecycle callback registered when the instance is created. Account-level callbacks
 * (init, login, switch, logout, account deletion) are set up front by initSDK and set again before
 * each related call, while pay, share, ads and similar calls give the SDK a new anonymous callback
 * each time.
 */
package com.meltevia.Plugin;

import android.app.Activity;
import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.meltevia.integrate.MelteViaSDKActivities;
import com.meltevia.integrate.MelteViaSDKPermission;
import com.meltevia.integrate.MelteViaSDKSocial;
import com.meltevia.integrate.MelteviaSDK;
import com.meltevia.integrate.bean.AchievementParams;
import com.meltevia.integrate.bean.AdConfig;
import com.meltevia.integrate.bean.BindAccResult;
import com.meltevia.integrate.bean.BindInfoResult;
import com.meltevia.integrate.bean.CustomerServiceParam;
import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.bean.PayParams;
import com.meltevia.integrate.bean.ProductBean;
import com.meltevia.integrate.bean.RoleParams;
import com.meltevia.integrate.bean.ShareParams;
import com.meltevia.integrate.bean.SubmitExtraDataParams;
import com.meltevia.integrate.bean.VoiceMessage;
import com.meltevia.integrate.callback.AskPermissionCallBack;
import com.meltevia.integrate.callback.BannerAdCallback;
import com.meltevia.integrate.callback.CheckPermissionCallBack;
import com.meltevia.integrate.callback.GameBackPressedCallBack;
import com.meltevia.integrate.callback.GameBindCallBack;
import com.meltevia.integrate.callback.GameDeleteAccountCallBack;
import com.meltevia.integrate.callback.GameDeleteAccountCheckCallBack;
import com.meltevia.integrate.callback.GameInitCallBack;
import com.meltevia.integrate.callback.GameLoginCallBack;
import com.meltevia.integrate.callback.GameLogoutCallBack;
import com.meltevia.integrate.callback.GamePayCallBack;
import com.meltevia.integrate.callback.GameProductsCallBack;
import com.meltevia.integrate.callback.GameShareCallBack;
import com.meltevia.integrate.callback.GameSwitchCallBack;
import com.meltevia.integrate.callback.OpenAchievementSystemCallback;
import com.meltevia.integrate.callback.OpenCustomerServiceCallback;
import com.meltevia.integrate.callback.OpenEvaluationSystemCallback;
import com.meltevia.integrate.callback.OpenPersonalCenterCallback;
import com.meltevia.integrate.callback.RegisterPushCallBack;
import com.meltevia.integrate.callback.SavePhotoCallBack;
import com.meltevia.integrate.callback.ScreenShotCallBack;
import com.meltevia.integrate.callback.UnBindAccCallback;
import com.meltevia.integrate.callback.VideoAdsCallBack;
import com.meltevia.integrate.callback.VoiceCallback;
import com.meltevia.integrate.manager.SDKConfigManager;
import com.renlara.sdk.common.callback.ActivityLifecycleCallbacksAdapter;
import com.renlara.sdk.common.callback.Result;
import com.renlara.sdk.common.util.JsonUtils;
import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.data.bean.ClickBean;
import com.renlara.sdk.data.bean.EventBean;
import com.renlara.sdk.data.bean.PageBean;
import com.renlara.sdk.data.bean.ProcessBean;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public method except GetInstance and isAgreedPrivacy returns void, so results reach Unity
 * only asynchronously through UnitySendMessage; isAgreedPrivacy is the one synchronous answer.
 */
public class UnityPluginClass {
    private static final String TAG = "UnityPluginClass";
    /**
     * Weak, so this field alone does not keep the bridge alive. Once registered, the Application
     * holds the lifecycle adapter and the adapter holds this instance, which keeps it reachable
     * until cleanup unregisters it.
     */
    private static volatile WeakReference<UnityPluginClass> instanceRef;
    /**
     * Read each time a callback fires, not captured at registration. A later GetInstance call with
     * another name therefore redirects callbacks the SDK already holds.
     */
    private String gameObjectName;
    /**
     * Static and shared by all instances; it is rebuilt each time GetInstance creates a new
     * instance.
     */
    private static Gson gson;
    /**
     * Non-null only between registration and cleanup; cleanup uses it to know whether there is
     * anything to unregister.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    // ==================== 单例模式 ====================
    public static synchronized UnityPluginClass GetInstance(String gameObjectName) {
        // Null before the first call and after cleanup; get() also returns null once the old
        // instance has been collected, and either case leads to a new instance.
        UnityPluginClass instance = instanceRef == null ? null : instanceRef.get();
        if (instance == null) {
            instance = new UnityPluginClass();
            // newBuilder().create() on a default Gson gives another Gson with default settings,
            // used for every parse and serialization below except bindSuccess.
            gson = new Gson().newBuilder().create();
            instanceRef = new WeakReference<>(instance);
            // Runs only when a new instance is made. If Unity has no current activity yet, nothing
            // is registered and only the caller's own reference keeps the instance alive.
            instance.registerLifecycleCallbacks();
        }
        // Overwritten on every call, including for an existing instance, so the most recent
        // caller's GameObject receives all later messages.
        instance.gameObjectName = gameObjectName;
        return instance;
    }

    private void registerLifecycleCallbacks() {
        // UnityPlayer.currentActivity is the activity the Unity player runs in; without it there
        // is no Application to register on.
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) return;
        
        Application application = activity.getApplication();
        if (application == null) return;

        lifecycleCallbacks = new ActivityLifecycleCallbacksAdapter() {
            @Override
            public void onActivityDestroyed(Activity destroyedActivity) {
                // Only the destruction of the Unity activity triggers cleanup; other activities of
                // the same app being destroyed are ignored.
                if (UnityPlayer.currentActivity == destroyedActivity) {
                    cleanup();
                }
            }
        };
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private void cleanup() {
        // Unregisters through the Application reached from currentActivity at that moment. If that
        // is already null the adapter stays registered, but the field is nulled either way, so a
        // second cleanup will not try again.
        if (lifecycleCallbacks != null) {
            Activity activity = UnityPlayer.currentActivity;
            if (activity != null) {
                Application application = activity.getApplication();
                if (application != null) {
                    application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                }
            }
            lifecycleCallbacks = null;
        }
        // Identity check: an older instance being cleaned up must not clear the reference to a
        // newer instance created since.
        if (instanceRef != null && instanceRef.get() == this) {
            instanceRef.clear();
            instanceRef = null;
        }
    }

    /**
     * 安全获取当前 Activity
     */
    private static Activity getCurrentActivity() {
        // A finishing or destroyed activity is treated the same as none, so no SDK call is made
        // with an activity that is going away.
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    /**
     * 日志辅助方法，简化重复日志代码
     */
    private static void logInvalidActivity(String methodName) {
        // Produces, for example, "UnityPluginClass pay failed, currentActivity is invalid"; Unity
        // receives no message in that case.
        LogUtils.e(TAG + " " + methodName + " failed, currentActivity is invalid");
    }

    //---------------------------------------------------------SDK回调开始---------------------------------------------------------

    // ============== 初始化回调 ==============
    private final GameInitCallBack gameInitCallBack = new GameInitCallBack() {
        @Override
        public void initSuccess() {
            UnityPlayer.UnitySendMessage(gameObjectName, "initSuccess", "");
        }
        @Override
        public void initFail(int errorCode, String errorMsg) {
            // The init failure has no failure type of its own, so type is fixed at 0 and only the
            // code and message carry information.
            FailCallBackResult failCallBackResult = FailCallBackResult.toJsonString(0, errorCode, errorMsg);
            String jsonString = gson.toJson(failCallBackResult);
            UnityPlayer.UnitySendMessage(gameObjectName, "initFail", jsonString);
        }
        @Override
        public void exInfoBack(String exInfoStr) {
            // The extra-info and local-goods strings from the SDK are forwarded unchanged, without
            // JSON wrapping.
            UnityPlayer.UnitySendMessage(gameObjectName, "exInfoBack", exInfoStr);
        }
        @Override
        public void localGoodsCallback(String localGoodsStr) { UnityPlayer.UnitySendMessage(gameObjectName, "localGoodsCallback", localGoodsStr);}
    };

    // ============== 登录回调 ==============
    private final GameLoginCallBack gameShowLoginCallBack = new GameLoginCallBack() {
        @Override
        public void loginSuccess(LoginResult loginResult) {
            // Success payloads use LoginResult's own toJsonString, while failures are serialized
            // from a FailCallBackResult with the shared gson.
            String jsonString = loginResult.toJsonString();
            UnityPlayer.UnitySendMessage(gameObjectName, "onShowLoginSuccess", jsonString);
        }
        @Override
        public void loginFail(int type, int errorCode, String errorMsg) {
            FailCallBackResult failCallBackResult = FailCallBackResult.toJsonString(type, errorCode, errorMsg);
            String jsonString = gson.toJson(failCallBackResult);
            UnityPlayer.UnitySendMessage(gameObjectName, "onShowLoginFail", jsonString);
        }
    };

    /**
     * Handed directly to MelteviaSDK.autoLogin, never registered with setLoginCallback.
     */
    private final GameLoginCallBack gameAutoLoginCallBack = new GameLoginCallBack() {
        @Override
        public void loginSuccess(LoginResult loginResult) {
            String jsonString = loginResult.toJsonString();
            UnityPlayer.UnitySendMessage(gameObjectName, "onAutoLoginSuccess", jsonString);
        }
        @Override
        public void loginFail(int type, int errorCode, String errorMsg) {
            FailCallBackResult failCallBackResult = FailCallBackResult.toJsonString(type, errorCode, errorMsg);
            String jsonString = gson.toJson(failCallBackResult);
            UnityPlayer.UnitySendMessage(gameObjectName, "onAutoLoginFail", jsonString);
        }
    };

    /**
     * The only login callback given to MelteviaSDK.setLoginCallback, through loginListener;
     * silentLogin results arrive here.
     */
    private final GameLoginCallBack gameLoginCallBack = new GameLoginCallBack() {
        @Override
        public void loginSuccess(LoginResult loginResult) {
            String jsonString = loginResult.toJsonString();
            UnityPlayer.UnitySendMessage(gameObjectName, "onLoginSuccess", jsonString);
        }
        @Override
        public void loginFail(int type, int errorCode, String errorMsg) {
            FailCallBackResult failCallBackResult = FailCallBackResult.toJsonString(type, errorCode, errorMsg);
            String jsonString = gson.toJson(failCallBackResult);
            UnityPlayer.UnitySendMessage(gameObjectName, "onLoginFail", jsonString);
        }
    };

    // ============== 切换账号回调 ==============
    private final GameSwitchCallBack gameSwitchCallBack = new GameSwitchCallBack() {
        @Override
        public void doSwitch(boolean loginAfterRestart) {
            // The boolean is sent as text: true becomes "1" and false becomes "0", which Unity
            // must compare as strings.
            String callBackValue = loginAfterRestart ? "1" : "0";
            UnityPlayer.UnitySendMessage(gameObjectName, "doSwitch", callBackValue);
        }
    };

    // ============== 登出回调 ==============
    private final GameLogoutCallBack gameLogoutCallBack = new GameLogoutCallBack() {
        @Override
        public void logoutSuccessCallback() {
            UnityPlayer.UnitySendMessage(gameObjectName, "logoutSuccessCallback", "");
        }
    };

    // ============== 注销账号回调 ==============
    private final GameDeleteAccountCheckCallBack deleteAccountCheckCallBack = new GameDeleteAccountCheckCallBack() {
        @Override
        public void checkDeleteAccountResult(int status, String msg) {
            // Reuses the failure shape for a status report: the status goes into the error-code
            // slot and type is always 0, whatever the outcome.
            FailCallBackResult failCallBackResult = FailCallBackResult.toJsonString(0, status, msg);
            String jsonString = gson.toJson(failCallBackResult);
            UnityPlayer.UnitySendMessage(gameObjectName, "checkDeleteAccountCallback", jsonString);
        }
    };

    private final GameDeleteAccountCallBack gameDeleteAccountCallBack = new GameDeleteAccountCallBack() {
        @Override
        public void deleteAccountResult(int status, String msg) {
            // Same packing as the deletion check: status in the error-code slot, type 0, message
            // as given.
            FailCallBackResult failCallBackResult = FailCallBackResult.toJsonString(0, status, msg);
            String jsonString = gson.toJson(failCallBackResult);
            UnityPlayer.UnitySendMessage(gameObjectName, "deleteAccountCallback", jsonString);
        }
    };

    //---------------------------------------------------------SDK回调结束---------------------------------------------------------

    /**
     * 注册SDK接口回调
     */
    public void initListener(){
        // 注册游戏初始化回调
        MelteviaSDK.setInitCallback(gameInitCallBack);
    }

    /**
     * Each *Listener method hands one of the prebuilt callback fields to the SDK. They are public,
     * so Unity can call them too, and each call passes the same field object again.
     */
    public void loginListener(){
        // 注册游戏登录回调
        MelteviaSDK.setLoginCallback(gameLoginCallBack);
    }

    public void switchListener(){
        // 注册切换账号回调
        MelteviaSDK.setSwitchCallback(gameSwitchCallBack);
    }

    public void logoutListener(){
        // 注册登出回调
        MelteviaSDK.setLogoutCallback(gameLogoutCallBack);
    }

    public void deleteAccountCheckListener(){
        // 注册检查注销账号回调
        MelteviaSDK.setDeleteAccountCheckCallBack(deleteAccountCheckCallBack);
    }

    public void deleteAccountListener(){
        // 注册注销账号回调
        MelteviaSDK.setDeleteAccountCallback(gameDeleteAccountCallBack);
    }

    //---------------------------------------------------------SDK接口开始---------------------------------------------------------

    /**
     * SDK初始化接口，SDK需要完成初始化才可以使用其他功能
     */
    public void initSDK(){
        // Guard shared by every Activity-based entry point: a null, finishing or destroyed Unity
        // activity aborts the call with only a log line, and Unity then gets neither a success nor
        // a failure message.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("initSDK");
            return;
        }
        // Listeners are set before MelteviaSDK.initSDK so that any callback raised during init
        // already has a target. The SDK holds one callback per kind, and these set calls replace
        // whatever was set before.
        initListener();
        loginListener();
        switchListener();
        logoutListener();
        deleteAccountCheckListener();
        deleteAccountListener();
        // The outcome reaches Unity as initSuccess or initFail through gameInitCallBack,
        // registered just above.
        MelteviaSDK.initSDK(currentActivity);
    }

    /**
     * SDK初始化接口，SDK需要完成初始化才可以使用其他功能
     */
    public void initSDK(String baseUrl, String appId, String packageId){
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("initSDK");
            return;
        }
        initListener();
        loginListener();
        switchListener();
        logoutListener();
        deleteAccountCheckListener();
        deleteAccountListener();
        // Same sequence as the no-argument initSDK; only the endpoint and identifiers passed to
        // the SDK differ.
        MelteviaSDK.initSDK(currentActivity,baseUrl,appId,packageId);
    }


    /**
     * SDK用户登录接口
     */
    public void showLogin(int screenOrientation){
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("showLogin");
            return;
        }
        // The orientation is no login type (the SDK sets its screens' orientation itself): the
        // default type goes to the SDK.
        MelteviaSDK.showLogin(currentActivity, gameShowLoginCallBack);
    }

    /**
     * SDK自动登录接口
     */
    public void autoLogin(){
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("autoLogin");
            return;
        }
        // Results go to onAutoLoginSuccess or onAutoLoginFail, names distinct from those used by
        // showLogin and silentLogin.
        MelteviaSDK.autoLogin(currentActivity, gameAutoLoginCallBack);
    }

    /**
     * SDK游戏内用户登录接口
     */
    public void silentLogin(int orientation){
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("silentLogin");
            return;
        }
        // silentLogin passes no callback to the SDK, so the global login callback is registered
        // again first and results come back as onLoginSuccess or onLoginFail.
        loginListener();
        MelteviaSDK.silentLogin(currentActivity, 0);
    }

    /**
     * SDK游戏内切换账号接口
     */
    public void switchAccount(int screenOrientation){
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("switchAccount");
            return;
        }
        // Registered again before the call so the switch result reaches this instance's callback
        // and its current gameObjectName.
        switchListener();
        MelteviaSDK.switchAccount(currentActivity);
    }

    /**
     * SDK登出接口
     */
    public void logout(){
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("logout");
            return;
        }
        // As with switchAccount, the logout callback is registered again immediately before the
        // SDK call.
        logoutListener();
        MelteviaSDK.logout(currentActivity);
    }

    /**
     * SDK检测用户是否可以注销账户接口
     */
    public void deleteAccountEnabled() {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("deleteAccountEnabled");
            return;
        }
        // The answer arrives later as checkDeleteAccountCallback, not as a return value.
        deleteAccountCheckListener();
        MelteviaSDK.deleteAccountEnabled(currentActivity);
    }

    /**
     * SDK注销用户账号接口
     */
    public void deleteAccount() {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("deleteAccount");
            return;
        }
        // The result arrives as deleteAccountCallback, packed like the deletion check.
        deleteAccountListener();
        MelteviaSDK.deleteAccount(currentActivity);
    }

    /**
     * SDK提交用户信息接口
     */
    public void gameEvent(String params, String exInfo){
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("gameEvent");
            return;
        }
        try {
            // Malformed JSON throws JsonSyntaxException, which is logged with the raw string, and
            // neither the SDK nor Unity is called; exInfo is passed through as a string without
            // parsing.
            SubmitExtraDataParams submitExtraDataParams = gson.fromJson(params, SubmitExtraDataParams.class);
            MelteviaSDK.gameEvent(currentActivity, submitExtraDataParams, exInfo);
        } catch (JsonSyntaxException e) {
            LogUtils.e(TAG + " gameEvent params parse failed: " + params);
        }
    }

    /**
     * 埋点接口
     */
    public void trackEvent(int moduleType,String msg,String systemParamsJson,String eventAttrsJson,String userContextJson){

        // Has no activity guard. eventBean stays null unless moduleType selects one of the three
        // bean types.
        EventBean eventBean = null;
        try {
            // moduleType picks the concrete bean: 0 gives ProcessBean, 1 gives PageBean, 2 gives
            // ClickBean; for example 1 with msg {"…"} parses into a PageBean. Any other value
            // leaves eventBean null, and null is what the SDK receives.
            if (moduleType == 0) {
                eventBean = gson.fromJson(msg, ProcessBean.class);
            } else if (moduleType == 1) {
                eventBean = gson.fromJson(msg, PageBean.class);
            } else if (moduleType == 2) {
                eventBean = gson.fromJson(msg, ClickBean.class);
            }
            // Parsed with a String-valued map type and then passed as Map<String, Object>. A
            // syntax error in msg or in userContextJson ends in the catch, and nothing is tracked.
            Map<String, Object> map = gson.fromJson(userContextJson, new TypeToken<Map<String, String>>() {
            }.getType());
            MelteviaSDK.trackEvent(moduleType, eventBean, map);
        } catch (com.google.gson.JsonSyntaxException e) {
            LogUtils.e(TAG + " trackEvent params parse failed: " + e.getMessage());
        }
    }

    public void registerPush(String openId) {
        // The one-argument form fixes launchPushSwitch to false.
        registerPush(false, openId);
    }

    public void registerPush(boolean launchPushSwitch, String openId) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("registerPush");
            return;
        }
        // Only failure is forwarded, as registerPushCallBack with type 0; a successful
        // registration sends nothing to Unity.
        MelteviaSDK.registerPush(currentActivity, launchPushSwitch, openId, new RegisterPushCallBack() {
            @Override
            public void onFail(int code, String msg) {
                FailCallBackResult failCallBackResult = new FailCallBackResult();
                failCallBackResult.setType(0);
                failCallBackResult.setErrorCode(code);
                failCallBackResult.setErrorMsg(msg);
                String jsonString = gson.toJson(failCallBackResult);
                UnityPlayer.UnitySendMessage(gameObjectName, "registerPushCallBack", jsonString);
            }
        });
    }
    public void openPersonalCenter(String jsonData){
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("openPersonalCenter");
            return;
        }
        // jsonData is passed to the SDK as a raw string without parsing; only code and message are
        // set on the result, so its type is whatever FailCallBackResult holds by default.
        MelteviaSDK.openPersonalCenter(currentActivity, jsonData, new OpenPersonalCenterCallback() {
            @Override
            public void openPersonalCenterBack(int code, String msg) {
                FailCallBackResult failCallBackResult = new FailCallBackResult();
                failCallBackResult.setErrorCode(code);
                failCallBackResult.setErrorMsg(msg);
                String jsonString = gson.toJson(failCallBackResult);
                UnityPlayer.UnitySendMessage(gameObjectName, "openPersonalCenterBack", jsonString);
            }
        });
    }

    /**
     * 获取商品信息
     */
    public void queryProductList() {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("queryProductList");
            return;
        }
        // The whole Result wrapper, including its product list, is serialized with gson and sent
        // as queryProductListComplete.
        MelteviaSDK.queryProductList(currentActivity, new GameProductsCallBack() {
            @Override
            public void onComplete(Result<List<ProductBean>> result) {
                String jsonString = gson.toJson(result);
                UnityPlayer.UnitySendMessage(gameObjectName, "queryProductListComplete", jsonString);
            }
        });
    }

    /**
     * SDK支付接口
     */
    public void pay(String payParams){
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("pay");
            return;
        }

        try {
            // A parse failure is logged with the raw payload and no pay callback fires, so Unity
            // gets no paySuccess, payFail or payCancel.
            PayParams stringToObjectPayParams = gson.fromJson(payParams, PayParams.class);
            MelteviaSDK.pay(currentActivity, stringToObjectPayParams, new GamePayCallBack() {
                @Override
                public void paySuccess(String orderId) {
                    // paySuccess and payCancel send the bare order id string, while payFail sends
                    // JSON, so the Unity handlers must read the two forms differently.
                    UnityPlayer.UnitySendMessage(gameObjectName, "paySuccess", orderId);
                }
                @Override
                public void payFail(int type, int errorCode, String errorMsg, String orderId) {
                    FailCallBackResult failCallBackResult = new FailCallBackResult();
                    failCallBackResult.setType(type);
                    failCallBackResult.setErrorMsg(errorMsg);
                    failCallBackResult.setErrorCode(errorCode);
                    // The failure payload carries the order id as well, so Unity can match a
                    // failure to its order.
                    failCallBackResult.setOrderId(orderId);
                    String jsonString = gson.toJson(failCallBackResult);
                    UnityPlayer.UnitySendMessage(gameObjectName, "payFail", jsonString);
                }
                @Override
                public void payCancel(String orderId) {
                    UnityPlayer.UnitySendMessage(gameObjectName, "payCancel", orderId);
                }
            });
        } catch (com.google.gson.JsonSyntaxException e) {
            LogUtils.e(TAG + " pay params parse failed: " + payParams);
        }
    }

    /**
     * 调用客服回调
     */
    public void openCustomerService(String jsonBean){
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("openCustomerService");
            return;
        }

        try {
            CustomerServiceParam customerServiceParam = gson.fromJson(jsonBean, CustomerServiceParam.class);
            // Gson returns null for a null or empty string instead of throwing, so that case needs
            // this separate check before the SDK call.
            if (customerServiceParam == null) {
                LogUtils.e("openCustomerService params parse failed: " + jsonBean);
                return;
            }
            
            MelteviaSDK.openCustomerService(currentActivity, customerServiceParam, new OpenCustomerServiceCallback() {
                @Override
                public void openCustomerServiceBack(int type, int status, String msg) {
                    FailCallBackResult failCallBackResult = new FailCallBackResult();
                    failCallBackResult.setType(type);
                    failCallBackResult.setErrorCode(status);
                    failCallBackResult.setErrorMsg(msg);
                    String jsonString = gson.toJson(failCallBackResult);
                    UnityPlayer.UnitySendMessage(gameObjectName, "openCustomerServiceBack", jsonString);
                }
            });
        } catch (com.google.gson.JsonSyntaxException e) {
            LogUtils.e("openCustomerService params parse failed: " + jsonBean);
        }
    }

    /**
     * 打开评价系统
     */
    public void openEvaluationSystem(String jsonData) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("openEvaluationSystem");
            return;
        }
        // Like openPersonalCenter, the JSON string goes to the SDK unparsed, and the reply sets
        // only code and message.
        MelteviaSDK.openEvaluationSystem(currentActivity, jsonData, new OpenEvaluationSystemCallback() {
            @Override
            public void openEvaluationSystemBack(int status, String msg) {
                FailCallBackResult failCallBackResult = new FailCallBackResult();
                failCallBackResult.setErrorCode(status);
                failCallBackResult.setErrorMsg(msg);
                String jsonString = gson.toJson(failCallBackResult);
                UnityPlayer.UnitySendMessage(gameObjectName, "openEvaluationSystemBack", jsonString);
            }
        });
    }

    /**
     * 打开成就系统
     */
    public void openAchievementSystem(String jsonData) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("openAchievementSystem");
            return;
        }

        try {
            AchievementParams achievementParams = gson.fromJson(jsonData, AchievementParams.class);
            // Same null check as openCustomerService: an empty payload parses to null without an
            // exception.
            if (achievementParams == null) {
                LogUtils.e("openAchievementSystem params parse failed: " + jsonData);
                return;
            }
            
            MelteviaSDK.openAchievementSystem(currentActivity, achievementParams, new OpenAchievementSystemCallback() {
                @Override
                public void openAchievementSystemBack(int type, int status, String msg) {
                    FailCallBackResult failCallBackResult = new FailCallBackResult();
                    failCallBackResult.setType(type);
                    failCallBackResult.setErrorCode(status);
                    failCallBackResult.setErrorMsg(msg);
                    String jsonString = gson.toJson(failCallBackResult);
                    UnityPlayer.UnitySendMessage(gameObjectName, "openAchievementSystemBack", jsonString);
                }
            });
        } catch (com.google.gson.JsonSyntaxException e) {
            LogUtils.e("openAchievementSystem params parse failed: " + jsonData);
        }
    }

    /*
    绑定账号
    */
    public void bindAccount(int bindType) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("bindAccount");
            return;
        }
        MelteviaSDK.bindAccount(currentActivity, bindType, new GameBindCallBack() {
            @Override
            public void bindSuccess(BindInfoResult info) {
                // The success payload is serialized with JsonUtils, not the shared gson, so its
                // JSON field naming follows that utility.
                String jsonString = JsonUtils.toJson(info);
                UnityPlayer.UnitySendMessage(gameObjectName, "bindSuccess", jsonString);
            }

            @Override
            public void bindFail(int type, int errorCode, String errorMsg) {
                FailCallBackResult failCallBackResult = new FailCallBackResult();
                failCallBackResult.setType(type);
                failCallBackResult.setErrorCode(errorCode);
                failCallBackResult.setErrorMsg(errorMsg);
                String jsonString = gson.toJson(failCallBackResult);
                UnityPlayer.UnitySendMessage(gameObjectName, "bindFail", jsonString);
            }
        });
    }

    /*
    解绑账号
     */
    public void unBindAccount(int unBindType) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("unBindAccount");
            return;
        }
        MelteviaSDK.unBindAccount(currentActivity, unBindType, new UnBindAccCallback() {
            @Override
            public void unBindSuccess(BindAccResult bindAccResult) {
                // Unbind success uses BindAccResult's own toJsonString rather than either
                // serializer.
                String jsonString = bindAccResult.toJsonString();
                UnityPlayer.UnitySendMessage(gameObjectName, "unBindSuccess", jsonString);
            }

            @Override
            public void unBindFail(int type, int errorCode, String errorMsg) {
                FailCallBackResult failCallBackResult = new FailCallBackResult();
                failCallBackResult.setType(type);
                failCallBackResult.setErrorCode(errorCode);
                failCallBackResult.setErrorMsg(errorMsg);
                String jsonString = gson.toJson(failCallBackResult);
                UnityPlayer.UnitySendMessage(gameObjectName, "unBindFail", jsonString);
            }
        });
    }
    /**
     * 第三方分享平台接口
     */
    @Deprecated
    public void socialPlugin(String mapStringParams) {
        // Kept only as an alias; it forwards the same string to share.
        share(mapStringParams);
    }

    public void share(String mapStringParams){
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("share");
            return;
        }

        try {
            ShareParams shareParams = gson.fromJson(mapStringParams, ShareParams.class);
            // An empty or null string yields a null ShareParams without an exception, so it is
            // caught here.
            if (shareParams == null) {
                LogUtils.e("share params parse failed: " + mapStringParams);
                return;
            }

            MelteViaSDKSocial.share(currentActivity, shareParams, new GameShareCallBack() {
                @Override
                public void onShareStart(String platform) {
                    // Start, success and cancel send the platform name as plain text; only
                    // failures send JSON.
                    UnityPlayer.UnitySendMessage(gameObjectName, "onShareStart", platform);
                }
                @Override
                public void onShareSuccess(String platform) {
                    UnityPlayer.UnitySendMessage(gameObjectName, "onShareSuccess", platform);
                }
                @Override
                public void onShareFail(int errorCode, String errorMsg) {
                    FailCallBackResult failCallBackResult = new FailCallBackResult();
                    failCallBackResult.setErrorMsg(errorMsg);
                    failCallBackResult.setErrorCode(errorCode);
                    String jsonString = gson.toJson(failCallBackResult);
                    UnityPlayer.UnitySendMessage(gameObjectName, "onShareFail", jsonString);
                }

                @Override
                public void onShareCancel(String platform) {
                    UnityPlayer.UnitySendMessage(gameObjectName, "onShareCancel", platform);
                }
            });
        } catch (com.google.gson.JsonSyntaxException e) {
            LogUtils.e("share params parse failed: " + mapStringParams);
        }
    }





    /**
     * 设置悬浮窗显示接口
     */
    public void doSetFloatVisible(String visible){
        // Only the exact strings "1" and "0" have an effect; any other value, including "true",
        // leaves the floating window unchanged without a log.
        if (visible.equals("1")) {
            MelteviaSDK.setFloatVisible(true);
        } else if (visible.equals("0")){
            MelteviaSDK.setFloatVisible(false);
        }
    }

    /**
     * 获取用户隐私协议状态接口
     */
    public boolean isAgreedPrivacy(){
        // Returned directly to the caller rather than sent through UnitySendMessage.
        return MelteviaSDK.isAgreedPrivacy();
    }
    
    /**
     * 获取initConfig信息接口
     */
    public void getConfigData(){
        // Read synchronously and sent straight back as configDataCallBack; no activity is needed.
        String dataJson = MelteviaSDK.getConfigData().toJsonString();
        UnityPlayer.UnitySendMessage(gameObjectName, "configDataCallBack", dataJson);
    }

    /**
     * 获取服务器自定义配置信息接口
     */
    public void getData(String key){
        String configData = SDKConfigManager.getInstance().getValue(key);
        // A missing value is sent as an empty string, so Unity always gets a dataCallBack but
        // cannot tell a missing key from an empty value.
        if (configData == null) {
            LogUtils.e(TAG + " getData configData is null");
            UnityPlayer.UnitySendMessage(gameObjectName, "dataCallBack", "");
            return;
        }
        
        UnityPlayer.UnitySendMessage(gameObjectName, "dataCallBack", configData);
    }

    /**
     * 获取服务器自定义配置信息接口，该方法返回值为json格式
     */
    public void getDataBackJson(String key) {
        try {
            // Wraps the value under its own key: key "a" with value "b" sends {"a":"b"}, and a
            // missing value sends {"a":""}.
            JSONObject callBackJson = new JSONObject();
            String configData = SDKConfigManager.getInstance().getValue(key);
            if (configData == null) {
                LogUtils.e(TAG + " getDataBackJson configData is null");
                callBackJson.put(key, "");
            } else {
                callBackJson.put(key, configData);
            }
            
            // If building the JSON throws JSONException, the catch below sends nothing, so Unity
            // gets no jsonDataCallBack for that call.
            UnityPlayer.UnitySendMessage(gameObjectName, "jsonDataCallBack", callBackJson.toString());
        } catch (JSONException e) {
            e.fillInStackTrace();
        }
    }

    /**
     * sdk用于刷新数据使用
     */
    public void updateAccSuccess() {
        MelteviaSDK.updateAccSuccess();
    }

    /*
    安卓返回键
    */
    public void backPressed() {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("backPressed");
            return;
        }
        // The SDK's int answer is sent as its decimal text, for example 1 becomes "1".
        MelteviaSDK.backPressed(currentActivity, new GameBackPressedCallBack() {
            @Override
            public void backPressedCallback(int isSdkBackPress) {
                UnityPlayer.UnitySendMessage(gameObjectName, "backPressedCallback", String.valueOf(isSdkBackPress));
            }
        });
    }


    public void initAdsSDK() {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("initAdsSDK");
            return;
        }
        MelteviaSDK.initAdsSDK(currentActivity);
    }

    public void loadRewardAd(String rewardAdConfig) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("loadRewardAd");
            return;
        }

        try {
            // Reward and banner ads both parse into AdConfig; a parse failure is logged and no ad
            // callback fires.
            AdConfig adConfig = gson.fromJson(rewardAdConfig, AdConfig.class);
            MelteviaSDK.loadRewardAd(currentActivity, adConfig, new VideoAdsCallBack() {
                @Override
                public void onRewardVideoLoaded() {
                    // Events without data send an empty string; only onVideoAdDontReward carries a
                    // message.
                    UnityPlayer.UnitySendMessage(gameObjectName, "onRewardVideoLoaded", "");
                }
                @Override
                public void VideoAdClicked() {
                    UnityPlayer.UnitySendMessage(gameObjectName, "VideoAdClicked", "");
                }
                @Override
                public void onVideoAdClosed() {
                    UnityPlayer.UnitySendMessage(gameObjectName, "onVideoAdClosed", "");
                }
                @Override
                public void onVideoAdDisplayed() {
                    UnityPlayer.UnitySendMessage(gameObjectName, "onVideoAdDisplayed", "");
                }
                @Override
                public void onVideoAdReward() {
                    UnityPlayer.UnitySendMessage(gameObjectName, "onVideoAdReward", "");
                }
                @Override
                public void onVideoAdDontReward(String message) {
                    UnityPlayer.UnitySendMessage(gameObjectName, "onVideoAdDontReward", message);
                }
            });
        } catch (com.google.gson.JsonSyntaxException e) {
            LogUtils.e("loadRewardAd params parse failed: " + rewardAdConfig);
        }
    }

    public void showRewardAd() {
        // Takes no activity and no callback; the only reward-ad callbacks in this class are those
        // that loadRewardAd passes.
        MelteviaSDK.showRewardAd();
    }

    public void loadBannerAd(String bannerAdConfig) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("loadBannerAd");
            return;
        }

        try {
            AdConfig adConfig = gson.fromJson(bannerAdConfig, AdConfig.class);
            MelteviaSDK.loadBannerAd(currentActivity, adConfig, new BannerAdCallback() {
                @Override
                public void onAdLoadFail(String message) {
                    // Only the load failure carries text; loaded and shown send an empty string.
                    UnityPlayer.UnitySendMessage(gameObjectName, "onAdLoadFail", message);
                }
                
                @Override
                public void onAdLoaded() {
                    UnityPlayer.UnitySendMessage(gameObjectName, "onAdLoaded", "");
                }
                
                @Override
                public void onAdShow() {
                    UnityPlayer.UnitySendMessage(gameObjectName, "onAdShow", "");
                }
            });
        } catch (com.google.gson.JsonSyntaxException e) {
            LogUtils.e("loadBannerAd params parse failed: " + bannerAdConfig);
        }
    }

    public void showBannerAd() {
        // Like showRewardAd, these banner controls need no activity and report nothing back
        // themselves.
        MelteviaSDK.showBannerAd();
    }

    public void hideBannerAd() {
        MelteviaSDK.hideBannerAd();
    }

    public void startScreenShotListen() {
        // Each captured screenshot path is sent unchanged as getScreenShotPathCallBack.
        MelteviaSDK.startScreenShotListen(new ScreenShotCallBack() {
            @Override
            public void getScreenShotPath(String savePath) {
                UnityPlayer.UnitySendMessage(gameObjectName, "getScreenShotPathCallBack", savePath);
            }
        });
    }

    public void stopScreenShotListen() {
        MelteviaSDK.stopScreenShotListen();
    }

    public void saveGamePhotoToAlbum(String photoPath) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("saveGamePhotoToAlbum");
            return;
        }
        MelteviaSDK.saveGamePhotoToAlbum(currentActivity, photoPath, new SavePhotoCallBack() {
            @Override
            public void savePhotoResult(boolean status, String savePhotoPath) {
                // Builds {"result":true,"photoPath":"…"}; on Android, JSONObject.put with a null
                // value removes the key, so a null path yields only "result".
                try {
                    JSONObject callBackJson = new JSONObject();
                    callBackJson.put("result",status);
                    callBackJson.put("photoPath",savePhotoPath);
                    UnityPlayer.UnitySendMessage(gameObjectName, "savePhotoCallback", callBackJson.toString());
                } catch (JSONException e) {
                    e.fillInStackTrace();
                }
            }
        });
    }

    /**
     * 语音系列接口
     */
    public void initVoice() {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("initVoice");
            return;
        }
        // One VoiceCallback covers all voice events, including those started by the voice
        // pass-through methods further down.
        MelteviaSDK.initVoice(currentActivity, new VoiceCallback() {
            @Override
            public void loginCallback(String msg, Integer errorcode) {
                try {
                    JSONObject jsonObj = new JSONObject();
                    // msg is sent under "userId" next to "errorCode"; the key names differ from
                    // the SDK parameter names.
                    jsonObj.put("errorCode", errorcode);
                    jsonObj.put("userId", msg);
                    UnityPlayer.UnitySendMessage(gameObjectName, "voiceLoginCallback", jsonObj.toString());
                } catch (JSONException e) {
                    e.fillInStackTrace();
                }
            }

            @Override
            public void logoutCallback() {
                try {
                    JSONObject jsonObj = new JSONObject();
                    // A logout report always carries errorCode 0.
                    jsonObj.put("errorCode", 0);
                    UnityPlayer.UnitySendMessage(gameObjectName, "voiceLogoutCallback", jsonObj.toString());
                } catch (JSONException e) {
                    e.fillInStackTrace();
                }

            }

            @Override
            public void receiveVoiceMsg(VoiceMessage voiceMessage) {
                // The received VoiceMessage is serialized whole with gson.
                UnityPlayer.UnitySendMessage(gameObjectName, "receiveVoiceMsg",gson.toJson(voiceMessage));
            }

            @Override
            public void onSendAudioMessageCallBack(Long reqId, Integer errorCode, String mExtraText, String savePath, Integer duration, Integer msgId, Boolean isBanInChat, Integer banType, Long endTime) {
                try {
                    // Keys are renamed for Unity: duration becomes "audioTime", msgId becomes
                    // "sendTime", isBanInChat becomes "isForbidRoom", banType becomes "reasonType"
                    // and endTime becomes "forbidEndTime"; note the lowercase "errorcode" here.
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("requestID", reqId);
                    jsonObj.put("errorcode", errorCode);
                    jsonObj.put("mExtraText", mExtraText);
                    jsonObj.put("savePath", savePath);
                    jsonObj.put("audioTime", duration);
                    jsonObj.put("sendTime", msgId);
                    jsonObj.put("isForbidRoom", isBanInChat);
                    jsonObj.put("reasonType", banType);
                    jsonObj.put("forbidEndTime", endTime);
                    UnityPlayer.UnitySendMessage(gameObjectName, "onSendAudioMessageCallBack", jsonObj.toString());
                } catch (JSONException e) {
                    e.fillInStackTrace();
                }
            }

            @Override
            public void onDownloadCallBack(Integer errorCode, VoiceMessage voiceMessage, String filePath) {
                // On code 0 the download path is stored on the VoiceMessage before it is
                // serialized. Any other code is collapsed to {"errorCode":1}, so an SDK code of 3
                // also reaches Unity as 1.
                if (errorCode == 0) {
                    voiceMessage.setSavePath(filePath);
                    UnityPlayer.UnitySendMessage(gameObjectName, "onDownloadCallBack", gson.toJson(voiceMessage));
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("errorCode", 1);
                        UnityPlayer.UnitySendMessage(gameObjectName, "onDownloadCallBack", jsonObj.toString());
                    } catch (JSONException e) {
                        e.fillInStackTrace();
                    }
                }
            }

            @Override
            public void OnStopAudioSpeechStatusCallBack(Integer errorcode, Long msgId, String mp3Url, Integer duration, Integer filesize, String filePath, String msgText) {
                try {
                    JSONObject jsonObj = new JSONObject();
                    // Renamed keys: mp3Url becomes "fileUrl", filesize becomes "fileSize",
                    // filePath becomes "path" and msgText becomes "text"; the error key is
                    // lowercase "errorcode".
                    jsonObj.put("errorcode", errorcode);
                    jsonObj.put("msgId", msgId);
                    jsonObj.put("fileUrl", mp3Url);
                    jsonObj.put("duration", duration);
                    jsonObj.put("fileSize", filesize);
                    jsonObj.put("path", filePath);
                    jsonObj.put("text", msgText);
                    UnityPlayer.UnitySendMessage(gameObjectName, "OnStopAudioSpeechStatusCallBack", jsonObj.toString());
                } catch (JSONException e) {
                    e.fillInStackTrace();
                }
            }

            @Override
            public void onDownloadByUrlCallBack(Integer errorCode, String mp3Url, String savePath) {
                try {
                    JSONObject jsonObj = new JSONObject();
                    // Same lowercase "errorcode" key as the other speech and audio messages, with
                    // the URL under "fileUrl".
                    jsonObj.put("errorcode", errorCode);
                    jsonObj.put("fileUrl", mp3Url);
                    jsonObj.put("savePath", savePath);
                    UnityPlayer.UnitySendMessage(gameObjectName, "onDownloadByUrlCallBack", jsonObj.toString());
                } catch (JSONException e) {
                    e.fillInStackTrace();
                }
            }
        });
    }



    public void downloadVoice(long msgId,String savePath) {
        // Takes no callback of its own; the only download callbacks in this class are those that
        // initVoice registers.
        MelteviaSDK.downloadVoice(msgId,savePath);
    }

    @Deprecated
    public void startRecordAudio(String chatRoomId, int type) {
        MelteviaSDK.startRecordAudio(chatRoomId,type);
    }

    @Deprecated
    public void stopAndSendAudio(String extraText) {
        MelteviaSDK.stopAndSendAudio(extraText);
    }

    public void cancelRecordAudio() {
        MelteviaSDK.cancelRecordAudio();
    }

    /**
     * The voice methods from here on pass their arguments straight to the SDK, with no activity
     * check and no callback of their own.
     */
    public void startPlayAudio(String playAudioPath) {
        MelteviaSDK.startPlayAudio(playAudioPath);
    }

    public void stopPlayAudio() {
        MelteviaSDK.stopPlayAudio();
    }

    public void voiceLogin(String userId, String psw, String token) {
        // Credentials are forwarded exactly as received; the login outcome is reported as
        // voiceLoginCallback when the SDK invokes the callback given to initVoice.
        MelteviaSDK.voiceLogin(userId,psw,token);
    }

    public void voiceLogout() {
        MelteviaSDK.voiceLogout();
    }

    public void joinChatRoom(String roomId) {
        MelteviaSDK.joinChatRoom(roomId);
    }

    public void leaveChatRoom(String roomId) {
        MelteviaSDK.leaveChatRoom(roomId);
    }

    public void startAudioSpeech(boolean translateText) {
        MelteviaSDK.startAudioSpeech(translateText);
    }

    public void stopAudioSpeech() {
        MelteviaSDK.stopAudioSpeech();
    }


    public void downloadFileByUrl(String mp3Url, String savePath) {
        MelteviaSDK.downloadFileByUrl(mp3Url, savePath);
    }

    //动态权限
    public void requestPermission(int code, String[] permissions) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("requestPermission");
            return;
        }
        // The request code and permission names are passed through as given, and the SDK's result
        // string is forwarded unchanged as AskPermissionCallBack.
        MelteViaSDKPermission.requestPermission(currentActivity, code, permissions, new AskPermissionCallBack() {
            @Override
            public void result(String result) {
                UnityPlayer.UnitySendMessage(gameObjectName, "AskPermissionCallBack", result);
            }
        });
    }

    public void checkPermission(int code, String[] permissions) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("checkPermission");
            return;
        }
        // Same pass-through as requestPermission, reported as CheckPermissionCallBack.
        MelteViaSDKPermission.checkPermission(currentActivity, code, permissions, new CheckPermissionCallBack() {
            @Override
            public void result(String result) {
                UnityPlayer.UnitySendMessage(gameObjectName, "CheckPermissionCallBack", result);
            }
        });
    }

    public void openPermissionsSetting(int hintId, String[] permissions) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("openPermissionsSetting");
            return;
        }
        // Opens the settings page with no callback, so Unity must check the permissions again to
        // learn the outcome.
        MelteViaSDKPermission.openPermissionsSetting(currentActivity, hintId, permissions);
    }

    /**
     * 显示用户点赞与分享活动页
     */
    public void showShareAndLikeActivities(String roleParams) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("showShareAndLikeActivities");
            return;
        }

        // Catches every Exception, not just parse errors, so a failure inside the SDK call is also
        // only logged; an empty string gives null RoleParams, which is passed on.
        try {
            // 解析上报的角色信息数据
            RoleParams params = gson.fromJson(roleParams, RoleParams.class);
            MelteViaSDKActivities.showShareAndLikeActivities(currentActivity, params);
        } catch (Exception e) {
            LogUtils.e("showShareAndLikeActivities", e.toString());
        }
    }

    /**
     * 显示用户输入邀请码活动页
     */
    public void showInvitationCodeActivities(String roleParams) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logInvalidActivity("showInvitationCodeActivities");
            return;
        }

        try {
            // 解析上报的角色信息数据
            RoleParams params = gson.fromJson(roleParams, RoleParams.class);
            // Same parse-and-forward pattern as showShareAndLikeActivities, with the same
            // catch-all logging.
            MelteViaSDKActivities.showInvitationCodeActivities(currentActivity, params);
        } catch (Exception e) {
            LogUtils.e("showInvitationCodeActivities", e.toString());
        }
    }

    //---------------------------------------------------------SDK接口结束---------------------------------------------------------
}
