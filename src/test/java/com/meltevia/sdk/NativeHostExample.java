/*
 * main runs the nested Run class through JUnitCore, prints the trace of any failure, and exits.
 * Run starts GameActivity on the device, hands it to SDKJNI.startJNI, echoes the SDKJNI log lines,
 * and then serves SDKJNI's static calls. GameActivity turns each NativeInterface call into a
 * MelteviaSDK call, and each SDK callback becomes one toNative record of a native method name and
 * value. The role field is shared between gameEvent and doPay, so a pay carries a role only after
 * some game event has arrived.
 */
package com.meltevia.sdk;

import android.app.Activity;
import android.content.Intent;

import com.cocos.game.Device;
import com.cocos.game.DeviceRunner;
import com.cocos.game.StartApp;
import com.meltevia.integrate.MelteViaApplication;
import com.meltevia.integrate.MelteviaSDK;
import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.bean.PayParams;
import com.meltevia.integrate.bean.RoleParams;
import com.meltevia.integrate.bean.SubmitExtraDataParams;
import com.meltevia.integrate.callback.GameBackPressedCallBack;
import com.meltevia.integrate.callback.GameInitCallBack;
import com.meltevia.integrate.callback.GameLoginCallBack;
import com.meltevia.integrate.callback.GamePayCallBack;
import com.meltevia.integrate.manager.SDKConfigManager;
import com.renlara.sdk.common.util.LogUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.server.StandInServer;

/**
 * Example of the host's part for a native game: the game's activity implements NativeInterface by
 * forwarding to MelteviaSDK and hands itself to SDKJNI.startJNI; the game's library then calls
 * SDKJNI's static methods, here one a line from standard input as the start takes them
 * (StartApp.serve): initSDK, showLogin 0, pay order-1 6, ..., or a device line (screen, tap <id>, ...).
 * The library qianqisdk is not here, so startJNI logs the failed load and keeps the instance; the
 * answers, which the activity would hand to SDKJNI's native methods, are printed instead. A pay goes
 * with the role of the game's latest event. Calls this example does not forward are logged.
 */
public class NativeHostExample {

