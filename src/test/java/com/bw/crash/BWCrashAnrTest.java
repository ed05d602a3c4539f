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

        // The main looper is not run for two watchdog periods (anrTimeout 5 s): the main thread is blocked.
        long until = System.currentTimeMillis() + 11_000;
        while (System.currentTimeMillis() < until) {
            Thread.sleep(100);
        }
        assertTrue(CrashTestSupport.await(() -> !CrashTestSupport.reports("anr").isEmpty()));
        assertEquals(1, CrashTestSupport.reports("anr").size());
        JsonObject anr = CrashTestSupport.reports("anr").get(0).report;
        assertEquals("watchdog", anr.getAsJsonObject("metadata").get("source").getAsString());
        assertTrue(anr.get("stack").getAsString().contains("BWCrashAnrTest"));
        // Marked for the exit-info collector, so the next start does not report it again.
        assertTrue(CrashTestSupport.app().getSharedPreferences("bw_crash_exit_info", 0).getAll().keySet()
                .stream().anyMatch(key -> key.startsWith("watchdog_anr_")));
    }
}
