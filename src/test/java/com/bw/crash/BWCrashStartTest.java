/*
 * Covers how BWCrash starts. With the gate on, it initialises and sends an active report carrying
 * the configured app version. A remote config that asks for encrypted BWTP_V2 transport seals
 * later uploads. With the gate off, startLikeTheApp returns false, the SDK stays off and queued
 * events are purged. Consent given after init starts the SDK even when the config fetch brings
 * nothing. Stored session state stays readable when the storage secret changes, while native
 * metadata saved under a different secret reads as empty.
 */
package com.bw.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bw.crash.core.SessionManager;
import com.bw.crash.native_.NativeMetadataStore;
import com.bw.crash.storage.CrashStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import kotlin.Unit;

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
        // 5.8.0 is the appVersion that startLikeTheApp puts into the config.
        assertEquals("5.8.0", CrashTestSupport.reports("active").get(0).report.get("appVersion").getAsString());
    }

    @Test
    public void remoteConfigSealsUploadsWithTheV2Transport() throws Exception {
        CrashTestSupport.startCollector(true);
        // The collector serves this config to the SDK's own config fetch, after startCollector has
        // reset it to an empty object.
        CrashCollector.setSdkConfig("{\"uploadProtection\":\"ENCRYPTED\",\"transportProtocol\":\"BWTP_V2\","
                + "\"transportKeyId\":\"k1\",\"transportSecret\":\"s3cret\"}");
        // The collector is given the same key id and secret, so it can unseal what the SDK sends.
        CrashCollector.setTransportSecret("k1", "s3cret");
        assertTrue(CrashTestSupport.startLikeTheApp());
        // The starter's gate fetch, then the SDK's own config fetch, applied when its thread ends.
        assertTrue(CrashTestSupport.await(() -> CrashCollector.configRequests() >= 2 && Thread.getAllStackTraces()
                .keySet().stream().noneMatch(thread -> thread.getName().equals("BWCrash-RemoteConfig"))));

        // The error is sent only after the config thread has ended, so the upload goes out under
        // the new transport.
        BWCrash.INSTANCE.reportJSError("error", "sealed report", "at a.js:1", Collections.emptyMap());
        assertTrue(CrashTestSupport.await(() -> !CrashTestSupport.reports("error").isEmpty()));
        CrashCollector.Received received = CrashTestSupport.reports("error").get(0);
        // sealing records the transport the collector unsealed the report with.
        assertEquals("bwtp-v2", received.sealing);
        assertEquals("sealed report", received.report.get("message").getAsString());
    }

    @Test
    public void gateOffKeepsTheSdkOffAndPurgesItsQueue() throws Exception {
        CrashTestSupport.startCollector(true);
        CrashTestSupport.startLikeTheApp();
        // With uploading off, the error is expected to stay in local storage, which gives the
        // purge below something to remove.
        BWCrash.INSTANCE.setUploadProcess(false);
        BWCrash.INSTANCE.reportJSError("error", "queued while offline", "at a()", Collections.emptyMap());
        CrashStorage storage = new CrashStorage(CrashTestSupport.app(), false, null);
        assertTrue(CrashTestSupport.await(() -> !storage.loadEvents().isEmpty()));

        CrashCollector.setSdkEnabled(false);
        // The gate reads false, so startLikeTheApp destroys the running SDK and clears its five
        // preference files, bw_crash_events among them.
        assertFalse(CrashTestSupport.startLikeTheApp());
        assertFalse(BWCrash.INSTANCE.isInitialized());
        assertTrue(storage.loadEvents().isEmpty());
        // The queued error was purged before any upload, so the collector never receives it.
        assertTrue(CrashTestSupport.reports("error").isEmpty());
    }

    @Test
    public void consentGivenLaterStartsTheSdkWhenTheFetchBringsNoConfig() throws Exception {
        CrashTestSupport.startCollector(true);
        // The config route answers with a null body, so the fetch brings no config.
        CrashCollector.setSdkConfig("null");
        // init is called directly, skipping the gate, with consent required and not yet given, so
        // the SDK must stay uninitialised.
        BWCrash.INSTANCE.init(CrashTestSupport.app(), config -> {
            config.setAppId(CrashTestSupport.APP_ID);
            config.setAppKey(CrashTestSupport.APP_KEY);
            config.setRegion("cn");
            config.setConsentRequired(true);
            config.setHasUserConsent(false);
            return Unit.INSTANCE;
        });
        assertFalse(BWCrash.INSTANCE.isInitialized());
        BWCrash.INSTANCE.setConsentGranted(true);
        // Initialisation follows the consent asynchronously, so it is polled for and not checked
        // at once.
        assertTrue(CrashTestSupport.await(BWCrash.INSTANCE::isInitialized));
    }

    @Test
    public void storedStateIsReadAfterTheStorageSecretChanges() {
        // a session saved without protection, then sealed with one secret, is read under the next
        new SessionManager(CrashTestSupport.app(), true, 30_000L, null).renewSession();
        // The session was saved above without a secret; a positive start time shows that this
        // reader, given the APP_ID:APP_KEY secret, can still read it.
        SessionManager sealed = new SessionManager(CrashTestSupport.app(), true, 30_000L, "YOUR_APP_ID:YOUR_APP_KEY");
        assertTrue(sealed.getSessionStartTime() > 0);
        sealed.renewSession();
        // A third secret still yields a session from renewSession, even though the state was last
        // written under a different secret.
        assertNotNull(new SessionManager(CrashTestSupport.app(), true, 30_000L, "other:key").renewSession());

        // native metadata sealed with another secret reads as empty
        new NativeMetadataStore(CrashTestSupport.app(), "other:key")
                .save("5.8.0", null, null, null, null, null, null, null, null, null);
        // Metadata saved under other:key is read back under the app's own secret, and appVersion
        // comes back null.
        assertNull(new NativeMetadataStore(CrashTestSupport.app(), "YOUR_APP_ID:YOUR_APP_KEY").load().getAppVersion());
    }
}
