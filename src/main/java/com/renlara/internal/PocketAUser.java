/*
 * Adapts the integration layer's user calls (SDK init, login, account switching, logout, personal
 * and customer centers, evaluation, game events) to the UserHelper singleton, mostly passing them
 * straight through. Several received parameters, such as login type and JSON strings, are dropped
 * before delegation. submitExtraData is the one method with logic of its own: it reuses gameEvent
 * and then reports success to SDKHelper.
 */
package com.renlara.internal;

import android.app.Activity;

import com.meltevia.integrate.adapter.PocketUserAdapter;
import com.meltevia.integrate.bean.CustomerServiceParam;
import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.bean.SDKConfigData;
import com.meltevia.integrate.bean.SubmitExtraDataParams;
import com.meltevia.integrate.callback.LoginExCallback;
import com.meltevia.integrate.helper.SDKHelper;
import com.renlara.internal.helper.UserHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 平台部分的实现
 */
public class PocketAUser extends PocketUserAdapter {

    /**
     * Names of the optional functions this adapter declares support for, built per instance with
     * double-brace initialization, which makes it an anonymous ArrayList subclass holding a
     * reference to this adapter.
     */
    private final List<String> mSupportedFuncNames = new ArrayList<String>() {{
        add("switchAccount");
        add("logout");
        add("openPersonalCenter");
        add("backPressed");
    }};

    /**
     * 初始化 SDK
     *
     * @param activity
     * @param configData SDK初始化需要的数据
     */
    @Override
    public void init(Activity activity, SDKConfigData configData) {
        UserHelper.getInstance().initSDK(activity, configData);
    }

    /**
     * 自动登录
     *
     * @param activity
     */
    @Override
    public void autoLogin(Activity activity) {
        UserHelper.getInstance().autoLogin(activity);
    }

    /***
     * 显示登录界面
     *  @param activity
     * @param type     登录方式，现在没用
     */
    @Override
    public void showLogin(Activity activity, int type) {
        // The type argument is not forwarded, so every login type opens the same UserHelper login
        // screen.
        UserHelper.getInstance().showLogin(activity);
    }

    /**
     * 登录成功处理
     *
     * @param loginResult
     * @param loginExCallback 登录回调
     */
    @Override
    public void loginSuccess(LoginResult loginResult, LoginExCallback loginExCallback) {
        UserHelper.getInstance().loginSuccess(loginResult, loginExCallback);
    }

    /**
     * 切换账号
     *  @param activity
     * @param type
     */
    @Override
    public void switchAccount(Activity activity, int type) {
        // type is ignored here as well; UserHelper.switchAccount receives only the activity.
        UserHelper.getInstance().switchAccount(activity);
    }

    /**
     * 登出
     *
     * @param activity
     */
    @Override
    public void logout(Activity activity) {
        UserHelper.getInstance().logout(activity);
    }

    /**
     * 打开个人中心
     *
     * @param activity
     * @param json_msg 个人中心参数，现在没用
     */
    @Override
    public void openPersonalCenter(Activity activity, String json_msg) {
        UserHelper.getInstance().openPersonalCenter(activity);
    }

    /**
     * 打开客户中心
     *
     * @param activity
     */
    @Override
    public void openCustomerService(Activity activity, CustomerServiceParam customerServiceParam) {
        UserHelper.getInstance().openCustomerService(activity,customerServiceParam);
    }

    /**
     * 打开评价系统
     *
     * @param activity
     * @param json_info
     */
    @Override
    public void openEvaluationSystem(Activity activity, String json_info) {
        UserHelper.getInstance().openEvaluationSystem(activity);
    }


    /**
     * 游戏事件上报
     *
     * @param activity
     * @param submitExtraDataParams
     * @param exInfo
     */
    @Override
    public void gameEvent(Activity activity,
                          SubmitExtraDataParams submitExtraDataParams,
                          String exInfo) {
        // The activity is not passed on; UserHelper.gameEvent works only from the submitted params
        // and exInfo.
        UserHelper.getInstance().gameEvent(submitExtraDataParams, exInfo);
    }
    /**
     * 上传游戏数据：按游戏事件上报给平台
     */
    @Override
    public void submitExtraData(Activity context, SubmitExtraDataParams params) {
        // Extra data is reported through gameEvent using the params' own exInfo; a null params
        // throws NullPointerException here before anything is reported.
        gameEvent(context, params, params.getExInfo());
        // Success is signalled as soon as gameEvent returns, without any result check from
        // UserHelper.
        SDKHelper.submitDataSuccess();
    }

    @Override
    public List<String> getSupportedFuncNames() {
        // Returns the field itself, not a copy, so changes a caller makes to the list are seen by
        // later calls.
        return mSupportedFuncNames;
    }

}
