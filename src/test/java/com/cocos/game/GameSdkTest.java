package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.lib.CocosJavascriptJavaBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** The game's calls into the SDKs (init, login, logout, pay, events, crash reports, Back). */
@RunWith(RobolectricTestRunner.class)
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
        assertTrue(Device.await(() -> evaluated("SDKInitManager.initSdkCallByNative(")));
        assertEquals("SDKInitManager.initSdkCallByNative('success',true)", CocosJavascriptJavaBridge.EVALUATED.get(0));
    }
}
