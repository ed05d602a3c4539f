/*
 * Connects the integration layer to the Road7 platform SDK. initSDK builds the platform's init
 * config from channel config values and registers road7SDKCallback, which turns platform events
 * into SDKHelper results and analytics reports. The account, personal-center, customer-service and
 * store calls are forwarded to the platform. Login data flows from the callback through
 * loginBackToUserAdd into a LoginResult. gameEvent maps integration event codes to platform event
 * numbers. initSDK must run before any login result or customer-service payload is built, because
 * both read the app id from the stored init config.
 */
package com.renlara.internal.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.meltevia.integrate.MelteviaSDK;
import com.meltevia.integrate.bean.CustomerServiceParam;
import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.bean.RealAuthInfo;
import com.meltevia.integrate.bean.RoleParams;
import com.meltevia.integrate.bean.SDKConfigData;
import com.meltevia.integrate.bean.SubmitExtraDataParams;
import com.meltevia.integrate.callback.LoginExCallback;
import com.meltevia.integrate.helper.SDKHelper;
import com.renlara.internal.plugins.AnalysisPlugin;
import com.renlara.internal.plugins.BuglyPlugin;
import com.renlara.sdk.InitConfigBean;
import com.renlara.sdk.Road7Platform;
import com.renlara.sdk.common.util.IntegerUtils;
import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.core.Road7SDKCallback;
import com.renlara.sdk.function.account.AccountManager;
import com.renlara.sdk.function.account.bean.UserInfo;
import com.renlara.sdk.function.account.login.LoginType;
import com.renlara.sdk.function.init.InitManager;
import com.renlara.sdk.function.init.bean.InitBean;
import com.renlara.sdk.function.submit.bean.GameRoleBean;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserHelper {

    /**
     * Created on the first getInstance call. The null check is repeated inside the class lock so a
     * thread that waited on the lock does not create a second instance.
     */
    private static UserHelper instance = null;

    public static UserHelper getInstance() {
        if (instance == null) {
            synchronized (UserHelper.class) {
                if (instance == null) {
                    instance = new UserHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Stays null until initSDK runs. loginBackToUserAdd and packData dereference it for the app
     * id, so both need initSDK to have been called first.
     */
    private InitConfigBean initConfigBean;

    //初始化SDK
    public void initSDK(Activity activity, SDKConfigData configData) {
        // The config is stored before the platform is initialised, so the login callback can read
        // the app id from it.
        initConfigBean = getInitBean(configData);
        Road7Platform.getInstance().initSDK(activity, initConfigBean, road7SDKCallback);
    }

    public void showLogin(Activity activity) {
        Road7Platform.getInstance().showLogin(activity);
    }

    public void autoLogin(Activity activity) {
        Road7Platform.getInstance().autoLogin(activity);
    }

    public void loginSuccess(LoginResult loginResult, LoginExCallback loginExCallback) {
        // Re-engagement is reported from the last login time before the caller's callback receives
        // the result.
        AnalysisPlugin.getInstance().reportReEngagement(loginResult.getLastLoginTime());
        loginExCallback.loginExSuccess(loginResult);
    }

    public void switchAccount(Activity activity) {
        Road7Platform.getInstance().switchAccount(activity);
    }

    public void logout(Activity activity) {
        Road7Platform.getInstance().logout(activity);
    }

    public void openPersonalCenter(Activity activity) {
        UserInfo userInfo = AccountManager.INSTANCE.getLoginInfo();
        // With no logged-in user the personal center is not opened and no callback is sent.
        if (userInfo == null) {
            return;
        }
        // The callback code picks the message. Code 0 sends the JSON from queryVerify built with
        // the user's age, code 3 sends the telephone, and any other code sends fixed text. The
        // JSON object built here is only logged; SDKHelper receives the code and message directly.
        Road7Platform.getInstance().openPersonalCenter(activity, code -> {
            try {
                JSONObject jsonObject = new JSONObject();
                String msg;
                jsonObject.put("errorCode", code);
                if (code == 0) {
                    // Uses the UserInfo read before the center opened, so the age is the one known
                    // at open time.
                    msg = queryVerify(userInfo.getAge());
                } else if (code == 3) {
                    // tel
                    msg = userInfo.getTelephone();
                } else {
                    msg = "account no change";
                }
                jsonObject.put("errorMsg", msg);

                LogUtils.e("openCustomerServiceCallback " + jsonObject.toString());
                SDKHelper.openPersonalCenterCallback(code, msg);
            } catch (JSONException e) {
                LogUtils.e(e.getMessage());
            }
        });
    }

    public void openCustomerService(Activity activity, CustomerServiceParam param) {
        RoleParams roleParams = param.getRoleParams();
        // Without role params neither the platform nor the result callback is invoked.
        if (roleParams == null) {
            LogUtils.e("CustomerServiceParam.RoleParams is null ! ");
            return;
        }
        GameRoleBean roleBean = new GameRoleBean();
        roleBean.setRoleId(roleParams.getRoleId());
        roleBean.setRoleName(roleParams.getRoleName());
        // -10000 is passed as the fallback for a role level string that cannot be parsed.
        roleBean.setRoleLevel(IntegerUtils.parseInt(roleParams.getRoleLevel(), -10000));
        roleBean.setGameZoneId(roleParams.getServerId());
        Road7Platform.getInstance().openCustomer(activity, roleBean);

        // packData returns null when no user is logged in or the payload cannot be built. That
        // case is reported with status -1 and an empty message; otherwise status 0 carries the
        // URL. The type string uses -1 as its parse fallback.
        String message = packData(param);
        if (message != null) {
            SDKHelper.openCustomerServiceCallback(IntegerUtils.parseInt(param.getType(), -1), 0, message);
        } else {
            SDKHelper.openCustomerServiceCallback(IntegerUtils.parseInt(param.getType(), -1), -1, "");
        }

    }

    public void openEvaluationSystem(Activity activity) {
        String downloadUrl = MelteviaSDK.getData().getValue("downloadUrl");
        Intent it = new Intent("android.intent.action.VIEW");
        if (TextUtils.isEmpty(downloadUrl)) {
            it.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        } else {
            Uri content_url = Uri.parse(downloadUrl);
            it.setData(content_url);
        }
        // The view is started only when some activity can handle the intent, because startActivity
        // would otherwise throw ActivityNotFoundException.
        if (it.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(it);
        }
    }

    public void gameEvent(SubmitExtraDataParams submitExtraDataParams, String exInfo) {
        if (submitExtraDataParams == null) {
            return;
        }
        int gameCode = submitExtraDataParams.getCode();

        GameRoleBean roleBean = new GameRoleBean();
        RoleParams roleParams = submitExtraDataParams.getRoleParams();
        // Without role params the bean is still sent, but with its fields unset.
        if (roleParams != null) {
            roleBean.setGameZoneId(submitExtraDataParams.getRoleParams().getServerId());
            roleBean.setRoleId(submitExtraDataParams.getRoleParams().getRoleId());
            roleBean.setRoleName(submitExtraDataParams.getRoleParams().getRoleName());
            roleBean.setRoleLevel(IntegerUtils.parseInt(submitExtraDataParams.getRoleParams().getRoleLevel(), -10000));
            roleBean.setCreateRoleTime(submitExtraDataParams.getRoleParams().getCreateRoleTime());
            roleBean.setVipLevel(submitExtraDataParams.getRoleParams().getVipLevel());
        }

        // Integration codes map to platform event numbers: 1024 to 1 (enter game), 1040 to 0
        // (create role), 1042 to 2 (level up), 1061 to 7 and 1065 to 9. Only the first three are
        // also reported to analytics, and any other code is ignored.
        switch (gameCode) {
            case 1024://进入游戏
                Road7Platform.getInstance().gameEvent(1, roleBean, exInfo);
                AnalysisPlugin.getInstance().onEventEnterGame(roleBean.getGameZoneId(), roleBean.getRoleId());
                break;
            case 1040://创建角色
                Road7Platform.getInstance().gameEvent(0, roleBean, exInfo);
                AnalysisPlugin.getInstance().onEventCreateGameRole(roleBean.getRoleId(), roleBean.getRoleName());
                break;
            case 1042://角色升级
                Road7Platform.getInstance().gameEvent(2, roleBean, exInfo);
                AnalysisPlugin.getInstance().onEventUpdateLevel(roleBean.getRoleLevel());
                break;
            case 1061:
                Road7Platform.getInstance().gameEvent(7, roleBean, exInfo);
                break;
            case 1065:
                Road7Platform.getInstance().gameEvent(9, roleBean, exInfo);
                break;
            default:
                break;
        }
    }


    private InitConfigBean getInitBean(SDKConfigData sdkConfigData) {
        String appId = sdkConfigData.getValue("meta_thirdAppId");
        String appKey = sdkConfigData.getValue("thirdAppKey");
        String clientUrl = sdkConfigData.getChannelHost();
        // Sandbox mode is on only when the value is exactly "1"; a missing value or any other
        // value turns it off.
        boolean isDebug = "1".equals(sdkConfigData.getValue("isGlobalSandBox"));

        // A missing or empty package id defaults to "1".
        String packageId = TextUtils.isEmpty(sdkConfigData.getValue("thirdPackageId")) ? "1" : sdkConfigData.getValue("thirdPackageId");

        InitConfigBean initConfigBean = new InitConfigBean(appId, appKey, clientUrl, isDebug, packageId);
        initConfigBean.setProtocolUrl(sdkConfigData.getValue("privacyPolicyUrl"));
        initConfigBean.setChannelId(sdkConfigData.getValue("channelId"));
        initConfigBean.setChannelName(sdkConfigData.getValue("channelName"));
        initConfigBean.setSubChannelId(sdkConfigData.getValue("subChannelId"));
        initConfigBean.setSubChannelName(sdkConfigData.getValue("subChannelName"));

        // The value defaults to "0" when absent. Only "1" forces account login as the default;
        // otherwise the platform's own default is left in place.
        boolean closePhoneLogin = "1".equals(sdkConfigData.getValue("closePhoneLogin", "0"));

        if (closePhoneLogin) {
            initConfigBean.setDefaultLoginType(LoginType.ACCOUNT);
        }

        return initConfigBean;
    }

    /**
     * Converts platform user data into the integration LoginResult, including a real-name auth
     * block and a JSON extra-info string.
     */
    private LoginResult loginBackToUserAdd(UserInfo info) {
        LogUtils.d("gameUserId = " + info.getGameUserId());
        LoginResult loginResult = new LoginResult();
        loginResult.setThirdAppId(initConfigBean.getAppId());
        loginResult.setThirdAccount(info.getUserName());
        loginResult.setToken(info.getToken());
        loginResult.setLoginWay(parseAccountType(info));
        loginResult.setUserId(info.getGameUserId());
        loginResult.setUserType(info.getUserType());
        loginResult.setPhoneNumber(info.getTelephone());

        RealAuthInfo realAuthInfo = new RealAuthInfo();
        // Only a verified value of 200 counts as authenticated; any other value gives 0.
        realAuthInfo.setIsAuth(info.getVerified() == 200 ? 1 : 0);
        // Adult means age 18 or over, encoded as 1 here.
        realAuthInfo.setIsAdult(info.getAge() >= 18 ? 1 : 0);
        realAuthInfo.setAge(info.getAge());
        loginResult.setRealAuthInfo(realAuthInfo);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bindState", info.getBindState());
            jsonObject.put("verified", info.getVerified());
            jsonObject.put("age", info.getAge());
            // The extra-info JSON uses the opposite encoding from realAuthInfo. For age 20,
            // realAuthInfo gets isAdult 1 while this JSON gets isAdult 0; queryVerify uses the
            // same encoding as this JSON.
            if (info.getAge() >= 18) {
                jsonObject.put("isAdult", 0);
            } else {
                jsonObject.put("isAdult", 1);
            }
            jsonObject.put("telephone", info.getTelephone());

            loginResult.setExInfo(jsonObject.toString());

        } catch (Exception e) {
            // If building the JSON fails, exInfo is left unset but the rest of the result is still
            // returned.
            LogUtils.e(e.getMessage());
        }
        return loginResult;
    }

    /**
     * Maps the platform account type to an integration login-way number; null info and unknown
     * types give 0. Type 0 also depends on user type, so type 0 with user type 2 gives 27, the
     * same as type 13. Type 9999 gives 11, the same as type 0 with user type 0. Types 12 and 14
     * share 23.
     */
    private int parseAccountType(UserInfo info) {
        if (info == null) {
            return 0;
        }
        int loginWay;
        switch (info.getAccountType()) {
            case 0:
                if (0 == info.getUserType()) {
                    loginWay = 11;
                } else if (2 == info.getUserType()) {
                    loginWay = 27;
                } else {
                    loginWay = 19;
                }
                break;
            case 9:
                loginWay = 16;
                break;
            case 12:
            case 14:
                loginWay = 23;
                break;
            case 13:
                loginWay = 27;
                break;
            case 17:
                loginWay = 33;
                break;
            case 9999:
                loginWay = 11;
                break;
            default:
                loginWay = 0;
        }
        return loginWay;
    }

    private String packData(CustomerServiceParam param) {
        UserInfo userInfo = AccountManager.INSTANCE.getLoginInfo();
        // Without a logged-in user there is no payload, so the caller reports -1.
        if (userInfo == null) {
            return null;
        }

        JSONObject object = new JSONObject();
        try {
            // The role params are read without a null check; openCustomerService has already
            // returned when they are null.
            object.put("gameZoneId", param.getRoleParams().getServerId());
            object.put("userId", userInfo.getUserId());
            object.put("appId", initConfigBean.getAppId());
            object.put("roleId", param.getRoleParams().getRoleId());
            object.put("roleName", param.getRoleParams().getRoleName());
            object.put("sdkToken", userInfo.getSdkToken());

            // Built from the default locale as language-country, for example "en-US".
            object.put("language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
            object.put("os", "android");

            StringBuilder url = new StringBuilder();
            String host = "";
            InitBean initBean = InitManager.INSTANCE.getInitBean();
            // Without platform init data the host stays empty, so the result is only the encoded
            // payload.
            if (initBean != null) {
                host = initBean.getPublics().getOfficial_url();
            }
            url.append(host);
            // The JSON is Base64-encoded with Android's DEFAULT flags, which wrap lines and end
            // with a newline. The encoded text is appended directly after the host.
            url.append(Base64.encodeToString(object.toString().getBytes(), Base64.DEFAULT));
            return url.toString();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return null;
    }

    /**
     * Always reports verified as 200, whatever the account's actual state. isAdult is 0 for age 18
     * or over and 1 below it.
     */
    private String queryVerify(int age) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("verified", 200);

            if (age >= 18) {
                jsonObject.put("isAdult", 0);
            } else {
                jsonObject.put("isAdult", 1);
            }
            jsonObject.put("age", age);
        } catch (JSONException e) {
            LogUtils.e(e.toString());
        }
        return jsonObject.toString();
    }


    private final Road7SDKCallback road7SDKCallback = new Road7SDKCallback() {
        @Override
        public void onPrivacyAgreed() {
            // Analytics and crash reporting are initialised only after the user agrees to the
            // privacy terms, and SDKHelper is notified first.
            SDKHelper.onPrivacyAgreed();
            //用户同意协议之后，再进行 初始化数数
            AnalysisPlugin.getInstance().init();
            BuglyPlugin.getInstance().init();
        }

        @Override
        public void initSucceed() {
            SDKHelper.initSuccess();
        }

        @Override
        public void initFailed(int errorCode, String errorMessage) {
            // The platform's error code is not passed on; the integration layer always receives -1
            // together with the platform's message.
            SDKHelper.initFail(-1, errorMessage);
        }

        @Override
        public void doSwitch() {
            // Forwards the platform's account-switch request to the integration layer.
            SDKHelper.doSwitch(true);
        }

        @Override
        public void registerAccount(String gameUserId) {
            AnalysisPlugin.getInstance().onEventRegister(gameUserId);
        }

        @Override
        public void upgradeCompleted(UserInfo info, UserInfo info2) {
            AnalysisPlugin.getInstance().onEventUpdateAccount();
        }

        // The successful login is reported to analytics with the game user id before the converted
        // LoginResult is passed to SDKHelper.
        @Override
        public void loginSuccess(UserInfo info) {
            //登录日志上报 数数
            AnalysisPlugin.getInstance().onEventLogin("7road", info.getGameUserId(), true);
            //登录成功了
            SDKHelper.loginSuccess(loginBackToUserAdd(info));
        }

        // The failure is logged and reported to analytics without a user id. The platform code and
        // message are passed as SDKHelper's second and third arguments, after a fixed 0.
        @Override
        public void loginFail(int code, String message) {
            LogUtils.e("登录失败：" + code + "," + message);
            //登录日志上报 数数
            AnalysisPlugin.getInstance().onEventLogin("7road", null, false);
            SDKHelper.loginFail(0, code, message);
        }

        @Override
        public void onLogout() {
            SDKHelper.logoutSuccessCallback();
        }
    };

}
