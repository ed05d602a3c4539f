package com.bw.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BWCrashAnrTest {

    @After
    public void tearDown() {
        CrashTestSupport.stop();
    }

    @Test
    public void watchdogReportsABlockedMainThreadOnce() throws Exception {
        CrashTestSupport.startCollector(true);
        assertTrue(CrashTestSupport.startLikeTheApp());
        ShadowLooper.idleMainLooper();

        // The main looper is not run (the main thread is blocked) until the watchdog has reported it, or
        // for 60 s, well above its two periods (anrTimeout 5 s) even on a loaded machine.
        long until = System.currentTimeMillis() + 60_000;
        while (!watchdogReported() && System.currentTimeMillis() < until) {
            Thread.sleep(100);
        }
        assertTrue(CrashTestSupport.await(() -> !CrashTestSupport.reports("anr").isEmpty()));
        assertEquals(1, CrashTestSupport.reports("anr").size());
        JsonObject anr = CrashTestSupport.reports("anr").get(0).report;
        assertEquals("watchdog", anr.getAsJsonObject("metadata").get("source").getAsString());
        assertTrue(anr.get("stack").getAsString().contains("BWCrashAnrTest"));
        // Marked for the exit-info collector, so the next start does not report it again.
        assertTrue(watchdogReported());
    }

    private static boolean watchdogReported() {
        return CrashTestSupport.app().getSharedPreferences("bw_crash_exit_info", 0).getAll().keySet()
                .stream().anyMatch(key -> key.startsWith("watchdog_anr_"));
    }
}
