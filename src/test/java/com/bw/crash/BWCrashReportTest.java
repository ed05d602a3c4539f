/*
 * Starts the collector and the SDK the way the app does before each test, and destroys the SDK
 * after it. The first test sets a breadcrumb, a user and custom data, then checks that a JS error
 * and a message report both carry them, along with each report's own fields. The second test hands
 * an uncaught exception to the default handler and expects it kept in local storage but not sent.
 * After a restart it expects the exception to be uploaded and removed from storage.
 */
package com.bw.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bw.crash.storage.CrashStorage;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BWCrashReportTest {

    @Before
    public void setUp() throws Exception {
        CrashTestSupport.startCollector(true);
        assertTrue(CrashTestSupport.startLikeTheApp());
    }

    @After
    public void tearDown() {
        CrashTestSupport.stop();
    }

    @Test
    public void jsErrorAndMessageReachTheCollectorWithContext() throws Exception {
        BWCrash.INSTANCE.leaveBreadcrumb("opened shop");
        BWCrash.INSTANCE.setUser("player-7", "Knight", null);
        BWCrash.INSTANCE.setCustomData("serverId", "s12");
        Map<String, Object> extra = new HashMap<>();
        extra.put("from", "cocos_js");
        extra.put("jsErrorType", "unhandledrejection");
        BWCrash.INSTANCE.reportJSError("unhandledrejection", "promise rejected", "at shop.js:10", extra);
        BWCrash.INSTANCE.reportMessage("low disk", LogLevel.ERROR);

        // Both reports are awaited in one condition, because either may reach the collector first.
        assertTrue(CrashTestSupport.await(() -> !CrashTestSupport.reports("unhandledrejection").isEmpty()
                && !CrashTestSupport.reports("message").isEmpty()));
        for (String type : new String[] {"unhandledrejection", "message"}) {
            JsonObject report = CrashTestSupport.reports(type).get(0).report;
            assertEquals("opened shop", report.getAsJsonArray("breadcrumbs").get(0).getAsJsonObject()
                    .get("message").getAsString());
            assertEquals("player-7", report.getAsJsonObject("user").get("id").getAsString());
            assertEquals("Knight", report.getAsJsonObject("user").get("name").getAsString());
            assertEquals("s12", report.getAsJsonObject("customData").get("serverId").getAsString());
            // platform is not set by this test; startLikeTheApp sets it right after init, so every
            // report started that way carries it.
            assertEquals("android_native", report.getAsJsonObject("customData").get("platform").getAsString());
        }
        JsonObject jsError = CrashTestSupport.reports("unhandledrejection").get(0).report;
        assertEquals("promise rejected", jsError.get("message").getAsString());
        assertEquals("cocos_js", jsError.getAsJsonObject("metadata").get("from").getAsString());
        // The level is checked as the enum's name, ERROR, inside metadata.
        assertEquals("ERROR", CrashTestSupport.reports("message").get(0).report
                .getAsJsonObject("metadata").get("level").getAsString());
    }

    @Test
    public void uncaughtExceptionIsStoredAndUploadedOnTheNextStart() throws Exception {
        // setUp's init has already run, so this default handler is the one the checks below expect
        // to store the crash; calling it directly with a made-up thread stands for a crash without
        // any thread dying.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        handler.uncaughtException(new Thread("worker"), new IllegalStateException("inventory corrupt"));

        // A second CrashStorage on the same Application reads the events the SDK saved.
        CrashStorage storage = new CrashStorage(CrashTestSupport.app(), false, null);
        assertEquals(1, storage.loadEvents().size());
        assertEquals("exception", storage.loadEvents().get(0).getType().name().toLowerCase());
        // The 300 ms pause gives any immediate upload time to happen, so the empty check shows the
        // crash is held for the next start.
        Thread.sleep(300);
        assertTrue(CrashTestSupport.reports("exception").isEmpty());

        // destroy followed by startLikeTheApp plays the app's next launch within the same process.
        BWCrash.INSTANCE.destroy();
        assertTrue(CrashTestSupport.startLikeTheApp());
        assertTrue(CrashTestSupport.await(() -> !CrashTestSupport.reports("exception").isEmpty()));
        JsonObject report = CrashTestSupport.reports("exception").get(0).report;
        assertTrue(report.get("message").getAsString().contains("inventory corrupt"));
        // await re-reads storage on each poll; the event must be gone once its upload is done.
        assertTrue(CrashTestSupport.await(() -> storage.loadEvents().isEmpty()));
    }
}
