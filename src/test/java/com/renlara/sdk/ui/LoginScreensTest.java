package com.renlara.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renlara.sdk.common.util.CryptogramUtils;
import com.renlara.sdk.common.util.ResourceUtils;
import com.renlara.sdk.core.Road7SDK;
import com.renlara.sdk.function.account.login.LoginType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Road7Server;
import standin.server.StandInServer;

/** Login, register, phone login and forgotten password, from the SDK's showLogin. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends ScreenTestSupport {

    /**
     * showLogin only asks the host to start an activity; openSdkActivity starts it from the
     * recorded intent and runs 600 ms of main-thread work.
     */
    private void showLogin(LoginType type) {
        Road7SDK.INSTANCE.showLogin(host, type);
        openSdkActivity();
    }

    @Test
    public void logsInByAccountAndPassword() {
        seedAccount("player01", "secret01", null);
        logInAs("player01", "secret01");
        assertEquals("player01", loggedIn.getUserName());
    }

    @Test
    public void aWrongPasswordReturnsToTheLoginScreen() {
        seedAccount("player04", "secret04", null);
        submitLogin("player04", "wrong004");
        // Waits for the login path to be logged with status 102, then for btn_login to be shown
        // again; loggedIn staying null shows no success callback came.
        waitFor(() -> logged(com.renlara.sdk.config.Constants.URL_ACCOUNT_LOGIN + " 102"));
        waitFor(() -> shown("btn_login"));
        assertTrue(loggedIn == null);
    }

    @Test
    public void emptyFieldsShowTheirMessageAndSendNothing() {
        showLogin(LoginType.ACCOUNT);
        int before = StandInServer.logLines().size();
        // The agreement box is ticked first, so the empty field under test is the only input
        // missing.
        tick("checkbox");
        tap("btn_login");
        assertEquals(ResourceUtils.getString("txt_account_empty"), lastToast());
        type("txt_account", "player02");
        tap("btn_login");
        assertEquals(ResourceUtils.getString("txt_password_empty"), lastToast());
        assertEquals(before, StandInServer.logLines().size());
        assertTrue(loggedIn == null);
    }

    @Test
    public void registersAndLogsIn() {
        showLogin(LoginType.ACCOUNT);
        tap("tv_account_register");
        // Lets the switch to the register step finish; the login step's views stay hidden in the
        // tree, and view() finds only shown ones.
        idle(600);
        type("txt_account", "newplayer7");
        type("txt_password", "newpass77");
        tick("checkbox");
        tap("btn_register");
        // A newly registered account has no real name yet, so that screen must be passed before
        // loginSuccess arrives.
        passRealName();
        waitFor(() -> loggedIn != null);
        assertEquals("newplayer7", loggedIn.getUserName());
        assertTrue(logged(com.renlara.sdk.config.Constants.URL_REGISTER_AND_LOGIN + " 200"));
    }

    @Test
    public void logsInByPhoneWithTheSmsCode() {
        showLogin(LoginType.TEL_PHONE);
        type("txt_phone", "13800138001");
        tap("txt_send_code");
        waitFor(() -> logged("sms code to 13800138001"));
        type("txt_verify_code", smsCode("13800138001"));
        tick("checkbox");
        tap("btn_login");
        passRealName();
        waitFor(() -> loggedIn != null);
        assertEquals("13800138001", loggedIn.getUserName());
    }

    @Test
    public void resetsAForgottenPasswordAndLogsInWithIt() {
        Road7Server.Account account = seedAccount("player03", "oldpass3", "13800138003");
        showLogin(LoginType.ACCOUNT);
        tap("tv_forget_pwd");
        idle(600);
        type("txt_account", "player03");
        tap("btn_next");
        waitFor(() -> shown("txt_phone_tips"));
        tap("txt_send_code");
        waitFor(() -> logged("sms code to 13800138003"));
        type("txt_verify_code", smsCode("13800138003"));
        tap("btn_next");
        waitFor(() -> shown("txt_password1"));
        type("txt_password1", "newpass33");
        type("txt_password2", "newpass34");
        int before = StandInServer.logLines().size();
        tap("btn_ok");
        // The mismatched second password is refused on the screen, and the unchanged log size
        // shows no reset request was sent.
        assertEquals(ResourceUtils.getString("txt_check_password_err"), lastToast());
        assertEquals(before, StandInServer.logLines().size());
        type("txt_password2", "newpass33");
        tap("btn_ok");
        waitFor(() -> CryptogramUtils.encryptMD5("newpass33").equals(account.pwd));
        idle(600);
        tap("btn_confirm");
        waitFor(() -> loggedIn != null);
        assertEquals("player03", loggedIn.getUserName());
        assertFalse(events.contains("loginFail"));
    }
}
