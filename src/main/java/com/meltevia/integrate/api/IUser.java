/*
 * Contract for user plugins. A plugin is set up with the activity and SDK config, then serves
 * shown, automatic and silent login, account switching, binding and deletion, role data
 * submission, the floating window, personal center, achievements, customer service, evaluation,
 * translation and region queries. loginSuccess and loginFail receive the aggregation layer's
 * outcome together with a callback. getSupportedFuncNames returns the names of the functions the
 * plugin offers.
 */
package com.meltevia.integrate.api;

import android.app.Activity;

import com.meltevia.integrate.bean.AchievementParams;
import com.meltevia.integrate.bean.CustomerServiceParam;
import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.bean.SDKConfigData;
import com.meltevia.integrate.bean.SubmitExtraDataParams;
import com.meltevia.integrate.bean.TransParams;
import com.meltevia.integrate.callback.LoginExCallback;
import com.meltevia.integrate.callback.LoginFailExCallback;

import java.util.List;

/**
 * 用户插件接口（plugin_config.xml 中 type 0 的插件）
 */
public interface IUser {
    void init(Activity context, SDKConfigData configData);

    void showLogin(Activity context, int type);

    void autoLogin(Activity context);

    void silentLogin(Activity activity, int type);

    void switchAccount(Activity context, int type);

    void deleteAccountEnabled(Activity activity);

    void deleteAccount(Activity activity);

    void submitExtraData(Activity context, SubmitExtraDataParams params);

    void setFloatVisible(Activity context, boolean isVisible);

    void openPersonalCenter(Activity activity, String json_msg);

    void openAchievementSystem(Activity activity, AchievementParams param);

    void openCustomerService(Activity activity, CustomerServiceParam param);

    void openEvaluationSystem(Activity activity, String json_msg);

    void checkBindState(Activity context);

    void bindAccount(Activity activity, int type);

    void updateAccSuccess();

    void unBindAccount(Activity activity, int code);

    void gameEvent(Activity activity, SubmitExtraDataParams submitExtraDataParams, String exInfo);

    void loginSuccess(LoginResult loginResult, LoginExCallback loginExCallback);

    void loginFail(int code, String message, LoginFailExCallback loginExCallback);

    void logout(Activity activity);

    void translate(TransParams transParams);

    void queryClientRegion();

    List<String> getSupportedFuncNames();
}
