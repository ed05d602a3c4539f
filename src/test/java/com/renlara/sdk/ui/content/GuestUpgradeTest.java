/*
 * Walks a guest login from the phone login screen, the upgrade prompt after it and the phone
 * binding, then checks that the logged-in account carries the phone number and user type 1. Each
 * step waits for the next step's button to be shown, because requests answer on other threads and
 * earlier steps stay hidden in the tree.
 */
package com.renlara.sdk.ui.content;

import static org.junit.Assert.assertEquals;

import com.renlara.sdk.core.Road7SDK;
import com.renlara.sdk.function.account.login.LoginType;
import com.renlara.sdk.ui.ScreenTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A guest plays, then turns the account into a phone account from the prompt after login. */
@RunWith(RobolectricTestRunner.class)
public class GuestUpgradeTest extends ScreenTestSupport {

    @Test
    public void upgradesAGuestToAPhoneAccountAndLogsInWithIt() {
        Road7SDK.INSTANCE.showLogin(host, LoginType.TEL_PHONE);
        openSdkActivity();
        tick("checkbox");
        tap("tv_guest_login");
        waitFor(() -> shown("btn_confirm"));
        tap("btn_confirm");
        waitFor(() -> shown("btn_update"));
        tap("btn_update");
        waitFor(() -> shown("btn_bind"));
        type("txt_phone", "13700137001");
        tap("txt_send_code");
        waitFor(() -> logged("sms code to 13700137001"));
        type("txt_verify_code", smsCode("13700137001"));
        // The bind screen has its own agreement box, which must be ticked again.
        tick("checkbox");
        tap("btn_bind");
        passRealName();
        waitFor(() -> loggedIn != null);
        assertEquals("13700137001", loggedIn.getUserName());
        assertEquals(1, loggedIn.getUserType());
    }
}
