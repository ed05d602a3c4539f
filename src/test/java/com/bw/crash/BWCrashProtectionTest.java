/*
 * Checks BWCrash's protections against one collector run. A user-data key named password is
 * refused. The same JS error sent twice yields one report. Thirteen errors in quick succession
 * leave ten at the collector, and the login message arrives with its email and IP address removed.
 * tearDown destroys the SDK after each test, so the next test starts it afresh.
 */
package com.bw.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import standin.server.CrashCollector;

@RunWith(RobolectricTestRunner.class)
public class BWCrashProtectionTest {

    @After
    public void tearDown() {
        CrashTestSupport.stop();
    }

    @Test
    public void dedupeRateLimitAndPrivacyHold() throws Exception {
        CrashTestSupport.startCollector(true);
        assertTrue(CrashTestSupport.startLikeTheApp());
        assertFalse(BWCrash.INSTANCE.putUserData("password", "hunter2"));
        String leaky = "login failed for mail.me@example.com from 192.168.1.20";
        BWCrash.INSTANCE.reportJSError("error", leaky, "at login.js:3", Collections.emptyMap());
        BWCrash.INSTANCE.reportJSError("error", leaky, "at login.js:3", Collections.emptyMap());
        for (int i = 1; i <= 11; i++) {
            BWCrash.INSTANCE.reportJSError("error", "distinct error " + i, "at e" + i + ".js:1",
                    Collections.emptyMap());
        }

        // Waiting for ten and then sleeping 500 ms gives an eleventh report time to show up, so
        // the exact count below can catch it.
        assertTrue(CrashTestSupport.await(() -> CrashTestSupport.reports("error").size() >= 10));
        Thread.sleep(500);
        List<CrashCollector.Received> errors = CrashTestSupport.reports("error");
        // 13 reports: one duplicate dropped, then 10 per minute allowed.
        assertEquals(10, errors.size());
        // Distinct fingerprints show that the ten survivors are ten different errors and not
        // repeats of the duplicated one.
        assertEquals(10, errors.stream().map(r -> r.report.get("fingerprint").getAsString())
                .collect(Collectors.toSet()).size());
        // The login report is found by its prefix because its address parts are expected to differ
        // from what was sent.
        JsonObject first = errors.stream().filter(r -> r.report.get("message").getAsString().startsWith("login"))
                .findFirst().get().report;
        String message = first.get("message").getAsString();
        assertFalse(message.contains("mail.me@example.com"));
        assertFalse(message.contains("192.168.1.20"));
    }
}
