package com.renlara.plugin.login;

import static org.junit.Assert.assertEquals;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.Road7Server;
import standin.server.StandInServer;

/** WeChat and Douyin sign-in from the phone login screen, against the Road7 stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    static class Game extends Road7SDKCallback {
        final List<String> events = new ArrayList<>();
        UserInfo user;

        @Override public void initSucceed() { events.add("initSucceed"); }
        @Override public void initFailed(int code, String message) { events.add("initFailed " + code); }
        @Override public void loginSuccess(UserInfo userInfo) { user = userInfo; events.add("loginSuccess"); }
        @Override public void loginFail(int code, String message) { events.add("loginFail " + code); }
    }

    private Application app;
    private Dialog screen;
    private final Game game = new Game();

    @Before
    public void setUp() throws ReflectiveOperationException {
        app = RuntimeEnvironment.getApplication();
        FakeAndroidKeyStore.install();
        try {
            WorkManager.initialize(app, new Configuration.Builder().build());
        } catch (IllegalStateException alreadyInitialised) {
            // one WorkManager per test JVM
        }
        Road7CommonLib.init(app);
        if (System.getProperty("standin.port") == null) {
            try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName(StandInServer.HOST))) {
                System.setProperty("standin.port", String.valueOf(socket.getLocalPort()));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        StandInServer server = StandInServer.start();
        Road7Server.PUBLICS.put("wechatLoginFlag", "1");
        Road7Server.PUBLICS.put("wechatAppId", "wx0123456789abcdef");
        Road7Server.PUBLICS.put("douyinLoginFlag", "1");
        Road7Server.PUBLICS.put("douyinAppId", "aw0123456789abcdef");
        Road7Platform.getInstance().initApplication(app, false);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        InitConfigBean config = new InitConfigBean(Road7Server.APP_ID, Road7Server.APP_KEY, server.baseUrl(), false, "1");
        Road7Platform.getInstance().initSDK(game, config, this.game);
        await(() -> this.game.events.contains("initSucceed"));
        // The SDK's login state lives in a process-wide object that outlives the last test's open screen.
        Field state = LoginManager.class.getDeclaredField("currentState");
        state.setAccessible(true);
        state.set(LoginManager.INSTANCE, LoginState.Initial.INSTANCE);
        Road7Platform.getInstance().showLogin(game, LoginType.TEL_PHONE);
        await(() -> (screen = ShadowDialog.getLatestDialog()) != null && screen.findViewById(id("tv_wechat_login")) != null);
        ((CheckBox) screen.findViewById(id("checkbox"))).setChecked(true);
    }

    @Test
    public void wechatLoginWithoutTheWechatAppReportsItsFailureOnTheLoginScreen() {
        tap(screen.findViewById(id("tv_wechat_login")));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("微信登录失败:用户未安装微信!", ShadowToast.getTextOfLatestToast());
        assertTrue(game.events.toString(), game.user == null);
    }

    @Test
    public void douyinLoginSignsInWithTheAuthCodeOfTheDouyinApp() {
        PackageInfo douyin = new PackageInfo();
        douyin.packageName = "com.ss.android.ugc.aweme";
        shadowOf(app.getPackageManager()).installPackage(douyin);
        tap(screen.findViewById(id("tv_douyin_login")));
        await(() -> game.user != null);
        assertEquals(1, DouYinOpenApi.AUTH_CODES.size());
        assertEquals(17, game.user.getAccountType());
        assertTrue(StandInServer.logLines().contains("user-sdk/road7/user/cn/register 200"));
    }

    private static int id(String name) {
        return ResourceUtils.getId(name);
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Runs main-thread work and starts the activities the app asks for until the condition holds. */
    private void await(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out; game events " + game.events);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                try {
                    Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                    Robolectric.buildActivity(type, started).setup();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
