package com.renlara.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renlara.sdk.common.Road7CommonLib;
import com.renlara.sdk.data.bean.EventBean;
import com.renlara.sdk.data.config.RDataConfig;
import com.renlara.sdk.data.db.RDataDBHelper;
import com.renlara.sdk.data.event.base.EventSource;
import com.renlara.sdk.data.event.base.TrackEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.server.AnalysisCollector;
import standin.server.StandInServer;

/** Events are kept in SQLite until the log center takes them, and kept when the upload fails. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the store as this test leaves it, not the app's start
public class RDataLogInstanceTest {

    private static RDataConfig config(String logUrl) {
        return new RDataConfig.RDataBuilder().setProject("test").setLogUrl(logUrl).setPrivacy(false).build();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static int stored() {
        return RDataDBHelper.getInstance().getRDataEventList(50).size();
    }

    @Test
    public void eventsAreStoredThenUploadedAndRemoved() throws Exception {
        Road7CommonLib.init(RuntimeEnvironment.getApplication());
        StandInServer server = StandInServer.start();
        RDataLogAnalytics analytics = RDataLogAnalytics.getInstance();

        // Before the privacy consent, startup events and tracked events only go to the store.
        analytics.init(config("http://127.0.0.1:1/closed"));
        analytics.trackEvent(new TrackEvent(EventSource.GAME, new EventBean("enterGame", "enter")));
        assertEquals(3, stored());

        // Consent sends the store; the log center cannot be reached, so everything stays.
        analytics.updatePrivacyState(true);
        await(() -> ShadowLog.getLogsForTag("RDataLog").stream()
                .anyMatch(l -> l.msg.startsWith("AnalysisUploadRequest request errorCode")));
        assertEquals(3, stored());

        // With the log center up, the next send empties the store.
        analytics.updateConfig(config(server.baseUrl() + AnalysisCollector.PATH));
        analytics.updatePrivacyState(false);
        analytics.updatePrivacyState(true);
        await(() -> stored() == 0);
        assertTrue(AnalysisCollector.received().stream().anyMatch(d -> d.contains("\"#event_name\":\"enterGame\"")));

        // Once consent is given, an event goes straight out.
        analytics.trackEvent(new TrackEvent(EventSource.GAME, new EventBean("roleLevel", "level")));
        await(() -> AnalysisCollector.received().stream().anyMatch(d -> d.contains("roleLevel")));
        assertEquals(0, stored());
    }
}