    public static void main(String[] args) {
        StandInServer.start();
        // JUnitCore runs Run under its own runner (DeviceRunner), so the Android environment and
        // the @Config application are set up as they would be for a test.
        for (Failure failure : JUnitCore.runClasses(Run.class).getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 whether or not Run failed, so the printed traces are the only sign
        // of a failure.
        System.exit(0);
    }

    @RunWith(DeviceRunner.class)
    @Config(application = MelteViaApplication.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            // Device.start returns the started activity, which is cast to GameActivity so SDKJNI
            // can forward to it.
            SDKJNI.startJNI((GameActivity) Device.start(new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)), null);
            // Only Robolectric log messages starting with "SDKJNI", such as the failed library
            // load, are echoed, and they print before any call is served.
            ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("SDKJNI")).forEach(l -> System.out.println("log: " + l.msg));
            StartApp.serve(SDKJNI.class);
        }
    }

    /** The native game's activity, as far as the SDK sees it. */
    public static class GameActivity extends Activity implements NativeInterface {

        /** What the activity would hand to SDKJNI.<method>(value), into the game's library. */
        static final List<String> TO_NATIVE = Collections.synchronizedList(new ArrayList<>());

        /**
         * Each answer is recorded as "method value"; for example loginFail(…, 111100, "please init
         * sdk first!") gives "loginFail 111100 please init sdk first!". SDKJNITest matches these
         * exact strings, so the format must stay as it is.
         */
        static void toNative(String method, Object value) {
            TO_NATIVE.add(method + " " + value);
            System.out.println("to native " + method + " " + value);
        }

        /**
         * Unforwarded calls log at error level, and nothing goes back to native.
         */
        private void notForwarded(String method) {
            LogUtils.e("NativeHostExample " + method + " is not forwarded in this example");
        }

        /**
         * The JSON that SDKJNI.getConfigData returns comes from here, and SDKJNITest reads appId
         * from it.
         */
        @Override public String doGetConfigData() { return MelteviaSDK.getConfigData().toJsonString(); }

        /**
         * Each callback maps to one native method. initSuccess sends an empty value, so its record
         * is "initFinish " with a trailing space.
         */
        @Override public void doInitSDK() {
            MelteviaSDK.initSDK(this, new GameInitCallBack() {
                @Override public void initSuccess() { toNative("initFinish", ""); }
                @Override public void initFail(int code, String msg) { toNative("initFail", code + " " + msg); }
                @Override public void exInfoBack(String exInfo) { toNative("exInfoCallback", exInfo); }
                @Override public void localGoodsCallback(String goods) { toNative("localGoodsCallback", goods); }
            });
        }

        /**
         * This overload passes no callback, so nothing from this init reaches toNative.
         */
        @Override public void doInitSDK(String loginUrl, String gameId, String gameCode) {
            MelteviaSDK.initSDK(this, loginUrl, gameId, gameCode);
        }

        /**
         * autoLogin and showLogin share this one callback. On success only the user id goes back,
         * and on failure the login type is dropped.
         */
        private final GameLoginCallBack login = new GameLoginCallBack() {
            @Override public void loginSuccess(LoginResult result) { toNative("loginSuccess", result.getUserId()); }
            @Override public void loginFail(int type, int code, String msg) { toNative("loginFail", code + " " + msg); }
        };

        @Override public void doAutoLogin() { MelteviaSDK.autoLogin(this, login); }
        @Override public void doShowLogin(int loginType) { MelteviaSDK.showLogin(this, loginType, login); }
        /**
         * This call, logout and both delete-account calls pass no callback, so their results never
         * reach the native side.
         */
        @Override public void doSwitchAccount(int type) { MelteviaSDK.switchAccount(this, type); }
        @Override public void logout() { MelteviaSDK.logout(this); }
        @Override public void doDeleteAccountEnabled() { MelteviaSDK.deleteAccountEnabled(this); }
        @Override public void doDeleteAccount() { MelteviaSDK.deleteAccount(this); }

        /** The role of the game's latest event: the SDK's pay needs one, and a native pay call carries none. */
        private RoleParams role;

        /**
         * Native pay carries only the order id and the money, so the role comes from the latest
         * gameEvent and is still null if no event has arrived.
         */
        @Override public void doPay(String orderId, String money) {
            PayParams params = new PayParams();
            params.setOrderId(orderId);
            params.setMoney(money);
            params.setRoleParams(role);
            MelteviaSDK.pay(this, params, new GamePayCallBack() {
                @Override public void paySuccess(String msg) { toNative("payFinish", msg); }
                // Only code and message reach native, and the pay type and id are dropped.
                @Override public void payFail(int type, int code, String msg, String id) { toNative("payFail", code + " " + msg); }
                @Override public void payCancel(String msg) { toNative("payCancel", msg); }
            });
        }

        /**
         * The event is built from type and param alone, and roleId is not used. Its role is stored
         * before the SDK call, so a later doPay carries it.
         */
        @Override public void gameEvent(int type, String roleId, String param) {
            SubmitExtraDataParams event = ParsePayParams.parse(type, param);
            role = event.getRoleParams();
            MelteviaSDK.gameEvent(this, event, "");
        }

        @Override public void doSetFloatVisible(boolean visible) { MelteviaSDK.setFloatVisible(visible); }
        @Override public void updateAccSuccess() { MelteviaSDK.updateAccSuccess(); }
        /**
         * The value is read straight from SDKConfigManager without going through MelteviaSDK.
         */
        @Override public void getData(String key) { toNative("dataCallBack", SDKConfigManager.getInstance().getValue(key)); }

        @Override public void backPressed() {
            MelteviaSDK.backPressed(this, new GameBackPressedCallBack() {
                // The int code is appended as-is, so code 0 is recorded as "backPressedCallback
                // 0".
                @Override public void backPressedCallback(int code) { toNative("backPressedCallback", code); }
            });
        }

        /**
         * This call and the other voice, chat and download calls down to downloadFileByUrl are
         * forwarded without a callback, so none of them answers the native side.
         */
        @Override public void downloadVoice(long msgId, String savePath) { MelteviaSDK.downloadVoice(msgId, savePath); }
        @Override public void startRecordAudio(String roomId, int type) { MelteviaSDK.startRecordAudio(roomId, type); }
        @Override public void stopAndSendAudio(String extraText) { MelteviaSDK.stopAndSendAudio(extraText); }
        @Override public void joinChatRoom(String roomId) { MelteviaSDK.joinChatRoom(roomId); }
        @Override public void leaveChatRoom(String roomId) { MelteviaSDK.leaveChatRoom(roomId); }
        @Override public void cancelRecordAudio() { MelteviaSDK.cancelRecordAudio(); }
        @Override public void startPlayAudio(String path) { MelteviaSDK.startPlayAudio(path); }
        @Override public void stopPlayAudio() { MelteviaSDK.stopPlayAudio(); }
        @Override public void voiceLogin(String userId, String psw, String token) { MelteviaSDK.voiceLogin(userId, psw, token); }
        @Override public void voiceLogout() { MelteviaSDK.voiceLogout(); }
        @Override public void startAudioSpeech(boolean translate) { MelteviaSDK.startAudioSpeech(translate); }
        @Override public void stopAudioSpeech() { MelteviaSDK.stopAudioSpeech(); }
        @Override public void downloadFileByUrl(String url, String path) { MelteviaSDK.downloadFileByUrl(url, path); }

        /**
         * Calls from here to the end of the class only log through notForwarded.
         */
        @Override public void trackEvent(int type, String name, String desc, String step, String event) { notForwarded("trackEvent"); }
        @Override public void openSound() { notForwarded("openSound"); }
        @Override public void submitExtraData(int type, String millis) { notForwarded("submitExtraData"); }
        @Override public void openPersonalCenter(String json) { notForwarded("openPersonalCenter"); }
        @Override public void openCustomerService(String json) { notForwarded("openCustomerService"); }
        @Override public void openEvaluationSystem(String json) { notForwarded("openEvaluationSystem"); }
        @Override public void openAchievementSystem(String json) { notForwarded("openAchievementSystem"); }
        @Override public void checkBindState() { notForwarded("checkBindState"); }
        @Override public void bindAccount(int channelId) { notForwarded("bindAccount"); }
        @Override public void unBindAccount(int channel) { notForwarded("unBindAccount"); }
        @Override public void share(String json) { notForwarded("share"); }
        @Override public void registerPush(boolean front, String account) { notForwarded("registerPush"); }
        @Override public void initVoice() { notForwarded("initVoice"); }
        @Override public void checkPermission(String permission) { notForwarded("checkPermission"); }
        @Override public void requestPermission(String permission) { notForwarded("requestPermission"); }
        @Override public void openPermissionsSetting(String msg) { notForwarded("openPermissionsSetting"); }
    }
}
