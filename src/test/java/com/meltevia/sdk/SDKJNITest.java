/*
 * Tests SDKJNI's static calls in three cases: with the example GameActivity handed to startJNI,
 * with null handed in, and after stopJNI. Assertions read the Robolectric log and the static
 * GameActivity.TO_NATIVE list. tearDown stops SDKJNI and destroys any built activity, so each test
 * begins with no instance.
 */
package com.meltevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meltevia.integrate.MelteViaApplication;
import com.meltevia.integrate.MelteviaState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The native game's calls on SDKJNI, with the game's activity (the example host) handed in or not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MelteViaApplication.class)
public class SDKJNITest {

    /** Held here: SDKJNI holds the game's activity weakly. */
    private ActivityController<NativeHostExample.GameActivity> game;

    private void startGame() {
        game = Robolectric.buildActivity(NativeHostExample.GameActivity.class).setup();
        SDKJNI.startJNI(game.get(), null);
    }

    /**
     * Matches on a substring of any log message, so the checked texts are fragments of SDKJNI's
     * messages.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    @After
    public void tearDown() {
        SDKJNI.stopJNI();
        // game stays null in tests that never call startGame, hence the check.
        if (game != null) game.pause().stop().destroy();
    }

    @Test
    public void startJniWithoutItsLibraryStillForwardsToTheInstance() throws Exception {
        startGame();
        assertTrue(logged("SDKJNI load qianqisdk failed"));
        // appId 3001 travels from the app's settings through doGetConfigData and
        // SDKJNI.getConfigData as JSON.
        assertEquals(3001, new JSONObject(SDKJNI.getConfigData()).getInt("appId"));

        // Marking the SDK uninitialised makes showLogin fail. Idling the main looper delivers that
        // failure through the activity's loginFail callback into TO_NATIVE.
        MelteviaState.getInstance().setInit(false);
        SDKJNI.showLogin(0);
        ShadowLooper.idleMainLooper();
        // TO_NATIVE is static and never cleared, so contains() is used because entries from other
        // tests may be present.
        assertTrue(NativeHostExample.GameActivity.TO_NATIVE.contains("loginFail 111100 please init sdk first!"));
    }

    @Test
    public void withoutAnInstanceACallIsLoggedAndDropped() {
        SDKJNI.startJNI(null, null);
        assertTrue(logged("SDKJNI startJNI instance is null"));
        // With no instance, getConfigData returns "" instead of JSON.
        assertEquals("", SDKJNI.getConfigData());
        SDKJNI.pay("order-1", "6");
        assertTrue(logged("SDKJNI pay instance is null"));
    }

    @Test
    public void stopJniDropsLaterCalls() {
        startGame();
        SDKJNI.stopJNI();
        assertEquals("", SDKJNI.getConfigData());
        assertTrue(logged("SDKJNI getConfigData instance is null"));
    }
}
