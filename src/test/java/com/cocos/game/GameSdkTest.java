package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bw.crash.BWCrash;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.server.IntegrationServer;
import standin.server.Road7Server;
import standin.server.StandInServer;

/** The game's calls into the SDKs (init, login, logout, pay, events, crash reports, Back). */
@RunWith(DeviceRunner.class)
public class GameSdkTest {

    static {
        // Init's Douyin switches as tools/start.sh hands them on (-D...), read when the stand-in starts.
        System.setProperty("standin.road7.douyinLoginFlag", "1");
        System.setProperty("standin.road7.douyinAppId", "aw0123456789abcdef");
    }

    @Before
    public void startGame() {
        StandInServer.start();
        CocosJavascriptJavaBridge.EVALUATED.clear();
        Device.launch();
        Device.videoEnds();
        // The player agrees to the privacy policy the SDK shows at its first start.
        if (Device.screen().stream().anyMatch(line -> line.startsWith("btn_positive "))) {
            Device.tap("btn_positive");
        }
    }

    private static boolean evaluated(String start) {
        synchronized (CocosJavascriptJavaBridge.EVALUATED) {
            return CocosJavascriptJavaBridge.EVALUATED.stream().anyMatch(s -> s.startsWith(start));
        }
    }

    @Test
    public void initAnswersTheGame() throws Throwable {
        Device.call("jsInitSDK");
        expect(() -> evaluated("SDKInitManager.initSdkCallByNative("));
        assertEquals("SDKInitManager.initSdkCallByNative('success',true)", CocosJavascriptJavaBridge.EVALUATED.get(0));
    }

    private static String lastEvaluated(String start) {
        String found = null;
        synchronized (CocosJavascriptJavaBridge.EVALUATED) {
            for (String s : CocosJavascriptJavaBridge.EVALUATED) {
                if (s.startsWith(start)) found = s;
            }
        }
        return found;
    }

    /** The crash reporter the app started stops with the test, as with the app's process. */
    @After
    public void stopCrashReporter() {
        BWCrash.INSTANCE.destroy();
        Device.idle();
    }

    /** Waits for the condition; failing, tells what the screen shows and what JS got. */
    static void expect(BooleanSupplier condition) {
        if (!Device.await(condition)) {
            throw new AssertionError("screen " + Device.screen() + "\njs " + CocosJavascriptJavaBridge.EVALUATED);
        }
    }

    private static boolean onScreen(String name) {
        return Device.screen().stream().anyMatch(line -> line.startsWith(name + " "));
    }

    /** The SDK is ready, its login screen open; the player agrees to the terms and taps the login button. */
    private static void startLogin(String button) throws Throwable {
        Device.call("jsInitSDK");
        expect(() -> evaluated("SDKInitManager.initSdkCallByNative('success'"));
        Device.call("startLogin");
        expect(() -> onScreen(button));
        Device.tap("checkbox");
        Device.tap(button);
    }

    /** The SDK is ready and a guest has logged in, through the screens a player sees. */
    static String logIn() throws Throwable {
        startLogin("tv_guest_login");
        // The SDK suggests upgrading the guest account; the player goes on as a guest.
        expect(() -> onScreen("btn_back"));
        Device.tap("btn_back");
        realName();
        expect(() -> evaluated("SDKManager_Android.loginCallByNative("));
        return lastEvaluated("SDKManager_Android.loginCallByNative(");
    }

    /** Real-name check, as the law asks: an adult's name and ID number. */
    private static void realName() {
        expect(() -> onScreen("txt_identity"));
        Device.type("txt_real_name", "张三");
        Device.type("txt_identity", "110101199003071233");
        Device.tap("btn_submit");
        expect(() -> onScreen("btn_confirm"));
        Device.tap("btn_confirm");
    }

    @Test
    public void loginAnswersTheGameWithTheAccount() throws Throwable {
        String answer = logIn();
        JSONObject account = new JSONObject(answer.substring(answer.indexOf("('") + 2, answer.lastIndexOf("',0)")).replace("\\\\", "\\"));
        assertEquals(3001, account.getInt("appId"));
        assertTrue(account.getString("userId").length() > 0);
    }

