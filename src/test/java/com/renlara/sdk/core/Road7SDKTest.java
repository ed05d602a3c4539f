/*
 * Drives the Road7 SDK end to end through Road7Platform and its on-screen dialogs, against the
 * local Road7 server. setUp prepares the process, starts the server, runs initApplication and
 * initSDK with a Recorder as the game callback, and waits for either init outcome. Tests seed
 * accounts into Road7Server.ACCOUNTS with account. They act through showLogin, tap, type and other
 * Road7Platform calls, then check the Recorder's events, the server's log lines and its stored
 * records. await runs main-thread work and builds SDKActivity whenever it is started. tearDown
 * resets LoginManager so no login is left in progress.
 */
package com.renlara.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.renlara.sdk.InitConfigBean;
import com.renlara.sdk.Road7Platform;
import com.renlara.sdk.common.Road7CommonLib;
import com.renlara.sdk.common.util.CryptogramUtils;
import com.renlara.sdk.common.util.ResourceUtils;
import com.renlara.sdk.db.AccountDBManager;
import com.renlara.sdk.function.account.AccountManager;
import com.renlara.sdk.function.account.login.LoginManager;
import com.renlara.sdk.function.account.login.LoginState;
import com.renlara.sdk.function.account.login.LoginType;
import com.renlara.sdk.function.pay.bean.PayBean;
import com.renlara.sdk.function.pay.bean.PayResultBean;
import com.renlara.sdk.function.submit.bean.GameEventCode;
import com.renlara.sdk.function.submit.bean.GameRoleBean;
import com.renlara.sdk.interfaces.PayCallBack;
import com.renlara.sdk.utils.Util;
import com.renlara.sdk.function.account.bean.UserInfo;
import com.renlara.sdk.ui.activity.SDKActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.Road7Server;
import standin.server.StandInServer;

