/*
 * Drives Douyin authorization login: it configures the OpenSDK until one initialization succeeds,
 * starts an authorize request, and turns the result delivered by DouYinEntryActivity into an
 * OnAuthResultListener call. ttLogin saves the listener and initializes the SDK if needed. After a
 * one-second main-thread delay, startDouyinAuth checks installation, sends the request and arms a
 * five-second timer. onResp or onErrorIntent then cancels the timer, clears isAuthorizing and
 * hands the listener its result, nulling the field first. The timer itself only clears
 * isAuthorizing; it never notifies the listener.
 */
package com.renlara.plugin.login.douyin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.bytedance.sdk.open.aweme.adapter.image.picasso.PicassoOpenImageServiceImpl;
import com.bytedance.sdk.open.aweme.adapter.okhttp.OpenNetworkOkHttpServiceImpl;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.core.OpenHostInfoService;
import com.bytedance.sdk.open.aweme.core.OpenLogService;
import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.renlara.sdk.common.util.AppUtils;
import com.renlara.sdk.common.util.DeviceUtils;
import com.renlara.sdk.common.util.LogUtils;

/**
 * 抖音登录管理类
 * 
 * 负责管理抖音SDK的初始化、授权登录流程，以及处理授权结果回调。
 * 采用单例模式，确保全局只有一个实例。
 * 
 * 使用流程：
 * 1. 调用init()进行SDK初始化
 * 2. 调用ttLogin()发起登录授权
 * 3. 通过OnAuthResultListener接收登录结果
 * 
 * 注意事项：
 * - 授权超时时间为5秒，超时后重置授权状态
 */
public class DouYinManager {

    /**
     * 登录状态标识，用于防止CSRF攻击
     */
    private static final String STATE = "douyin_sdk_login";
    
    /**
     * 抖音未安装错误码（自定义）
     */
    public static final int LOGIN_ERROR_TT_UN_INSTALL = 111111;
    
    /**
     * 抖音授权错误码（自定义）
     */
    public static final int LOGIN_ERROR_TT_ERROR = 111112;
    
    /**
     * SDK初始化标志，确保只初始化一次
     */
    private static volatile boolean isInitialized = false;
    
    /**
     * 授权超时时间（毫秒）
     */
    private static final long AUTH_TIMEOUT_MS = 5000;
    
    /**
     * SDK初始化后等待延迟时间（毫秒）
     * 确保SDK完全就绪后再发起授权
     */
    private static final long SDK_READY_DELAY_MS = 1000;
    
    /**
     * 单例模式实现（线程安全）
     */
    private static final class InstanceHolder {
        /**
         * Construction is deferred until the first getInstance call, and class initialization
         * creates exactly one instance.
         */
        static final DouYinManager instance = new DouYinManager();
    }

    /**
     * 获取单例实例
     */
    public static DouYinManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 抖音OpenSDK API实例
     */
    private DouYinOpenApi douYinOpenApi;
    
    /**
     * 授权结果监听器
     */
    private OnAuthResultListener authResultListener;
    
    /**
     * 授权状态标志，防止重复授权
     */
    private volatile boolean isAuthorizing = false;
    
    /**
     * 用于处理授权超时的Handler
     */
    private final android.os.Handler timeoutHandler = new android.os.Handler(Looper.getMainLooper());
    
    /**
     * 重置授权状态的Runnable
     */
    private final Runnable resetStateRunnable = this::resetAuthState;

    private DouYinManager() {
    }

    /**
     * 初始化抖音SDK
     * 
     * @param application Application实例
     * @param clientKey 抖音开放平台申请的ClientKey
     * @param isDebug 是否开启调试模式
     */
    public static void init(Application application, String clientKey, boolean isDebug) {
        // A failed initDouyinSDK leaves the flag false, so a later init or ttLogin call tries
        // again.
        if (isInitialized) {
            return;
        }
        initDouyinSDK(application, clientKey, isDebug);
    }

    /**
     * 执行抖音登录授权
     * 
     * @param activity 当前Activity
     * @param clientKey 抖音开放平台申请的ClientKey
     * @param isDebug 是否开启调试模式
     * @param onAuthResultListener 授权结果监听器
     */
    public void ttLogin(Activity activity, String clientKey, boolean isDebug, OnAuthResultListener onAuthResultListener) {
        // The listener is stored before any check, so the not-installed failure in startDouyinAuth
        // can reach it.
        this.authResultListener = onAuthResultListener;
        
        // 确保SDK已初始化
        if (!isInitialized) {
            // The application context is passed here, so the SDK config is built on it rather than
            // on the activity passed in.
            initDouyinSDK(activity.getApplicationContext(), clientKey, isDebug);
        }
        
        // 确保SDK已完全就绪，添加延迟（使用常量定义）
        new Handler(Looper.getMainLooper()).postDelayed(() -> startDouyinAuth(activity), SDK_READY_DELAY_MS);
    }