    /** The guest takes the SDK's offer and upgrades to a phone account on the way in. */
    @Test
    public void aGuestWhoUpgradesAtLoginIsLoggedIn() throws Throwable {
        startLogin("tv_guest_login");
        expect(() -> onScreen("btn_update"));
        Device.tap("btn_update");
        expect(() -> onScreen("txt_phone"));
        Device.type("txt_phone", "13900139001");
        Device.tap("txt_send_code");
        String sms = "road7 sms code to 13900139001: ";
        expect(() -> StandInServer.logLines().stream().anyMatch(line -> line.startsWith(sms)));
        Device.type("txt_verify_code", StandInServer.logLines().stream().filter(line -> line.startsWith(sms))
                .findFirst().get().substring(sms.length()));
        Device.tap("checkbox");
        Device.tap("btn_bind");
        realName();
        expect(() -> evaluated("SDKManager_Android.loginCallByNative("));
        assertTrue(lastEvaluated("SDKManager_Android.loginCallByNative(").endsWith("',0)"));
    }

    @Test
    public void douyinLoginAnswersTheGame() throws Throwable {
        startLogin("tv_douyin_login");
        // The Douyin app (its stand-in) answers through DouYinEntryActivity; a new account's real-name step.
        realName();
        expect(() -> evaluated("SDKManager_Android.loginCallByNative('{"));
        assertTrue(Road7Server.ACCOUNTS.values().stream().anyMatch(account -> account.accountType == 17));
    }

    @Test
    public void logoutAnswersTheGame() throws Throwable {
        logIn();
        Device.call("logout");
        expect(() -> evaluated("SDKManager_Android.logoutCallByNative()"));
    }

    @Test
    public void switchingAccountsAnswersTheGameAsALogout() throws Throwable {
        logIn();
        Device.call("switchAccount");
        expect(() -> evaluated("SDKManager_Android.logoutCallByNative()"));
    }

    private static final String ORDER = "{\"gameZoneId\":\"1\",\"serverName\":\"S1\",\"roleId\":\"r9\",\"roleName\":\"hero\","
            + "\"roleLevel\":\"3\",\"vipLevel\":0,\"gameOrderId\":\"g-1\",\"productId\":\"p1\",\"productDesc\":\"60 gems\","
            + "\"productName\":\"gems\",\"gameExInfo\":\"x\"}";

    @Test
    public void payAnswersTheGame() throws Throwable {
        IntegrationServer.PRODUCTS.put("p1", "6");
        logIn();
        Device.call("pay " + ORDER);
        // the channel's pay screen lists the order; the player closes it unpaid (billing stays unpaid here)
        expect(() -> Device.screen().stream().anyMatch(view -> view.contains("pay_channel_list")));
        Device.tap("layout_right");
        expect(() -> evaluated("SDKManager_Android.payCallByNative(999,'"));
    }

    @Test
    public void thePayWindowShowsTheGamesProductPrice() throws Throwable {
        logIn();
        Device.call("pay " + ORDER.replace("\"p1\"", "\"com.ddtdmx.item1\""));
        expect(() -> Device.screen().contains("money TextView \"¥6\""));
    }

    @Test
    public void aPayWithoutARoleIdThrowsToTheGame() throws Throwable {
        try {
            Device.call("pay " + new JSONObject(ORDER).put("roleId", null));
            throw new AssertionError("no exception");
        } catch (JSONException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("roleId"));
        }
    }

    @Test
    public void aGameEventReachesTheChannelServer() throws Throwable {
        logIn();
        Device.call("gameEvent 1024 " + ORDER.replace(" ", ""));
        expect(() -> Road7Server.ROLES.stream().anyMatch(role -> "r9".equals(role.get("roleId"))));
    }

    @Test
    public void backAsksTheSdksExitDialog() throws Throwable {
        Device.call("jsInitSDK");
        expect(() -> evaluated("SDKInitManager.initSdkCallByNative('success'"));
        Device.back();
        expect(() -> Device.screen().contains("alertTitle DialogTitle \"退出游戏\""));
        assertTrue(Device.top() instanceof AppActivity);
    }
}
