/*
 * Drives the SDK's pay flow end to end under Robolectric. Each test logs in a seeded account and
 * calls onPay with a fixed role and a "60 gems" order, then works the dialog through its view ids.
 * A PayCallBack records each outcome as text in results, and paySuccess also keeps its bean in
 * paid. Orders are read back from Road7Server.ORDERS by the account's user id, and a test can
 * change an order's status there to steer what the dialog reports. The calls go in this order: log
 * in, pay, choose a channel, then close the dialog to get the callback.
 */
package com.renlara.sdk.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.renlara.sdk.config.Constants;
import com.renlara.sdk.core.Road7SDK;
import com.renlara.sdk.function.pay.bean.PayBean;
import com.renlara.sdk.function.pay.bean.PayChannelBean;
import com.renlara.sdk.function.pay.bean.PayResultBean;
import com.renlara.sdk.function.submit.bean.GameRoleBean;
import com.renlara.sdk.interfaces.PayCallBack;
import com.renlara.sdk.ui.ScreenTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.server.IntegrationServer;
import standin.server.Road7Server;

/** The pay dialog and its order flow, from the SDK's onPay with a product and a role. */
@RunWith(RobolectricTestRunner.class)
public class PayDialogTest extends ScreenTestSupport {
    private Road7Server.Account account;
    /**
     * Outcomes in the order they arrive: "success", "cancel", or "fail " plus the code, such as
     * "fail 241". Tests compare index 0.
     */
    private final List<String> results = new ArrayList<>();
    private PayResultBean paid;

    @Before
    public void seed() {
        // Maps the product name used in pay() to the amount "60" in the server's product table.
        IntegrationServer.PRODUCTS.put("60 gems", "60");
        // The user name takes nanoTime modulo 100000, such as "payer4821", so names repeat only
        // when two runs hit the same remainder.
        account = seedAccount("payer" + System.nanoTime() % 100000, "paypass1", null);

    }

    private void pay() {
        GameRoleBean role = new GameRoleBean();
        role.setGameZoneId("1");
        role.setRoleId("r1");
        role.setRoleName("hero");
        role.setRoleLevel(10);
        PayBean payBean = new PayBean();
        payBean.setProductName("60 gems");
        payBean.setProductId("gems60");
        payBean.setMoney("60");
        payBean.setGameOrderId("g" + System.nanoTime());
        payBean.setRoleBean(role);
        // Each outcome is recorded only as text, so tests wait until results is non-empty before
        // reading it.
        Road7SDK.INSTANCE.onPay(host, payBean, new PayCallBack() {
            // Not recorded, so results holds only the final outcomes.
            @Override
            public void initCheckOrderSuccess(PayResultBean payResultBean) {
            }

            @Override
            public void paySuccess(PayResultBean payResultBean) {
                paid = payResultBean;
                results.add("success");
            }

            @Override
            public void payFail(int code, String message) {
                results.add("fail " + code);
            }

            @Override
            public void payCancel() {
                results.add("cancel");
            }
        });
    }

    private void openDialog() {
        logInAs(account.userName, "paypass1");
        pay();
        waitFor(() -> dialog() instanceof PayDialog && dialog().isShowing());
    }

    /**
     * Clicks every row whose channel code equals code, then confirms. If no row matches,
     * pay_confirm is still tapped.
     */
    private void choose(String code) {
        ListView list = view("pay_channel_list");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (code.equals(((PayChannelBean) list.getAdapter().getItem(i)).getCode())) {
                list.getAdapter().getView(i, null, list).performClick();
            }
        }
        tap("pay_confirm");
    }

    /**
     * Waits until the server holds an order for this account, then returns the first match. With
     * several orders for the user, which one comes first depends on the map's iteration order.
     */
    private Road7Server.Order order() {
        waitFor(() -> Road7Server.ORDERS.values().stream().anyMatch(o -> o.userId == account.userId));
        return Road7Server.ORDERS.values().stream().filter(o -> o.userId == account.userId).findFirst().get();
    }

    /**
     * Clicking the dialog's layout_right view closes it. Tests close only after a result screen is
     * shown, then wait for the callback.
     */
    private void close() {
        dialog().findViewById(com.renlara.sdk.common.util.ResourceUtils.getId("layout_right")).performClick();
    }

    @Test
    public void listsTheChannelsAndTheAmount() {
        openDialog();
        ListView list = view("pay_channel_list");
        // Three channels are expected for this product.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("60 gems", ((TextView) view("product_name")).getText().toString());
        assertTrue(((TextView) view("money")).getText().toString().contains("60"));
    }

    @Test
    public void wechatWithoutTheAppReportsTheFailure() {
        openDialog();
        // With the WeChat app absent, the order is still created at the product amount, but the
        // payment ends on the pay_fail screen.
        choose(PayDialog.PAY_CHANNEL_WECHAT);
        assertEquals("60", order().amount);
        waitFor(() -> shown("pay_fail"));
        close();
        waitFor(() -> !results.isEmpty());
        assertEquals("fail 111111", results.get(0));
    }

    @Test
    public void closingQueriesTheOrderAndReportsCancel() {
        openDialog();
        // Closing before any payment makes the SDK query the order; the order is still UNPAID, so
        // the callback reports cancel.
        choose(PayDialog.PAY_CHANNEL_WECHAT_QR_CODE);
        Road7Server.Order order = order();
        waitFor(() -> shown("pay_qr_code"));
        close();
        waitFor(() -> !results.isEmpty());
        assertEquals("cancel", results.get(0));
        assertTrue(logged(Constants.URL_QUERY_PAY));
        assertEquals(Road7Server.UNPAID, order.status);
    }

    @Test
    public void anOrderMarkedPaidReportsSuccessWithItsId() {
        openDialog();
        choose(PayDialog.PAY_CHANNEL_WECHAT_QR_CODE);
        Road7Server.Order order = order();
        // Setting the status on the server's order directly, with no user action, is enough for
        // the dialog to show pay_success.
        order.status = Road7Server.PAID;
        waitFor(() -> shown("pay_success"));
        close();
        waitFor(() -> !results.isEmpty());
        assertEquals("success", results.get(0));
        assertEquals(order.transactionId, paid.getTransactionId());
    }

    @Test
    public void aMinorOverTheLimitIsRefusedBeforeAnyOrder() {
        // Set on the account before logging in, so the login sees an age of 12.
        account.idCard = "110105201401010015";
        account.age = 12;
        logInAs(account.userName, "paypass1");
        pay();
        // A prompt with btn_confirm appears instead of the pay dialog, and confirming it ends the
        // flow with code 241.
        waitFor(() -> shown("btn_confirm"));
        tap("btn_confirm");
        waitFor(() -> !results.isEmpty());
        assertEquals("fail 241", results.get(0));
        assertTrue(Road7Server.ORDERS.values().stream().noneMatch(o -> o.userId == account.userId));
        // Passes only when the current dialog is not a PayDialog.
        assertNull(dialog() instanceof PayDialog ? dialog() : null);
    }
}