    /**
     * 处理抖音授权回调结果
     * 
     * @param baseResp 抖音返回的结果
     */
    public void onResp(BaseResp baseResp) {
        // A null response is handled like a bad intent: the timer is cancelled, the flag is
        // cleared and the listener fails with -1.
        if (baseResp == null) {
            onErrorIntent();
            return;
        }
        
        // 只处理授权类型的回调
        if (baseResp.getType() != 2) {
            // Only type 2 responses are handled, and only they are cast to Authorization.Response
            // below. Other types leave the timer, the flag and the listener untouched.
            return;
        }
        
        // 取消授权超时计时器
        cancelAuthTimeout();
        
        final Authorization.Response authResp = (Authorization.Response) baseResp;
        LogUtils.d("==== douyinLogin onResp ===" + authResp.errorCode);
        // The flag is cleared before any callback, so a listener may start a new login from inside
        // its callback without hitting the repeat guard.
        isAuthorizing = false;
        
        if (baseResp.errorCode == 0) {
            // 授权成功，保存临时变量并清空监听器（防止重复通知）
            final String authCode = authResp.authCode;
            final String state = authResp.state;
            final String grantedPermissions = authResp.grantedPermissions;
            LogUtils.d("授权权限: " + grantedPermissions);
            
            // Copying to a local and nulling the field before the call means that a listener set
            // by a new ttLogin inside the callback is not wiped afterwards.
            final OnAuthResultListener listener = authResultListener;
            authResultListener = null;
            if (listener != null) {
                listener.onAuthSuccess(authCode, state, grantedPermissions);
            }
        } else if (baseResp.errorCode == -2) {
            // 用户取消授权
            LogUtils.d("用户取消授权");
            final OnAuthResultListener listener = authResultListener;
            authResultListener = null;
            if (listener != null) {
                listener.onAuthCancel();
            }
        } else {
            // 授权失败
            LogUtils.d("授权失败，errorCode:" + baseResp.errorCode + ", errorMsg: " + baseResp.errorMsg);
            final OnAuthResultListener listener = authResultListener;
            authResultListener = null;
            if (listener != null) {
                // A null errorMsg is passed on as "", so the listener never receives null from
                // this branch.
                listener.onAuthFail(baseResp.errorCode, baseResp.errorMsg != null ? baseResp.errorMsg : "");
            }
        }
    }

    /**
     * 处理Intent错误情况
     * 通常在传递的Intent数据有问题时调用
     */
    public void onErrorIntent() {
        // This is the same cleanup as in onResp, for intents the SDK could not handle. The failure
        // uses code -1 rather than this class's own error codes.
        cancelAuthTimeout();
        isAuthorizing = false;
        
        final OnAuthResultListener listener = authResultListener;
        authResultListener = null;
        if (listener != null) {
            listener.onAuthFail(-1, "Intent数据错误");
        }
    }

    /**
     * 发起抖音授权（内部方法）
     * 
     * @param activity 当前Activity
     */
    private void startDouyinAuth(Activity activity) {
        // 检查抖音是否已安装
        if (!isDouyinInstalled(activity)) {
            // This failure leaves authResultListener set and isAuthorizing unchanged.
            if (authResultListener != null) {
                authResultListener.onAuthFail(LOGIN_ERROR_TT_UN_INSTALL, "用户未安装抖音!");
            }
            return;
        }
        
        try {
            // 防止重复授权
            if (isAuthorizing) {
                // A login that is still waiting for its response ends here with no callback.
                // ttLogin has already replaced the listener, so the new listener receives that
                // pending result.
                return;
            }
            
            cancelAuthTimeout();
            
            // 创建抖音OpenSDK API实例
            douYinOpenApi = DouYinOpenApiFactory.create(activity);
            
            // 构建授权请求
            Authorization.Request authRequest = new Authorization.Request();
            authRequest.scope = "user_info"; // 授权权限
            authRequest.state = STATE; // 防CSRF攻击
            
            // 设置回调入口Activity
            authRequest.callerLocalEntry = "com.renlara.plugin.login.douyin.DouYinEntryActivity";
            
            // 发起授权
            douYinOpenApi.authorize(authRequest);
            
            // 标记为授权中并启动超时计时器
            isAuthorizing = true;
            // The flag is set only after authorize returns without throwing. Unless onResp or
            // onErrorIntent cancels the timer first, it clears the flag 5000 ms later so a new
            // login can start.
            startAuthTimeout();
        } catch (Exception e) {
            LogUtils.e("发起授权异常", e.toString());
            // notifyAuthFail reports 111112 and clears the listener. resetAuthState then clears
            // the flag in case the exception came after it was set.
            notifyAuthFail("发起授权异常: " + e.getMessage());
            resetAuthState();
        }
    }

