/*
 * Lazily created singleton that owns the IUser plugin, and its calls need a set order. init() must
 * run first to build the plugin from component type 0; then init(Activity, SDKConfigData) hands it
 * the config. Before init(), every other call finds no plugin. Channel login results come in
 * through loginSuccess and loginFail, which pass the aggregation callbacks on for the plugin to
 * answer. isFunctionSupported gates account deletion by the function names the plugin declares.
 */
package com.meltevia.integrate.component;

import android.app.Activity;

import com.meltevia.integrate.ComponentFactory;
import com.meltevia.integrate.api.IUser;
import com.meltevia.integrate.bean.AchievementParams;
import com.meltevia.integrate.bean.CustomerServiceParam;
import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.bean.SDKConfigData;
import com.meltevia.integrate.bean.SubmitExtraDataParams;
import com.meltevia.integrate.bean.TransParams;
import com.meltevia.integrate.callback.LoginExCallback;
import com.meltevia.integrate.callback.LoginFailExCallback;
import com.meltevia.integrate.helper.SDKHelper;

/**
 * Forwards user calls (init, login, account, personal center, events) to the user plugin built in
 * init(). Each forward returns silently while the plugin is absent; account deletion, which the
 * plugin must list as supported, is answered as not supported otherwise.
 */
public class PocketUserComponent {
    /**
     * Null until init() gets a plugin, and it stays null if the factory returns null; every
     * forward checks it.
     */
    private IUser userComponent;
    private boolean isUserComponentInit = false;
    private static PocketUserComponent instance;

    private PocketUserComponent() {
    }

    public static PocketUserComponent getInstance() {
        if (PocketUserComponent.instance == null) {
            PocketUserComponent.instance = new PocketUserComponent();
        }
        return PocketUserComponent.instance;
    }

    public void init() {
        if (!this.isUserComponentInit) {
            // The flag is set before the factory call, so the plugin is built at most once, even
            // if the first attempt gave null.
            this.isUserComponentInit = true;
            // The cast throws ClassCastException if the factory's object is not an IUser.
            userComponent = (IUser) ComponentFactory.getInstance().initComponent(0);
        }
    }

    public void init(Activity activity, SDKConfigData configData) {
        // Without the plugin the config is silently dropped, so init() has to run before this
        // overload.
        if (userComponent == null) {
            return;
        }
        userComponent.init(activity, configData);
    }

    /**
     * A silent login wins over an auto login; neither shows the login screen.
     */
    public void login(Activity activity, int type, boolean isAutoLogin, boolean isSilentLogin) {
        if (userComponent == null) {
            return;
        }
        // Three cases: auto true and silent true runs silentLogin with type; auto true and silent
        // false runs autoLogin, which gets no type; both false shows the login with type.
        if (isSilentLogin) {
            userComponent.silentLogin(activity, type);
        } else if (isAutoLogin) {
            userComponent.autoLogin(activity);
        } else {
            userComponent.showLogin(activity, type);
        }
    }

    public void loginSuccess(LoginResult loginResult, LoginExCallback loginExCallback) {
        // With no plugin the given callback is never invoked, so the caller gets neither
        // loginExSuccess nor loginExFail.
        if (userComponent == null) {
            return;
        }
        userComponent.loginSuccess(loginResult, loginExCallback);
    }

    public void loginFail(int code, String message, LoginFailExCallback loginFailExCallback) {
        if (userComponent == null) {
            return;
        }
        userComponent.loginFail(code, message, loginFailExCallback);
    }

    public void switchAccount(Activity activity, int type) {
        if (userComponent == null) {
            return;
        }
        userComponent.switchAccount(activity, type);
    }

    public void logout(Activity activity) {
        if (userComponent == null) {
            return;
        }
        userComponent.logout(activity);
    }

    /** A channel that lists no account deletion gets the component's own answer: not supported. */
    public void deleteAccountEnabled(Activity activity) {
        // isFunctionSupported also returns false when the plugin is missing, so userComponent is
        // non-null past this check. The enabled check answers through checkDeleteAccountResult,
        // while deleteAccount below answers through deleteAccountResult.
        if (!isFunctionSupported("deleteAccount")) {
            SDKHelper.checkDeleteAccountResult(111101, "delete account is not supported by this channel");
            return;
        }
        userComponent.deleteAccountEnabled(activity);
    }

    public void deleteAccount(Activity activity) {
        if (!isFunctionSupported("deleteAccount")) {
            SDKHelper.deleteAccountResult(111101, "delete account is not supported by this channel");
            return;
        }
        userComponent.deleteAccount(activity);
    }

    public void submitExtraData(Activity activity, SubmitExtraDataParams params) {
        if (userComponent == null) {
            return;
        }
        userComponent.submitExtraData(activity, params);
    }

    public void setFloatVisible(Activity activity, boolean isVisible) {
        if (userComponent == null) {
            return;
        }
        userComponent.setFloatVisible(activity, isVisible);
    }

    public void openPersonalCenter(Activity activity, String json_msg) {
        if (userComponent == null) {
            return;
        }
        userComponent.openPersonalCenter(activity, json_msg);
    }

    public void openAchievementSystem(Activity activity, AchievementParams param) {
        if (userComponent == null) {
            return;
        }
        userComponent.openAchievementSystem(activity, param);
    }

    public void openEvaluationSystem(Activity activity, String json_msg) {
        if (userComponent == null) {
            return;
        }
        userComponent.openEvaluationSystem(activity, json_msg);
    }

    public void openCustomerService(Activity activity, CustomerServiceParam param) {
        if (userComponent == null) {
            return;
        }
        userComponent.openCustomerService(activity, param);
    }

    public void checkBindState(Activity activity) {
        if (userComponent == null) {
            return;
        }
        userComponent.checkBindState(activity);
    }

    public void bindAccount(Activity activity, int type) {
        if (userComponent == null) {
            return;
        }
        userComponent.bindAccount(activity, type);
    }

    public void updateAccSuccess() {
        if (userComponent == null) {
            return;
        }
        userComponent.updateAccSuccess();
    }

    public void unBindAccount(Activity activity, int type) {
        if (userComponent == null) {
            return;
        }
        userComponent.unBindAccount(activity, type);
    }

    public void gameEvent(Activity activity, SubmitExtraDataParams params, String exInfo) {
        if (userComponent == null) {
            return;
        }
        userComponent.gameEvent(activity, params, exInfo);
    }

    public void translate(TransParams transParams) {
        if (userComponent == null) {
            return;
        }
        userComponent.translate(transParams);
    }

    public void queryClientRegion() {
        if (userComponent == null) {
            return;
        }
        userComponent.queryClientRegion();
    }

    /**
     * True only for the names the plugin lists in getSupportedFuncNames.
     */
    public boolean isFunctionSupported(String funcName) {
        // The short-circuit stops a missing plugin from being called. The collection the plugin
        // returns must itself be non-null, or contains throws.
        return userComponent != null && userComponent.getSupportedFuncNames().contains(funcName);
    }
}
