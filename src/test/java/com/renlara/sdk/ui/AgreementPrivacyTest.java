package com.renlara.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renlara.sdk.common.util.SpUtils;
import com.renlara.sdk.core.Road7SDK;
import com.renlara.sdk.function.privacy.manager.impl.PrivacyManagerImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import standin.server.Road7Server;
import standin.server.StandInServer;

/** The privacy dialog the SDK shows at init, and the agreement dialog before a silent login. */
@RunWith(RobolectricTestRunner.class)
public class AgreementPrivacyTest extends ScreenTestSupport {

    @Override
    protected void beforeInit() {
        // A new install: no consent remembered in this process, and silent login offered.
        try {
            Field field = PrivacyManagerImpl.class.getDeclaredField("isShowPrivacy");
            field.setAccessible(true);
            field.setBoolean(PrivacyManagerImpl.getInstance(), false);
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field fails the test here, rather than letting it run with
            // whatever value an earlier test left.
            throw new AssertionError(e);
        }
        Road7Server.PUBLICS.put("silenceLoginFlag", "1");
    }

    @After
    public void restore() {
        Road7Server.PUBLICS.put("silenceLoginFlag", "0");
    }

    @Override
    protected String protocolUrl() {
        // startSdk reads this twice, once for the config and once to decide whether to wait for
        // init; any non-empty value makes it skip that wait.
        return StandInServer.start().baseUrl() + "/standin/page/";
    }

    @Test
    public void acceptingThePrivacyTermsStartsTheSdk() {
        tap("btn_positive");
        waitFor(() -> events.contains("init"));
        assertTrue(SpUtils.getBoolean("is_privacy_policy_state"));
    }

    @Test
    public void refusingThePrivacyTermsStopsTheSdk() {
        tap("btn_negative");
        tap("btn_confirm");
        // Advances the looper clock so that delayed main-thread work after the refusal runs;
        // without it, the missing init event would prove nothing.
        idle(600);
        assertTrue(events.contains("privacyRefused"));
        assertFalse(events.contains("init"));
        assertFalse(SpUtils.getBoolean("is_privacy_policy_state"));
    }

    @Test
    public void acceptingTheAgreementLogsInSilently() {
        tap("btn_positive");
        waitFor(() -> events.contains("init"));
        // With silenceLoginFlag at "1", silentLogin shows the agreement dialog; idle(0) lets it
        // appear before btn_confirm is looked up.
        Road7SDK.INSTANCE.silentLogin(host);
        idle(0);
        tap("btn_confirm");
        passRealName();
        waitFor(() -> loggedIn != null);
        assertEquals(2, loggedIn.getUserType());
        assertTrue(SpUtils.getBoolean("is_selected_user_agreement", false));
    }

    @Test
    public void refusingTheAgreementQuitsWithoutLoggingIn() {
        tap("btn_positive");
        waitFor(() -> events.contains("init"));
        // Counted after init, so the later comparison covers only the requests made once the
        // agreement dialog is up.
        long before = logins();
        Road7SDK.INSTANCE.silentLogin(host);
        idle(0);
        tap("btn_cancel");
        assertTrue(host.isFinishing());
        assertEquals(before, logins());
    }

    /** Requests of the user service (the device activation after init goes on asynchronously). */
    private static long logins() {
        return StandInServer.logLines().stream().filter(l -> l.contains("user-sdk/")).count();
    }
}
