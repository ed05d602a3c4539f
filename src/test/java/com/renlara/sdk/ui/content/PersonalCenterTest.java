package com.renlara.sdk.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.renlara.sdk.common.util.CryptogramUtils;
import com.renlara.sdk.common.util.ResourceUtils;
import com.renlara.sdk.core.Road7SDK;
import com.renlara.sdk.function.account.AccountManager;
import com.renlara.sdk.ui.ScreenTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.server.Road7Server;

/** The personal center and what it opens, from the SDK's openPersonalCenter for a logged-in account. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest extends ScreenTestSupport {
    /**
     * A list rather than a flag, so a second close call would show up in the equality check.
     */
    private final List<Integer> closed = new ArrayList<>();

    private Road7Server.Account openFor(String phone) {
        // The suffix is System.nanoTime() % 100000, for example 1234567890 gives center67890, so
        // accounts from different tests in one JVM get different names.
        Road7Server.Account account = seedAccount("center" + System.nanoTime() % 100000, "center01", phone);
        logInAs(account.userName, "center01");
        Road7SDK.INSTANCE.openPersonalCenter(host, closed::add);
        openSdkActivity();
        return account;
    }

    private void sendCodeTo(String phone) {
        type("txt_phone", phone);
        tap("txt_send_code");
        waitFor(() -> logged("sms code to " + phone));
        // Typed only after the wait, because smsCode asserts that a code is logged and takes the
        // last one sent to that phone.
        type("txt_verify_code", smsCode(phone));
    }

    @Test
    public void opensForALoggedInAccountAndClosesWithCodeZero() {
        Road7Server.Account account = openFor(null);
        assertEquals(account.userName, ((TextView) view("tv_account")).getText().toString());
        // performClick bypasses tap's one-second spacing; the callback must then have received
        // exactly one code, 0.
        view("layout_right").performClick();
        assertEquals(List.of(0), closed);
    }

    @Test
    public void changesThePasswordAndLogsInWithTheNewOne() {
        Road7Server.Account account = openFor("13900139001");
        tap("layout_change_psw");
        sendCodeTo("13900139001");
        type("txt_password1", "changed01");
        type("txt_password2", "changed01");
        tap("btn_ok");
        waitFor(() -> CryptogramUtils.encryptMD5("changed01").equals(account.pwd));
        // Cleared so that the wait below sees the login that follows the password change, not the
        // one made in openFor.
        loggedIn = null;
        idle(600);
        tap("btn_confirm");
        // Confirming leads the SDK to start another activity, which must be opened before the new
        // login can finish.
        openSdkActivity();
        waitFor(() -> loggedIn != null);
        assertEquals(account.userName, loggedIn.getUserName());
    }

    @Test
    public void bindsAPhoneWithAnSmsCode() {
        Road7Server.Account account = openFor(null);
        tap("layout_safe_set");
        int before = logLines();
        // With no phone typed, btn_ok1 shows the phone hint toast, and the unchanged log size
        // shows no request went out.
        tap("btn_ok1");
        assertEquals(ResourceUtils.getString("txt_hint_phone"), lastToast());
        assertEquals(before, logLines());
        sendCodeTo("13900139002");
        tap("btn_ok1");
        waitFor(() -> "13900139002".equals(account.telephone));
        waitFor(() -> "13900139002".equals(AccountManager.INSTANCE.getLoginInfo().getTelephone()));
    }

    @Test
    public void changesTheBoundPhone() {
        Road7Server.Account account = openFor("13900139003");
        tap("layout_safe_set");
        // The account already has a bound phone, so the code is sent without typing a number; the
        // new phone is entered on the view shown after btn_next.
        tap("txt_send_code");
        waitFor(() -> logged("sms code to 13900139003"));
        type("txt_verify_code", smsCode("13900139003"));
        tap("btn_next");
        waitFor(() -> shown("verifyCodeView"));
        sendCodeTo("13900139004");
        tap("btn_ok");
        waitFor(() -> "13900139004".equals(account.telephone));
    }

    @Test
    public void realNameRefusesAnInvalidIdOnTheScreenThenAcceptsAValidOne() {
        Road7Server.Account account = seedAccount("named" + System.nanoTime() % 100000, "named001", null);
        // With verified cleared and no identity number, the login opens the real-name screen;
        // submitLogin is used because logInAs would wait for a login that first needs that screen.
        account.verified = 0;
        account.idCard = null;
        submitLogin(account.userName, "named001");
        openSdkActivity();
        type("txt_real_name", "李四");
        type("txt_identity", "110105194912310021");
        int before = logLines();
        // This identity number is refused on the screen: the log size is the same after the tap.
        tap("btn_submit");
        assertEquals(before, logLines());
        type("txt_identity", ADULT_ID);
        tap("btn_submit");
        tap("btn_confirm");
        waitFor(() -> loggedIn != null);
        assertEquals(ADULT_ID, account.idCard);
    }

    @Test
    public void listsPastOrdersTenAtATime() {
        Road7Server.Account account = seedAccount("orders" + System.nanoTime() % 100000, "orders01", null);
        // Twelve orders belong to this account, which is one full page of ten and a second page of
        // two.
        for (int i = 0; i < 12; i++) {
            Road7Server.Order order = new Road7Server.Order();
            order.transactionId = "T" + account.userId + "-" + i;
            order.userId = account.userId;
            order.amount = String.valueOf(i + 1);
            order.currency = "CNY";
            order.type = 104;
            order.clientTime = String.format("2026-01-01 10:%02d:00", i);
            Road7Server.ORDERS.put(order.transactionId, order);
        }
        logInAs(account.userName, "orders01");
        Road7SDK.INSTANCE.openPersonalCenter(host, closed::add);
        openSdkActivity();
        tap("btn_check_charge");
        waitFor(() -> shown("listView"));
        ListView list = view("listView");
        // The footer row is left out of the count, and the first page shows ten orders.
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 10);
        // Rows take positions 0 to 9, so position 10 is the footer, and clicking it asks for the
        // next page.
        list.getAdapter().getView(10, null, list).performClick();
        // The footer loads the next page from the stored orders: a page short of ten is the last.
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 12);
        // With twelve rows, the footer moves to position 12 and now shows the no-more-orders text.
        TextView footer = (TextView) list.getAdapter().getView(12, null, list);
        assertEquals(ResourceUtils.getString("txt_no_more_order"), footer.getText().toString());
    }

    private static int logLines() {
        return standin.server.StandInServer.logLines().size();
    }
}
