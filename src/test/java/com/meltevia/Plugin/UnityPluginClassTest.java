/*
 * Drives the "GameManager" instance of UnityPluginClass as a Unity game calls it and checks the
 * messages recorded in UnityPlayer.SENT, which sent() reads back newest first by method name. Each
 * test starts StandInServer, points the SDK's game and client URLs at it, clears SENT and sets a
 * plain activity as Unity's current activity. Flows with screens run the main looper through
 * await, which also starts any activity the SDK launches. touch presses views that find locates by
 * id on the topmost dialog or activity, and it waits over a second before each press.
 */
package com.meltevia.Plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.meltevia.integrate.MelteViaApplication;
import com.meltevia.integrate.MelteviaSDK;
import com.meltevia.integrate.MelteviaState;
import com.meltevia.integrate.manager.SDKConfigManager;
import com.renlara.sdk.common.util.CryptogramUtils;
import com.renlara.sdk.common.util.ResourceUtils;
import com.renlara.sdk.core.FakeAndroidKeyStore;
import com.renlara.sdk.data.bean.RDataEvent;
import com.renlara.sdk.data.db.RDataDBHelper;
import com.renlara.sdk.db.AccountDBManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.Road7Server;
import standin.server.StandInServer;

/** What a Unity game gets back through UnitySendMessage for each call it makes on UnityPluginClass. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MelteViaApplication.class)
public class UnityPluginClassTest {

    /**
     * Looked up in each setUp, after UnityPlayer.currentActivity has been set.
     */
    private UnityPluginClass unity;
    /**
     * Every controller this test started, in start order; tearDown winds them down newest first
     * and find treats the last one as the screen on top.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Only the first test in the JVM picks the port: binding port 0 on the server's host lets
        // the system choose a free one, and the socket closes before the number is published, so
        // later tests reuse the same property.
        if (System.getProperty("standin.port") == null) {
            try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName(StandInServer.HOST))) {
                System.setProperty("standin.port", String.valueOf(socket.getLocalPort()));
            }
        }
        String base = StandInServer.start().baseUrl();
        // Both config URLs point at StandInServer, so the SDK's requests in these tests go to it.
        SDKConfigManager.getInstance().updateConfigValue("gameUrl", base);
        SDKConfigManager.getInstance().updateConfigValue("sdk_client_url", base);
        FakeAndroidKeyStore.install();
        AccountDBManager.INSTANCE.init(RuntimeEnvironment.getApplication());
        // SENT is static; clearing it keeps sent() and the fixed indexes in
        // configAndDataAnswerTheirCallbacks from seeing an earlier test's messages.
        UnityPlayer.SENT.clear();
        // Going through start records this activity too, so tearDown stops it.
        UnityPlayer.currentActivity = start(Robolectric.buildActivity(Activity.class)).get();
        unity = UnityPluginClass.GetInstance("GameManager");
    }

    @After
    public void tearDown() {
        // Activities left started would count as a foreground app for later tests.
        for (int i = started.size() - 1; i >= 0; i--) {
            // Reverse order stops the most recent screen before the ones beneath it.
            started.get(i).pause().stop().destroy();
        }
    }

    /**
     * setup() takes the activity through create, start and resume before the controller is
     * returned.
     */
    private ActivityController<? extends Activity> start(ActivityController<? extends Activity> controller) {
        started.add(controller);
        return controller.setup();
    }

    /** Runs main-thread work and the SDK screens it starts until the condition holds or 5 s pass. */
    private void await(BooleanSupplier condition) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // At most 50 rounds of 100 ms looper time, about 5 s. On timeout it returns quietly, and
        // the caller's next lookup or assertion shows the failure.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Each round takes one pending intent, so a chain of screens starts one per round; an
            // intent with no component is not started.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(Robolectric.buildActivity(getClass().getClassLoader().loadClass(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next));
            }
            // The real sleep gives work on other threads time to post its results back to the main
            // looper.
            Thread.sleep(20);
        }
    }

    /** A finger on the view: the SDK's buttons take touches, one a second. */
    private void touch(String name) throws Exception {
        // Waiting 1.1 s first keeps each press outside the one-second window of the one before.
        Thread.sleep(1100);
        View view = find(name);
        // A down and an up at (1,1) with no move between them make a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // The condition is never true, so await runs all 50 rounds; each touch therefore costs
        // about 5 s of looper time plus the opening wait.
        await(() -> false); // the screens' animations and posted work
    }

    /** The view of that id name on the SDK's screen on top: its latest shown dialog, else its activity. */
    private View find(String idName) {
        // Inserting each showing dialog at the front puts the latest shown dialog first. The
        // newest started activity goes last, so the topmost match wins.
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) roots.add(0, dialog.getWindow().getDecorView());
        }
        roots.add(started.get(started.size() - 1).get().getWindow().getDecorView());
        for (View root : roots) {
            View view = root.findViewById(ResourceUtils.getId(idName));
            // isShown passes over views that exist in the layout but are hidden themselves or
            // through a parent.
            if (view != null && view.isShown()) return view;
        }
        return null;
    }

    /** The latest message Unity got for method, or null. */
    private static String sent(String method) {
        // Scanning from the end finds the newest message for the method. Element 1 of each entry
        // is the method name and element 2 the message.
        synchronized (UnityPlayer.SENT) {
            for (int i = UnityPlayer.SENT.size() - 1; i >= 0; i--) {
                if (UnityPlayer.SENT.get(i)[1].equals(method)) return UnityPlayer.SENT.get(i)[2];
            }
        }
        return null;
    }

    private void init() throws Exception {
        unity.initSDK();
        // Either callback ends the wait; initAnswersInitSuccess tells them apart afterwards.
        BooleanSupplier answered = () -> sent("initSuccess") != null || sent("initFail") != null;
        // On a first start a privacy dialog can come before any answer, so the wait also ends once
        // its btn_positive shows.
        await(() -> answered.getAsBoolean() || find("btn_positive") != null);
        if (!answered.getAsBoolean()) {
            touch("btn_positive"); // the privacy dialog, on the first start
            await(answered);
        }
    }

    /** Logs in on the SDK's account screen as an adult player whose account the stand-in holds. */
    private void login() throws Exception {
        // The account goes into Road7Server.ACCOUNTS before the screens ask for it. The game later
        // receives its gameUserId, not the numeric userId 777, as userId.
        Road7Server.Account account = new Road7Server.Account();
        account.userId = 777;
        account.gameUserId = "900000777";
        account.userName = "player1";
        // The store keeps the password as its MD5, while the screen below is typed the plain
        // "secret1".
        account.pwd = CryptogramUtils.encryptMD5("secret1");
        account.userType = 1;
        account.verified = 200;
        account.age = 30;
        Road7Server.ACCOUNTS.put(account.userId, account);
        unity.showLogin(0);
        await(() -> find("tv_account_login") != null);
        touch("tv_account_login");
        await(() -> find("txt_account") != null);
        ((TextView) find("txt_account")).setText("player1");
        ((TextView) find("txt_password")).setText("secret1");
        // layout_check is pressed before btn_login, and each press waits its own second.
        touch("layout_check");
        touch("btn_login");
        await(() -> sent("onShowLoginSuccess") != null);
    }

    @Test
    public void initAnswersInitSuccess() throws Exception {
        init();
        assertEquals("", sent("initSuccess"));
    }

    @Test
    public void showLoginAnswersTheLoginResult() throws Exception {
        init();
        login();
        JSONObject result = new JSONObject(sent("onShowLoginSuccess"));
        // Worked check: userId is "900000777", the account's gameUserId. appId 3001 is the same
        // value getData("appId") answers in configAndDataAnswerTheirCallbacks.
        assertEquals("900000777", result.getString("userId"));
        assertEquals(3001, result.getInt("appId"));
    }

    @Test
    public void showLoginBeforeInitAnswersTheFailJson() throws Exception {
        // The state is static and may be left initialised by an earlier test, so it is cleared
        // here; this test never calls initSDK.
        MelteviaState.getInstance().setInit(false);
        unity.showLogin(1);
        await(() -> sent("onShowLoginFail") != null);
        JSONObject fail = new JSONObject(sent("onShowLoginFail"));
        assertEquals(0, fail.getInt("type"));
        assertEquals(111100, fail.getInt("errorCode"));
        assertEquals("please init sdk first!", fail.getString("errorMsg"));
    }

    @Test
    public void payLeftUnpaidAnswersPayCancel() throws Exception {
        init();
        login();
        // The order JSON carries orderId g-1, a product, a price of "6" and nested roleParams;
        // payCancel must echo the orderId.
        unity.pay("{\"orderId\":\"g-1\",\"productId\":\"p1\",\"productName\":\"60 gems\",\"money\":\"6\","
                + "\"roleParams\":{\"serverId\":\"1\",\"roleId\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":\"3\"}}");
        // pay_confirm shows that the pay screen is up; its layout_right closes it.
        await(() -> find("pay_confirm") != null);
        touch("layout_right"); // the player closes the pay screen
        await(() -> sent("payCancel") != null);
        assertEquals("g-1", new JSONObject(sent("payCancel")).getString("orderId"));
        // Checks that no paySuccess message arrived at all.
        assertEquals(null, sent("paySuccess"));
    }

    @Test
    public void payBeforeLoginAnswersPayFailWithTheOrder() throws Exception {
        // Setting the state directly gives an initialised SDK with no login result, without any
        // screens. pay must then answer payFail with 111105 and echo g-2.
        MelteviaState.getInstance().setInit(true);
        MelteviaState.getInstance().setResult(null);
        unity.pay("{\"orderId\":\"g-2\",\"productId\":\"p1\"}");
        await(() -> sent("payFail") != null);
        JSONObject fail = new JSONObject(sent("payFail"));
        assertEquals(111105, fail.getInt("errorCode"));
        assertEquals("g-2", fail.getString("orderId"));
    }

    @Test
    public void queryProductListAnswersTheResult() throws Exception {
        init();
        login();
        unity.queryProductList();
        await(() -> sent("queryProductListComplete") != null);
        // Only the answer's code of 200 is checked, not the products.
        assertEquals(200, new JSONObject(sent("queryProductListComplete")).getInt("code"));
    }

    @Test
    public void configAndDataAnswerTheirCallbacks() throws Exception {
        // No await runs, so all three answers must be in SENT on return. They sit at indexes 0, 1
        // and 2 in call order: the config JSON, appId's "3001" and "" for the unknown key.
        unity.getConfigData();
        unity.getData("appId");
        unity.getData("no_such_key");
        assertEquals("road7", new JSONObject(sent("configDataCallBack")).getString("channelName"));
        assertEquals("3001", UnityPlayer.SENT.get(1)[2]);
        assertEquals("", UnityPlayer.SENT.get(2)[2]);
    }

    @Test
    public void backPressedAnswersThatTheSdkTookIt() throws Exception {
        // The answer is "1", and the SDK's exit dialog stays showing, as Robolectric's latest
        // alert dialog.
        unity.backPressed();
        await(() -> sent("backPressedCallback") != null);
        assertEquals("1", sent("backPressedCallback"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the SDK's exit dialog
    }

    @Test
    public void shareAnswersOnShareFail() throws Exception {
        // Even a share with only a title answers onShareFail with 111101, the code MelteviaSDKTest
        // also gets for share and push.
        unity.share("{\"title\":\"t\"}");
        await(() -> sent("onShareFail") != null);
        assertEquals(111101, new JSONObject(sent("onShareFail")).getInt("errorCode"));
    }

    @Test
    public void requestPermissionAnswersAskPermissionCallBack() throws Exception {
        String[] permissions = {Manifest.permission.RECORD_AUDIO};
        unity.requestPermission(7, permissions);
        // The request code is read back from the shadow activity, so the test needn't know how the
        // 7 passed in relates to it.
        ShadowActivity.PermissionsRequest asked = shadowOf(UnityPlayer.currentActivity).getLastRequestedPermission();
        // The player refuses; Unity's activity hands the answer on to the SDK.
        MelteviaSDK.onRequestPermissionsResult(asked.requestCode, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        await(() -> sent("AskPermissionCallBack") != null);
        // A denial answers "2", while MelteviaSDKTest gets "0" after a grant.
        assertEquals("2", sent("AskPermissionCallBack"));
    }

    @Test
    public void trackEventReachesTheAnalyticsStore() throws Exception {
        // The call takes an int and four JSON strings; the last one's "from" key must come back
        // under "properties" in the stored content.
        unity.trackEvent(2, "{\"eventName\":\"tap_shop\"}", "{}", "{}", "{\"from\":\"lobby\"}");
        await(() -> stored("tap_shop") != null);
        assertEquals("lobby", new JSONObject(stored("tap_shop")).getJSONObject("properties").getString("from"));
    }

    private static String stored(String eventName) {
        // Reads up to 5000 stored events and returns the content of the first one with that name,
        // or null while none is stored.
        for (RDataEvent event : RDataDBHelper.getInstance().getRDataEventList(5000)) {
            if (eventName.equals(event.getEventName())) return event.getContent();
        }
        return null;
    }
}
