/*
 * Exposes the SDK to the game through a singleton facade whose methods log the call and delegate
 * to Road7SDK.INSTANCE. initApplication takes the Application, and initSDK takes an Activity with
 * a config and a callback. The login, account, payment, customer and event methods pass the
 * activity and their arguments through unchanged. The lifecycle hooks only log, except onDestroy,
 * which also calls AntiAddictManager.exitGame.
 */
package com.renlara.sdk;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.core.Road7SDK;
import com.renlara.sdk.core.Road7SDKCallback;
import com.renlara.sdk.function.account.login.LoginType;
import com.renlara.sdk.function.antiaddict.AntiAddictManager;
import com.renlara.sdk.function.pay.bean.PayBean;
import com.renlara.sdk.function.submit.bean.GameRoleBean;
import com.renlara.sdk.interfaces.ExitCallBack;
import com.renlara.sdk.interfaces.IOpenPersonalCenterCallBack;
import com.renlara.sdk.interfaces.PayCallBack;
import com.renlara.sdk.interfaces.RealNameAuthCallback;

public class Road7Platform {

    private static final String TAG = "Road7SDK";

    private Road7Platform () {}

    /**
     * The holder class creates the instance on first access, and JVM class initialization already
     * makes that thread-safe, so synchronized only adds locking.
     */
    public static synchronized Road7Platform getInstance() {
        return Road7Platform.InstanceHolder.instance;
    }


    private static final class InstanceHolder {
        static final Road7Platform instance = new Road7Platform();
    }

    //************** sdk基础生命周期 ***************//
    public void initApplication(Application application, boolean isChannelSubBuild) {
        // Road7SDK.initApplication also sets up the account table.
        Road7SDK.INSTANCE.initApplication(application, isChannelSubBuild);
    }

    public void initSDK(Activity activity, InitConfigBean sdkConfigBean, Road7SDKCallback callback){
        Log.d(TAG, "Method->init");
        Road7SDK.INSTANCE.initSDK(activity, sdkConfigBean, callback);
    }

    public void showLogin(Activity activity){
        // Behaves the same as calling the two-argument overload with a null LoginType.
        showLogin(activity, null);
    }

    public void showLogin(Activity activity, LoginType loginType){
        Log.d(TAG, "Method->openLogin:");
        Road7SDK.INSTANCE.showLogin(activity, loginType);
    }

    //自动登录
    public void autoLogin(Activity activity){
        Log.d(TAG, "Method->autoLogin");
        // Always passes true as the second argument, and this form offers no way to change it.
        Road7SDK.INSTANCE.autoLogin(activity, true);
    }

    //静默登录
    public void silentLogin(Activity activity){
        Log.d(TAG, "Method->silentLogin");
        Road7SDK.INSTANCE.silentLogin(activity);
    }

    //切换账号
    public void switchAccount(Activity activity){
        Log.d(TAG, "Method->switchAccount");
        Road7SDK.INSTANCE.switchAccount(activity);
    }

    //登出
    public void logout(Activity activity){
        Log.d(TAG, "Method->logout");
        Road7SDK.INSTANCE.logout(activity);
    }

    //实名认证
    public void openVerify(Activity activity, RealNameAuthCallback realNameAuthCallback){
        Log.d(TAG, "Method->openRealNameAuth");
        Road7SDK.INSTANCE.openVerify(activity, realNameAuthCallback);
    }

    public void onPay(Activity activity, PayBean payBean, PayCallBack  callBack){
        Log.d(TAG, "Method->onPay");
        Road7SDK.INSTANCE.onPay(activity, payBean, callBack);
    }

    public void openPersonalCenter(Activity activity, IOpenPersonalCenterCallBack callBack){
        Log.d(TAG, "Method->openPersonalCenter");
        Road7SDK.INSTANCE.openPersonalCenter(activity, callBack);
    }

    public void openCustomer(Activity activity, GameRoleBean gameRoleBean){
        Log.d(TAG, "Method->openCustomer");
        Road7SDK.INSTANCE.openCustomer(activity, gameRoleBean);
    }

    /**
     * showDialog is an int passed through unchanged, so Road7SDK decides how its values are read.
     */
    public void gameEvent(int showDialog, GameRoleBean gameRoleBean, String event) {
        Log.d(TAG, "Method->gameEvent");
        Road7SDK.INSTANCE.gameEvent(showDialog, gameRoleBean, event);
    }

    /**
     * Routes the back key to Road7SDK.onExit together with the caller's ExitCallBack.
     */
    public void onBackPressed(Activity activity, ExitCallBack callBack){
        Log.d(TAG, "Method->exit ");
        Road7SDK.INSTANCE.onExit(activity, callBack);
    }

    public void onCreate(){
        LogUtils.d("onResume");
    }

    public void onResume(){
        LogUtils.d("onResume");
    }

    public void onPause(){
        LogUtils.d("onPause");
    }

    public void onDestroy() {
        LogUtils.d("onDestroy");
        // Runs after the log, so the destroy call is recorded even if exitGame throws.
        AntiAddictManager.INSTANCE.exitGame();
    }

}