    /**
     * 检查抖音应用是否已安装
     * 
     * @param activity 当前Activity
     * @return true 表示已安装，false 表示未安装
     */
    private boolean isDouyinInstalled(Activity activity) {
        // 优先使用SDK提供的方法检查安装状态
        if (douYinOpenApi != null && douYinOpenApi.isAppInstalled()) {
            // douYinOpenApi is assigned only in startDouyinAuth after this check, so on the first
            // login it is null and the package-name fallback decides.
            return true;
        }
        
        // 备用方案：直接检查包名
        return isPackageInstalled(activity, "com.ss.android.ugc.aweme")
                || isPackageInstalled(activity, "com.ss.android.ugc.aweme.lite");
    }

    /**
     * 检查应用是否安装
     * 
     * @param context 上下文
     * @param packageName 包名
     * @return true 表示已安装，false 表示未安装
     */
    private boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which turns into
            // false; other exceptions are not caught here.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 启动授权超时计时器
     */
    private void startAuthTimeout() {
        cancelAuthTimeout();
        // Cancelling first keeps at most one pending reset. removeCallbacks in cancelAuthTimeout
        // matches the same Runnable instance.
        timeoutHandler.postDelayed(resetStateRunnable, AUTH_TIMEOUT_MS);
    }

    /**
     * 取消授权超时计时器
     */
    private void cancelAuthTimeout() {
        // Removing when no reset is pending has no effect.
        timeoutHandler.removeCallbacks(resetStateRunnable);
    }

    /**
     * 重置授权状态
     */
    private void resetAuthState() {
        isAuthorizing = false;
    }

    /**
     * 通知授权失败并清理监听器
     */
    private void notifyAuthFail(String errorMsg) {
        if (authResultListener != null) {
            // The listener is copied and the field nulled before the call, as in onResp.
            final OnAuthResultListener listener = authResultListener;
            authResultListener = null;
            listener.onAuthFail(LOGIN_ERROR_TT_ERROR, errorMsg);
        }
    }

    /**
     * 初始化抖音SDK（私有方法）
     * 
     * @param context 上下文
     * @param clientKey 抖音开放平台申请的ClientKey
     * @param isDebug 是否开启调试模式
     */
    private static void initDouyinSDK(Context context, String clientKey, boolean isDebug) {
        // This static step is shared by init and ttLogin. The flag is set only after initConfig
        // returns; any exception is logged and leaves the flag false.
        try {
            // 构建抖音SDK配置
            DouYinOpenSDKConfig config = new DouYinOpenSDKConfig.Builder()
                    .context(context) // 上下文
                    .debug(isDebug) // 调试模式
                    .clientKey(clientKey) // 抖音开放平台ClientKey
                    .logService(new OpenLogService() {
                        @Override
                        public void d(String tag, String message) {
                            // The SDK's tag argument is dropped; only the message reaches
                            // LogUtils.
                            LogUtils.d(message);
                        }

                        @Override
                        public void i(String tag, String message) {
                            LogUtils.i(message);
                        }

                        @Override
                        public void w(String tag, String message) {
                            LogUtils.w(message);
                        }

                        @Override
                        public void e(String tag, String message) {
                            LogUtils.e(message);
                        }
                    })
                    .networkService(new OpenNetworkOkHttpServiceImpl()) // 网络服务
                    .imageService(new PicassoOpenImageServiceImpl()) // 图片服务
                    .hostInfoService(new OpenHostInfoService() {
                        @Override
                        public String getDeviceId() {
                            // The device id, app name and version values come from utility
                            // classes. The other host values are fixed: channel "road7", an app id
                            // equal to the client key, update version code "1", an empty install
                            // id and no extra info.
                            return DeviceUtils.getDeviceNo();
                        }

                        @Override
                        public String getChannel() {
                            return "road7";
                        }

                        @Override
                        public String getAppId() {
                            return clientKey;
                        }

                        @Override
                        public String getAppName() {
                            return AppUtils.getAppName();
                        }

                        @Override
                        public String getUpdateVersionCode() {
                            return "1";
                        }

                        @Override
                        public String getVersionCode() {
                            return String.valueOf(AppUtils.getVersionCode());
                        }

                        @Override
                        public String getVersionName() {
                            return AppUtils.getVersionName();
                        }

                        @Override
                        public String getInstallId() {
                            return "";
                        }

                        @Override
                        public SparseArray<String> extraInfo() {
                            return null;
                        }
                    })
                    .build();

            // 初始化抖音SDK
            DouYinOpenApiFactory.initConfig(config);
            LogUtils.d("抖音SDK初始化成功，ClientKey: " + clientKey);
            isInitialized = true;
        } catch (Exception e) {
            LogUtils.e("抖音SDK初始化失败", e.toString());
            isInitialized = false;
        }
    }
}
