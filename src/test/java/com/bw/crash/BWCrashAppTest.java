/*
 * Drives the whole app through Device, as a player and the game would. It starts StandInServer and
 * empties its CrashCollector, launches the app, plays the splash to its end, and dismisses a
 * dialog if one is showing. It then makes the game's jsInitSDK call and waits for BWCrash to
 * initialise. Finally it sends a JS error as bwCrashReportJSError and checks that the collector
 * holds it with the game's message and a metadata.from of cocos_js.
 */
package com.bw.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.game.Device;
import com.cocos.game.DeviceRunner;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.server.CrashCollector;
import standin.server.StandInServer;

/** The whole app: the game's JS error goes through AppActivity and BWCrashInit to the collector. */
@RunWith(DeviceRunner.class)
public class BWCrashAppTest {

    @Test
    public void aJsErrorFromTheGameReachesTheCollector() throws Throwable {
        StandInServer.start();
        // The collector is emptied before launch, so reports() afterwards sees only what this run
        // sent.
        CrashCollector.clear();
        Device.launch();
        Device.videoEnds();
        // Device.screen lines begin with the view's id name and a space, so this prefix matches
        // exactly the view with that id; the tap happens only when that view is on screen.
        if (Device.screen().stream().anyMatch(line -> line.startsWith("btn_positive "))) {
            Device.tap("btn_positive");
        }
        Device.call("jsInitSDK");
        // Device.await keeps idling the looper and sleeping until the SDK says it is initialised,
        // giving up after about ten seconds.
        assertTrue(Device.await(BWCrash.INSTANCE::isInitialized));

        // Device.call takes the first word as the method name, and with a single String parameter
        // the whole JSON rest of the line becomes that argument, spaces included.
        Device.call("bwCrashReportJSError {\"type\":\"unhandledrejection\",\"message\":\"shop broke\",\"stack\":\"at shop.js:10\"}");
        assertTrue(Device.await(() -> !CrashTestSupport.reports("unhandledrejection").isEmpty()));
        JsonObject report = CrashTestSupport.reports("unhandledrejection").get(0).report;
        assertEquals("shop broke", report.get("message").getAsString());
        assertEquals("cocos_js", report.getAsJsonObject("metadata").get("from").getAsString());
    }
}
