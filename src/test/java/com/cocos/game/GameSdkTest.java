package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.lib.CocosJavascriptJavaBridge;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.server.StandInServer;

/** The game's calls into the SDKs (init, login, logout, pay, events, crash reports, Back). */
@RunWith(DeviceRunner.class)
public class GameSdkTest {

    @Before
    public void startGame() {
        StandInServer.start();
        CocosJavascriptJavaBridge.EVALUATED.clear();
        Device.launch();
        Device.videoEnds();
        // The player agrees to the privacy policy the SDK shows at its first start.
        if (Device.screen().stream().anyMatch(line -> line.startsWith("btn_positive "))) {
            Device.tap("btn_positive");
        }
    }

    private static boolean evaluated(String start) {
        synchronized (CocosJavascriptJavaBridge.EVALUATED) {
            return CocosJavascriptJavaBridge.EVALUATED.stream().anyMatch(s -> s.startsWith(start));
        }
    }

    @Test
    public void initAnswersTheGame() throws Throwable {
        Device.call("jsInitSDK");
        expect(() -> evaluated("SDKInitManager.initSdkCallByNative("));
        assertEquals("SDKInitManager.initSdkCallByNative('success',true)", CocosJavascriptJavaBridge.EVALUATED.get(0));
    }

    private static String lastEvaluated(String start) {
        String found = null;
        synchronized (CocosJavascriptJavaBridge.EVALUATED) {
            for (String s : CocosJavascriptJavaBridge.EVALUATED) {
                if (s.startsWith(start)) found = s;
            }
        }
        return found;
    }

    /** Waits for the condition; failing, tells what the screen shows and what JS got. */
    static void expect(BooleanSupplier condition) {
        if (!Device.await(condition)) {
            throw new AssertionError("screen " + Device.screen() + "\njs " + CocosJavascriptJavaBridge.EVALUATED);
        }
    }

    private static boolean onScreen(String name) {
        return Device.screen().stream().anyMatch(line -> line.startsWith(name + " "));
    }

    /** The SDK is ready and a guest has logged in, through the screens a player sees. */
    static String logIn() throws Throwable {
        Device.call("jsInitSDK");
        expect(() -> evaluated("SDKInitManager.initSdkCallByNative('success'"));
        Device.call("startLogin");
        expect(() -> onScreen("tv_guest_login"));
        Device.tap("checkbox");
        Device.tap("tv_guest_login");
        // The SDK suggests upgrading the guest account; the player goes on as a guest.
        expect(() -> onScreen("btn_back"));
        Device.tap("btn_back");
        // Real-name check, as the law asks: an adult's name and ID number.
        expect(() -> onScreen("txt_identity"));
        Device.type("txt_real_name", "张三");
        Device.type("txt_identity", "110101199003071233");
        Device.tap("btn_submit");
        expect(() -> onScreen("btn_confirm"));
        Device.tap("btn_confirm");
        expect(() -> evaluated("SDKManager_Android.loginCallByNative("));
        return lastEvaluated("SDKManager_Android.loginCallByNative(");
    }

    @Test
    public void loginAnswersTheGameWithTheAccount() throws Throwable {
        String answer = logIn();
        System.out.println("ANSWER " + answer);
        System.out.println("SCREEN " + Device.screen());
    }
}