/** The Road7 SDK's jobs, called through Road7Platform as the user and pay plugins call them, against the Road7 stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Road7SDKTest {

    /** The game's callback: records every event in order. */
    static class Recorder extends Road7SDKCallback {
        /**
         * user is set only by loginSuccess and never cleared, so it keeps the last user that
         * logged in.
         */
        final List<String> events = new ArrayList<>();
        UserInfo user;

        @Override public void onPrivacyAgreed() { events.add("privacyAgreed"); }
        @Override public void onPrivacyRefused() { events.add("privacyRefused"); }
        @Override public void initSucceed() { events.add("initSucceed"); }
        @Override public void initFailed(int code, String message) { events.add("initFailed " + code); }
        @Override public void registerAccount(String userId) { events.add("register " + userId); }
        @Override public void loginSuccess(UserInfo userInfo) { user = userInfo; events.add("loginSuccess"); }
        @Override public void loginFail(int code, String message) { events.add("loginFail " + code); }
        @Override public void doSwitch() { events.add("doSwitch"); }
        @Override public void onLogout() { events.add("logout"); }
    }

    private Application app;
    private Activity activity;
    private final Recorder game = new Recorder();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FakeAndroidKeyStore.install();
        try {
            WorkManager.initialize(app, new Configuration.Builder().build());
        } catch (IllegalStateException alreadyInitialised) {
            // one WorkManager per test JVM
        }
        Road7CommonLib.init(app);
        StandInServer server = StandInServer.start();
        // initApplication runs before initSDK here;
        // savedAccountComesBackOnNextStartAndLogsInByToken calls it again to simulate a fresh
        // start.
        Road7Platform.getInstance().initApplication(app, false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        InitConfigBean config = new InitConfigBean(Road7Server.APP_ID, Road7Server.APP_KEY, server.baseUrl(), false, "1");
        Road7Platform.getInstance().initSDK(activity, config, game);
        // Waiting for either outcome means a failed init ends setUp with initFailed in events
        // instead of a 60-second timeout; initFetchesConfigAndActivatesDevice then asserts success
        // explicitly.
        await(() -> game.events.contains("initSucceed") || game.events.stream().anyMatch(e -> e.startsWith("initFailed")));
    }

    /** A new process would start with no login running: a test that stopped mid-login leaves none behind. */
    @After
    public void tearDown() throws Exception {
        // The field is set on null when it is static and on LoginManager.INSTANCE otherwise, so
        // the reset to LoginState.Initial.INSTANCE works with either declaration.
        Field state = LoginManager.class.getDeclaredField("currentState");
        state.setAccessible(true);
        state.set(Modifier.isStatic(state.getModifiers()) ? null : LoginManager.INSTANCE, LoginState.Initial.INSTANCE);
    }

    /** Runs main-thread work (and the SDK screens it starts) until the condition holds. */
    private void await(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
        while (!condition.getAsBoolean()) {
            // The message lists the recorded events and the last toast, so a hang shows how far
            // the flow got.
            if (System.nanoTime() > end) throw new AssertionError("timed out; game events " + game.events + ", toast " + ShadowToast.getTextOfLatestToast());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity removes the intent from the queue, so started activities
            // other than SDKActivity are dropped without being created. SDKActivity is built with
            // the started intent, so it sees its extras.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && SDKActivity.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildActivity(SDKActivity.class, started).setup();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // ---- screens: the views on top, found by id name as the SDK finds them

    private View find(String idName) {
        int id = ResourceUtils.getId(idName);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (!dialog.isShowing()) continue;
            View view = dialog.getWindow().getDecorView().findViewById(id);
            if (view != null && view.isShown()) return view;
        }
        return null;
    }

    private void type(String idName, String text) {
        await(() -> find(idName) != null);
        ((EditText) find(idName)).setText(text);
    }

    /**
     * Static, so the one-second gap also holds between the last tap of one test and the first of
     * the next, although JUnit makes a fresh instance per test.
     */
    private static long lastTap;

    /** A touch (down, up) as OnMultiTouchListener reads it: over a second (of wall time) after the last one. */
    private void tap(String idName) {
        await(() -> find(idName) != null);
        try {
            // If the last tap was 400 ms ago this sleeps 700 ms; with lastTap still 0 the max
            // clamps the sleep to 0.
            Thread.sleep(Math.max(0, lastTap + 1100 - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        View view = find(idName);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Taken after both events are handled, so the next gap is measured from the end of this
        // tap.
        lastTap = System.currentTimeMillis();
    }

    private void agree() {
        await(() -> find("checkbox") != null);
        // Tapping happens only when the box is unticked, so a screen that comes up already agreed
        // stays agreed; the tap goes to layout_check, not the checkbox.
        if (!((CheckBox) find("checkbox")).isChecked()) tap("layout_check");
    }

    // ---- accounts on the stand-in

    private static long nextUserId = 7_000_001;

    private static Road7Server.Account account(String userName, String password, int age, boolean verified) {
        Road7Server.Account a = new Road7Server.Account();
        // Ids count up from 7000001 for the whole run and are appended to userName, gameUserId and
        // the token, so each account is distinct even when tests reuse a name such as "player".
        a.userId = nextUserId++;
        a.gameUserId = "g" + a.userId;
        a.userName = userName + a.userId;
        // pwd holds the encryptMD5 of the plain password, while tests type the plain password into
        // the login screen.
        a.pwd = CryptogramUtils.encryptMD5(password);
        a.userType = 1;
        a.sdkLoginToken = "token" + a.userId;
        // Unverified accounts keep the default age, verified and idCard;
        // realNameSubmitLetsAnAdultIn relies on this to reach the real-name screen.
        if (verified) {
            a.age = age;
            a.verified = 200;
            // The birth date is age years and one day before today, so the person turned age
            // yesterday and is exactly that old: age 30 gives an ID for a 30-year-old.
            a.idCard = idCard(LocalDate.now().minusYears(age).minusDays(1));
        }
        Road7Server.ACCOUNTS.put(a.userId, a);
        return a;
    }

    /** An 18-digit ID number for the birth date, with its check digit. */
    static String idCard(LocalDate birth) {
        // The body is a fixed 110101 prefix, the birth date as yyyyMMdd and 123, 17 digits in all;
        // the weights and the "10X98765432" table give the 18th digit from the weighted sum mod
        // 11.
        String body = "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        // For the body 11010119900307123 (ThirdPartyLoginTest's ID) the sum is 174, and 174 % 11 =
        // 9 picks '3'.
        for (int i = 0; i < 17; i++) sum += (body.charAt(i) - '0') * weights[i];
        return body + "10X98765432".charAt(sum % 11);
    }

    /** The account login screen, filled in and sent. */
    private void accountLogin(String userName, String password) {
        Road7Platform.getInstance().showLogin(activity, LoginType.ACCOUNT);
        type("txt_account", userName);
        type("txt_password", password);
        // agree runs after both fields are filled and just before btn_login, ticking the agreement
        // only if it is still unticked.
        agree();
        tap("btn_login");
    }

    /** The real-name screen, filled in for a person of the given age and sent. */
    private void realName(int age) {
        type("txt_real_name", "张三");
        type("txt_identity", idCard(LocalDate.now().minusYears(age).minusDays(1)));
        // Each tap waits for its button, so btn_confirm is pressed only once the screen after
        // submitting shows it.
        tap("btn_submit");
        tap("btn_confirm");
    }

    private void loginAs(Road7Server.Account a, String password) {
        accountLogin(a.userName, password);
        // Clearing after success means later checks for events such as logout or doSwitch see only
        // what happened after this login.
        await(() -> game.events.contains("loginSuccess"));
        game.events.clear();
    }

    @Test
    public void initFetchesConfigAndActivatesDevice() {
        // The events list is passed as the message, so a failed init shows what arrived instead.
        assertTrue(game.events.toString(), game.events.contains("initSucceed"));
        assertTrue(game.events.contains("privacyAgreed"));
        // Activation may be reported after initSucceed, so the log line is awaited rather than
        // asserted at once.
        await(() -> StandInServer.logLines().contains("extend-sdk/road7/report/device/activation 200"));
    }

    @Test
    public void initRefusedByTheServerReachesTheGame() {
        Recorder other = new Recorder();
        // Same app id but the wrong key: the refusal must reach only the new Recorder as
        // initFailed 503, since setUp's game is not passed here.
        InitConfigBean wrongKey = new InitConfigBean(Road7Server.APP_ID, "not-the-key", StandInServer.start().baseUrl(), false, "1");
        Road7Platform.getInstance().initSDK(activity, wrongKey, other);
        await(() -> other.events.contains("initFailed 503"));
        assertFalse(other.events.contains("initSucceed"));
    }

    @Test
    public void accountLogin() {
        Road7Server.Account a = account("player", "secret1", 30, true);
        accountLogin(a.userName, "secret1");
        await(() -> game.events.contains("loginSuccess"));
        // Both ids must match the server's Account record, which shows the UserInfo comes from the
        // server's answer.
        assertEquals(a.userId, game.user.getUserId());
        assertEquals(a.gameUserId, game.user.getGameUserId());
        assertTrue(AccountManager.INSTANCE.isLogin());
    }

    @Test
    public void savedAccountComesBackOnNextStartAndLogsInByToken() {
        Road7Server.Account a = account("player", "secret1", 30, true);
        loginAs(a, "secret1");
        // next start: the application is set up again and the game asks for the automatic login
        Road7Platform.getInstance().initApplication(app, false);
        await(() -> {
            UserInfo saved = AccountDBManager.INSTANCE.getLastLoggedInAccount();
            return saved != null && saved.getUserId() == a.userId;
        });
        // The login must go through the token endpoint, as the token/login 200 log line checks.
        Road7Platform.getInstance().autoLogin(activity);
        await(() -> game.events.contains("loginSuccess"));
        assertEquals(a.userId, game.user.getUserId());
        assertTrue(StandInServer.logLines().contains("user-sdk/road7/user/token/login 200"));
    }

    @Test
    public void registerAndLogin() {
        // The shared counter is bumped here too, so this new name cannot collide with one made by
        // account().
        String userName = "newbie" + nextUserId++;
        Road7Platform.getInstance().showLogin(activity, LoginType.ACCOUNT);
        tap("tv_account_register");
        await(() -> find("btn_register") != null);
        type("txt_account", userName);
        type("txt_password", "secret22");
        ((CheckBox) find("cbx_bind_phone")).setChecked(false);
        agree();
        tap("btn_register");
        realName(30);
        await(() -> game.events.contains("loginSuccess"));
        assertEquals(userName, game.user.getUserName());
        // register must arrive immediately before loginSuccess, carrying the user id of the user
        // that logged in.
        assertEquals(game.events.indexOf("loginSuccess") - 1, game.events.indexOf("register " + game.user.getUserId()));
    }

    @Test
    public void guestLogin() {
        Road7Platform.getInstance().showLogin(activity);
        agree();
        tap("tv_guest_login");
        // the saved-credentials tip confirms itself; then "enter the game" without upgrading
        tap("btn_back");
        realName(30);
        await(() -> game.events.contains("loginSuccess"));
        assertEquals(0, game.user.getUserType());
        assertEquals(9999, game.user.getAccountType());
    }

    @Test
    public void logoutAndSwitchAccount() {
        Road7Server.Account a = account("player", "secret1", 30, true);
        loginAs(a, "secret1");
        // Events were cleared by loginAs, so the logout awaited here can only come from this call.
        Road7Platform.getInstance().logout(activity);
        await(() -> game.events.contains("logout"));
        assertFalse(AccountManager.INSTANCE.isLogin());

        loginAs(a, "secret1");
        // The second loginAs cleared events again, so the missing logout shows switchAccount
        // reports doSwitch without also calling onLogout.
        Road7Platform.getInstance().switchAccount(activity);
        await(() -> game.events.contains("doSwitch"));
        assertFalse(AccountManager.INSTANCE.isLogin());
        assertFalse(game.events.contains("logout"));
    }

    @Test
    public void realNameSubmitLetsAnAdultIn() {
        // With age 0 and verified false the account has no real-name data, so the login has to
        // pass the real-name screen before it succeeds.
        Road7Server.Account a = account("player", "secret1", 0, false);
        accountLogin(a.userName, "secret1");
        realName(30);
        await(() -> game.events.contains("loginSuccess"));
        assertEquals(30, game.user.getAge());
        assertEquals(200, game.user.getVerified());
        // a is the same object stored in ACCOUNTS, so the server's update to the age shows here.
        assertEquals(30, a.age);
    }

    @Test
    public void antiAddictionRefusesAMinor() {
        // A verified 6-year-old: after confirming the notice, the login must fail with 240 and
        // never succeed.
        Road7Server.Account a = account("kid", "secret1", 6, true);
        accountLogin(a.userName, "secret1");
        tap("btn_confirm");
        await(() -> game.events.contains("loginFail 240"));
        assertFalse(game.events.contains("loginSuccess"));
    }

    @Test
    public void aMinorsPayCheckCountsTheFractionOfTheAmount() {
        // 50.5 yuan is over a 12-year-old's 50-yuan cap only when its fraction reaches the check
        Road7Server.Account a = account("kid", "secret1", 12, true);
        loginAs(a, "secret1");
        PayBean payBean = new PayBean();
        payBean.setMoney("50.5");
        payBean.setRoleBean(new GameRoleBean());
        List<String> pay = new ArrayList<>();
        Road7Platform.getInstance().onPay(activity, payBean, new PayCallBack() {
            @Override public void initCheckOrderSuccess(PayResultBean result) { }
            @Override public void paySuccess(PayResultBean result) { pay.add("success"); }
            @Override public void payFail(int code, String message) { pay.add("fail " + code); }
            @Override public void payCancel() { pay.add("cancel"); }
        });
        // The minor's pay must fail with 241 after the notice is confirmed, and the log check
        // shows no paywindow config request was made.
        tap("btn_confirm");
        await(() -> pay.contains("fail 241"));
        assertFalse(StandInServer.logLines().stream().anyMatch(l -> l.startsWith("config-sdk/road7/config/paywindow")));
    }

    @Test
    public void roleSubmit() {
        Road7Server.Account a = account("player", "secret1", 30, true);
        loginAs(a, "secret1");
        GameRoleBean role = new GameRoleBean();
        role.setGameZoneId("s1");
        role.setRoleId("r" + a.userId);
        role.setRoleName("hero");
        role.setRoleLevel(12);
        // ENTER_GAME with exInfo "ex": the role the server stores must carry type "1", the
        // account's gameUserId and the level as text.
        Road7Platform.getInstance().gameEvent(GameEventCode.GAMEEVENT_ENTER_GAME, role, "ex");
        // The submit reaches the server asynchronously, so this waits until a stored role has this
        // roleId.
        await(() -> Road7Server.ROLES.stream().anyMatch(r -> role.getRoleId().equals(r.get("roleId"))));
        Map<String, String> sent = Road7Server.ROLES.stream().filter(r -> role.getRoleId().equals(r.get("roleId"))).findFirst().get();
        assertEquals("1", sent.get("type"));
        assertEquals(a.gameUserId, sent.get("gameUserId"));
        assertEquals("12", sent.get("level"));
        assertEquals("ex", sent.get("exInfo"));
    }

    @Test
    public void emptyAccountAndWrongPasswordGiveTheirErrors() {
        Road7Server.Account a = account("player", "secret1", 30, true);
        Road7Platform.getInstance().showLogin(activity, LoginType.ACCOUNT);
        agree();
        tap("btn_login");
        // idle runs the posted toast at once, since the empty-account message is checked right
        // afterwards without await.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ResourceUtils.getString("txt_account_empty"), ShadowToast.getTextOfLatestToast());

        type("txt_account", a.userName);
        type("txt_password", "wrong-one");
        tap("btn_login");
        // The server answers the wrong password with 102, and the SDK then toasts
        // Util.getErrorMessage for it; both arrive asynchronously, so each is awaited.
        await(() -> StandInServer.logLines().contains("user-sdk/road7/user/login 102"));
        await(() -> Util.getErrorMessage(102, "wrong password").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(game.events.contains("loginSuccess"));

        // the login screen is back: the right password goes through
        await(() -> find("checkbox") != null && !((CheckBox) find("checkbox")).isChecked());
        type("txt_password", "secret1");
        // The returned screen has the agreement unticked, as the await above requires, so agree
        // ticks it again before the retry.
        agree();
        tap("btn_login");
        await(() -> game.events.contains("loginSuccess"));
    }
}
