/*
 * Supplies default IUser behaviour so a platform subclass overrides only the account operations it
 * supports. Nearly every method is an empty body, so a call the subclass has not overridden
 * silently does nothing and reports nothing. The exceptions are loginSuccess and loginFail, which
 * relay a result to the callback the caller passes in. The other exception is
 * getSupportedFuncNames, which by default reports no function names.
 */
package com.meltevia.integrate.adapter;

import android.app.Activity;

import com.meltevia.integrate.api.IUser;
import com.meltevia.integrate.bean.AchievementParams;
import com.meltevia.integrate.bean.CustomerServiceParam;
import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.bean.SDKConfigData;
import com.meltevia.integrate.bean.SubmitExtraDataParams;
import com.meltevia.integrate.bean.TransParams;
import com.meltevia.integrate.callback.LoginExCallback;
import com.meltevia.integrate.callback.LoginFailExCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Pocket用户相关功能的默认实现，可按需重写。
 * 包括：初始化、登陆、登出等。
 */
public abstract class PocketUserAdapter implements IUser {

    /**
     * Empty by default, so configData is ignored unless a subclass overrides init.
     */
    @Override
    public void init(Activity context, SDKConfigData configData) {
    }

    /**
     * 显示登陆界面。
     */
    @Override
    public void showLogin(Activity context, int type) {
    }

    /**
     * 自动登陆
     */
    @Override
    public void autoLogin(Activity context) {
    }
    /**
     * 静默登陆
     */
    @Override
    public void silentLogin(Activity activity,int type) {
    }

    /**
     * 切换账号。
     */
    @Override
    public void switchAccount(Activity context, int type) {
    }

    /**
     * 查询是否可以删除账号。
     */
    @Override
    public void deleteAccountEnabled(Activity activity) {
    }

    /**
     * 账号注销。
     */
    @Override
    public void deleteAccount(Activity activity) {
    }

    /**
     * 上传游戏数据。
     */
    @Override
    public void submitExtraData(Activity context, SubmitExtraDataParams params) {
    }

    /**
     * 设置悬浮球可见性
     */
    @Override
    public void setFloatVisible(Activity context, boolean isVisible) {
    }

    /**
     * 打开个人信息中心
     */
    @Override
    public void openPersonalCenter(Activity activity, String json_msg) {
    }

    /**
     * 打开成就系统
     */
    @Override
    public void openAchievementSystem(Activity activity, AchievementParams param) {
    }

    /**
     * 打开客服界面
     */
    @Override
    public void openCustomerService(Activity activity, CustomerServiceParam param) {
    }

    /**
     * 打开应用评价功能
     */
    @Override
    public void openEvaluationSystem(Activity activity, String json_msg) {
    }

    /**
     * 检查绑定状态
     */
    @Override
    public void checkBindState(Activity context) {
    }

    /**
     * 绑定账号
     */
    @Override
    public void bindAccount(Activity activity, int type) {
    }

    /**
     * 账号更新成功
     */
    @Override
    public void updateAccSuccess() {
    }

    /**
     * 解绑账号
     */
    @Override
    public void unBindAccount(Activity activity, int code) {
    }

    /**
     * 游戏事件
     */
    @Override
    public void gameEvent(Activity activity, SubmitExtraDataParams submitExtraDataParams, String exInfo) {
    }

    /**
     * Relays the result straight to the supplied callback on the calling thread. It keeps no copy
     * of loginResult.
     */
    @Override
    public void loginSuccess(LoginResult loginResult, LoginExCallback loginExCallback) {
        // A null callback is allowed, and the result is then dropped without an error.
        if (loginExCallback != null) {
            loginExCallback.loginExSuccess(loginResult);
        }
    }

    /**
     * 登陆失败回调
     *
     * @param code            错误代码
     * @param message         错误信息
     * @param loginExCallback 结果回调
     */
    @Override
    public void loginFail(int code, String message, LoginFailExCallback loginExCallback) {
        // As with loginSuccess, a null callback means code and message are discarded silently.
        if (loginExCallback != null) {
            loginExCallback.loginExFail(code, message);
        }
    }

    /**
     * 游戏注销账号。
     */
    @Override
    public void logout(Activity activity) {
    }

    /**
     * 翻译
     *
     * @param transParams 翻译参数
     */
    @Override
    public void translate(TransParams transParams) {
    }

    /**
     * 查询客户端区域
     */
    @Override
    public void queryClientRegion() {

    }

    /**
     * Returns a new empty list on each call. A caller may add to it without affecting later calls,
     * and an empty list means no names are reported unless a subclass overrides this.
     */
    @Override
    public List<String> getSupportedFuncNames() {
        return new ArrayList<>();
    }

}
