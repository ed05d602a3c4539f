package com.bw.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bw.crash.storage.CrashStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.server.CrashCollector;

@RunWith(RobolectricTestRunner.class)
public class BWCrashStartTest {

    @After
    public void tearDown() {
        CrashTestSupport.stop();
    }

    @Test
    public void gateOnInitialisesAndReportsTheActiveDay() throws Exception {
        CrashTestSupport.startCollector(true);
        assertTrue(CrashTestSupport.startLikeTheApp());
        assertTrue(BWCrash.INSTANCE.isInitialized());
        assertTrue(CrashTestSupport.await(() -> !CrashTestSupport.reports("active").isEmpty()));
        assertEquals("5.8.0", CrashTestSupport.reports("active").get(0).report.get("appVersion").getAsString());
    }

    @Test
    public void gateOffKeepsTheSdkOffAndPurgesItsQueue() throws Exception {
        CrashTestSupport.startCollector(true);
        CrashTestSupport.startLikeTheApp();
        BWCrash.INSTANCE.setUploadProcess(false);
        BWCrash.INSTANCE.reportJSError("error", "queued while offline", "at a()", Collections.emptyMap());
        CrashStorage storage = new CrashStorage(CrashTestSupport.app(), false, null);
        assertTrue(CrashTestSupport.await(() -> !storage.loadEvents().isEmpty()));

        CrashCollector.setSdkEnabled(false);
        assertFalse(CrashTestSupport.startLikeTheApp());
        assertFalse(BWCrash.INSTANCE.isInitialized());
        assertTrue(storage.loadEvents().isEmpty());
        assertTrue(CrashTestSupport.reports("error").isEmpty());
    }
}
