/*
 * Drives the SDK's phone login screen to start WeChat and Douyin sign-in, then checks what reaches
 * the game. setUp prepares the process (key store, WorkManager, common lib) and starts the local
 * Road7 server with both third-party logins switched on. It then initialises the SDK with a Game
 * callback, opens the phone login screen and ticks the agreement box. Tests act only through tap
 * and type, which wait in await until the named view is on the topmost shown dialog. await also
 * runs main-thread work and builds any activity the app starts. tearDown puts LoginManager back to
 * its initial state so the next test can begin a login.
 */
package com.renlara.plugin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.renlara.sdk.InitConfigBean;
import com.renlara.sdk.Road7Platform;
import com.renlara.sdk.common.Road7CommonLib;
import com.renlara.sdk.common.util.ResourceUtils;
import com.renlara.sdk.core.FakeAndroidKeyStore;
import com.renlara.sdk.core.Road7SDKCallback;
import com.renlara.sdk.function.account.bean.UserInfo;
import com.renlara.sdk.function.account.login.LoginManager;
import com.renlara.sdk.function.account.login.LoginState;
import com.renlara.sdk.function.account.login.LoginType;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.Road7Server;
import standin.server.StandInServer;

/** WeChat and Douyin sign-in from the phone login screen, against the Road7 stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    /**
     * Collects init and login outcomes as strings in arrival order; user is set only by
     * loginSuccess and never cleared, so null means no login has succeeded.
     */
    static class Game extends Road7SDKCallback {
        final List<String> events = new ArrayList<>();
        UserInfo user;

        @Override public void initSucceed() { events.add("initSucceed"); }
        @Override public void initFailed(int code, String message) { events.add("initFailed " + code); }
        @Override public void loginSuccess(UserInfo userInfo) { user = userInfo; events.add("loginSuccess"); }
        @Override public void loginFail(int code, String message) { events.add("loginFail " + code); }
    }

    private Application app;
    private final Game game = new Game();
    private static long lastTap;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // install checks for an existing provider by name, so calling it in every setUp adds it
        // only once.
        FakeAndroidKeyStore.install();
        try {
            WorkManager.initialize(app, new Configuration.Builder().build());
        } catch (IllegalStateException alreadyInitialised) {
            // one WorkManager per test JVM
        }
        Road7CommonLib.init(app);
        StandInServer server = StandInServer.start();
        // These entries go into the server's public config before initSDK, so they are already in
        // place when the SDK initialises against the server.
        Road7Server.PUBLICS.put("wechatLoginFlag", "1");
        Road7Server.PUBLICS.put("wechatAppId", "wx0123456789abcdef");
        Road7Server.PUBLICS.put("douyinLoginFlag", "1");
        Road7Server.PUBLICS.put("douyinAppId", "aw0123456789abcdef");
        // Application-level setup runs before the activity is built and before initSDK, the same
        // order Road7SDKTest uses.
        Road7Platform.getInstance().initApplication(app, false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InitConfigBean config = new InitConfigBean(Road7Server.APP_ID, Road7Server.APP_KEY, server.baseUrl(), false, "1");
        Road7Platform.getInstance().initSDK(activity, config, game);
        // A failed init leaves this waiting until await gives up after 60 seconds, with the
        // recorded events in the error message.
        await(() -> game.events.contains("initSucceed"));
        Road7Platform.getInstance().showLogin(activity, LoginType.TEL_PHONE);
        // The checkbox is ticked with setChecked rather than tap, so accepting the agreement costs
        // none of tap's one-second gap.
        await(() -> find("checkbox") != null);
        ((CheckBox) find("checkbox")).setChecked(true);
    }

    /** A new process would start with no login running: a test that stopped mid-login leaves none behind. */
    @After
    public void tearDown() throws ReflectiveOperationException {
        // The field is set on LoginManager.INSTANCE, so it is treated as an instance field.
        // Resetting it to LoginState.Initial.INSTANCE lets the next setUp's showLogin start fresh.
        Field state = LoginManager.class.getDeclaredField("currentState");
        state.setAccessible(true);
        state.set(LoginManager.INSTANCE, LoginState.Initial.INSTANCE);
    }

    @Test
    public void wechatLoginWithoutTheWechatAppReportsItsFailureOnTheLoginScreen() {
        // No WeChat package is registered with the package manager, and the expected result is a
        // toast on the login screen with no user reported to the game.
        tap("tv_wechat_login");
        // await stops at the first toast shown; assertEquals then requires that toast to be
        // exactly the WeChat failure message.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("微信登录失败:用户未安装微信!", ShadowToast.getTextOfLatestToast());
        assertNull(game.user);
    }

    @Test
    public void douyinLoginSignsInWithTheAuthCodeOfTheDouyinApp() {
        // Registering a PackageInfo under this package name in Robolectric's package manager means
        // a lookup for the Douyin app finds it installed.
        PackageInfo douyin = new PackageInfo();
        douyin.packageName = "com.ss.android.ugc.aweme";
        shadowOf(app.getPackageManager()).installPackage(douyin);

        // From this tap on, await builds every activity the SDK starts, so the flow can go on to
        // the real-name dialog without a device.
        tap("tv_douyin_login");
        // A new account: the real-name step of every first sign-in, as an adult.
        type("txt_real_name", "张三");
        // The ID's check digit is valid: its first 17 digits have a weighted sum of 174, and 174 %
        // 11 = 9 picks '3' (see Road7SDKTest.idCard).
        type("txt_identity", "110101199003071233");
        // Each tap waits until its button is on the topmost dialog, so btn_confirm is pressed only
        // once the screen after submitting shows it.
        tap("btn_submit");
        tap("btn_confirm");
        await(() -> game.user != null);

        // The Douyin account the stand-in made for the code; a code is good once.
        assertEquals(17, game.user.getAccountType());
        // The register line must show the register endpoint answering 200 during this sign-in.
        assertTrue(DouYinOpenApi.AUTH_CODES.isEmpty());
        assertTrue(StandInServer.logLines().contains("user-sdk/road7/user/cn/register 200"));
    }

    /** The view with that id name on the topmost shown SDK screen. */
    private View find(String idName) {
        // Dialogs are walked from the last shown to the first, so when several are open the newest
        // is searched first. Returns null when no shown dialog has a visible view with that id.
        int id = ResourceUtils.getId(idName);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            // isShowing is checked before getWindow, so dismissed dialogs still in ShadowDialog's
            // list are never searched.
            View view = dialog.isShowing() ? dialog.getWindow().getDecorView().findViewById(id) : null;
            if (view != null && view.isShown()) return view;
        }
        return null;
    }

    private void type(String idName, String text) {
        // find runs once inside await until it is non-null and again for setText, so the view must
        // stay on top between the two calls.
        await(() -> find(idName) != null);
        ((EditText) find(idName)).setText(text);
    }

    /** A touch (down, up), over a second of wall time after the last: the SDK drops quicker ones. */
    private void tap(String idName) {
        // The gap is measured in wall time. If the last tap was 300 ms ago, max(0, lastTap + 1100
        // - now) gives 800 ms of sleep. lastTap starts at 0, so the first tap sleeps 0 ms. It is
        // static, so a new test instance does not reset it.
        await(() -> find(idName) != null);
        try {
            Thread.sleep(Math.max(0, lastTap + 1100 - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        View view = find(idName);
        // Down and up share one timestamp, the point (1,1) and meta state 0: a click with no
        // movement or duration, sent straight to the view.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // lastTap is taken after both events have been handled, so the next gap counts from the
        // end of this tap's click handling.
        lastTap = System.currentTimeMillis();
    }

    /** Runs main-thread work and starts the activities the app asks for until the condition holds. */
    private void await(BooleanSupplier condition) {
        // The deadline uses nanoTime, so wall-clock changes cannot move it. The condition is
        // checked before each round, so one that already holds returns without running anything.
        long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out; game events " + game.events + ", toast " + ShadowToast.getTextOfLatestToast());
            }
            // Each round advances the main looper by 100 ms and runs what falls due. It then takes
            // one started activity off the application's queue and builds it with setup (create
            // through resume), because Robolectric does not start activities by itself.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                try {
                    Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            try {
                // The real 10 ms sleep gives other threads, such as network calls to the server,
                // time to make progress between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
