package com.renlara.sdk.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renlara.sdk.InitConfigBean;
import com.renlara.sdk.common.Road7CommonLib;
import com.renlara.sdk.common.util.CryptogramUtils;
import com.renlara.sdk.common.util.ResourceUtils;
import com.renlara.sdk.core.FakeAndroidKeyStore;
import com.renlara.sdk.core.Road7SDK;
import com.renlara.sdk.core.Road7SDKCallback;
import com.renlara.sdk.function.account.bean.UserInfo;
import com.renlara.sdk.function.account.login.LoginManager;
import com.renlara.sdk.function.account.login.LoginState;
import com.renlara.sdk.function.account.login.LoginType;
import com.renlara.sdk.ui.activity.SDKActivity;
import com.renlara.sdk.ui.dialog.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.Road7Server;
import standin.server.StandInServer;

/**
 * Starts the SDK against the Road7 stand-in the way a game does (initApplication, initSDK) and
 * drives the SDK's screens by their view id names.
 */
public abstract class ScreenTestSupport {
    protected Activity host;
    protected final List<String> events = new CopyOnWriteArrayList<>();
    protected volatile UserInfo loggedIn;
    private static long lastTap;
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Before
    public void startSdk() {
        StandInServer server = StandInServer.start();
        beforeInit();
        Application app = RuntimeEnvironment.getApplication();
        Road7CommonLib.init(app);
        FakeAndroidKeyStore.install();
        resetLoginState();
        Road7SDK.INSTANCE.initApplication(app, true);
        host = start(Robolectric.buildActivity(Activity.class));
        InitConfigBean config = new InitConfigBean(Road7Server.APP_ID, Road7Server.APP_KEY, server.baseUrl(), false, "1");
        config.setProtocolUrl(protocolUrl());
        Road7SDK.INSTANCE.initSDK(host, config, new Road7SDKCallback() {
            @Override
            public void onPrivacyAgreed() {
                events.add("privacyAgreed");
            }

            @Override
            public void onPrivacyRefused() {
                events.add("privacyRefused");
            }

            @Override
            public void initSucceed() {
                events.add("init");
            }

            @Override
            public void loginSuccess(UserInfo userInfo) {
                loggedIn = userInfo;
                events.add("login " + userInfo.getUserName());
            }

            @Override
            public void loginFail(int code, String message) {
                events.add("loginFail " + code);
            }
        });
        if (protocolUrl().isEmpty()) waitFor(() -> events.contains("init"));
    }

    /** The SDK's login state outlives a test in this JVM: a login a test left open would block the next. */
    private static void resetLoginState() {
        try {
            Field state = LoginManager.class.getDeclaredField("currentState");
            state.setAccessible(true);
            state.set(LoginManager.INSTANCE, LoginState.Initial.INSTANCE);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Stand-in settings a test needs before the SDK reads them at init. */
    protected void beforeInit() {
    }

    /** With a privacy terms address the SDK asks for consent before it starts. */
    protected String protocolUrl() {
        return "";
    }

    /** Opens the SDK activity the last SDK call asked for. */
    protected Activity openSdkActivity() {
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity activity = start(Robolectric.buildActivity(SDKActivity.class, intent));
        idle(600);
        return activity;
    }

    protected Activity start(ActivityController<? extends Activity> controller) {
        started.add(controller);
        return controller.setup().get();
    }

    /** Closes the activities, so the next test (in this JVM) starts with none in the foreground. */
    @After
    public void closeActivities() {
        for (ActivityController<? extends Activity> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the SDK
            }
        }
    }

    /** Runs main-thread work, moving the clock on by ms. */
    protected static void idle(long ms) {
        ShadowLooper.idleMainLooper();
        if (ms > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        }
    }

    /** Runs main-thread work until the condition holds (requests answer on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            List<String> log = StandInServer.logLines();
            assertTrue("timed out; stand-in log ends " + log.subList(Math.max(0, log.size() - 5), log.size()),
                    System.currentTimeMillis() < end);
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The top dialog on screen, the request loading box aside. */
    protected static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && !(dialog instanceof LoadingDialog)) return dialog;
        }
        return ShadowDialog.getLatestDialog();
    }

    /** The shown view with this id name on the top dialog (steps left behind stay in the tree, hidden). */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(String id) {
        View found = find(dialog().getWindow().getDecorView(), ResourceUtils.getId(id));
        assertTrue("no view " + id, found != null);
        return (T) found;
    }

    protected static boolean shown(String id) {
        return find(dialog().getWindow().getDecorView(), ResourceUtils.getId(id)) != null;
    }

    private static View find(View view, int id) {
        if (view.getId() == id && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static void type(String id, String text) {
        TextView view = view(id);
        view.setText(text);
    }

    /** A touch down and up, as a finger; the SDK drops taps less than a second apart. */
    protected static void tap(String id) {
        View view = view(id);
        long wait = lastTap + 1100 - System.currentTimeMillis();
        try {
            if (wait > 0) Thread.sleep(wait);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        lastTap = System.currentTimeMillis();
        idle(0);
    }

    protected static void tick(String id) {
        ((CompoundButton) view(id)).setChecked(true);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** An adult, real-name verified account on the stand-in, as one made earlier. */
    protected static Road7Server.Account seedAccount(String userName, String password, String phone) {
        Road7Server.Account a = new Road7Server.Account();
        a.userId = 500000 + Road7Server.ACCOUNTS.size() + (long) (Math.random() * 100000);
        a.gameUserId = "7" + a.userId;
        a.userName = userName;
        a.pwd = CryptogramUtils.encryptMD5(password);
        a.telephone = phone;
        a.accountType = 0;
        a.userType = 1;
        a.sdkLoginToken = "token" + a.userId;
        a.realName = "张三";
        a.idCard = ADULT_ID;
        a.age = 30;
        a.verified = 200;
        Road7Server.ACCOUNTS.put(a.userId, a);
        return a;
    }

    protected static final String ADULT_ID = "11010519491231002X";

    /** Logs in on the SDK's account login screen. */
    protected void logInAs(String userName, String password) {
        submitLogin(userName, password);
        waitFor(() -> loggedIn != null);
    }

    protected void submitLogin(String userName, String password) {
        Road7SDK.INSTANCE.showLogin(host, LoginType.ACCOUNT);
        openSdkActivity();
        type("txt_account", userName);
        type("txt_password", password);
        tick("checkbox");
        tap("btn_login");
    }

    /** Fills the real-name screen the SDK opens after a new account's first login. */
    protected void passRealName() {
        openSdkActivity();
        type("txt_real_name", "张三");
        type("txt_identity", ADULT_ID);
        tap("btn_submit");
        tap("btn_confirm");
    }

    /** The last SMS code the stand-in sent to this phone. */
    protected static String smsCode(String phone) {
        String code = null;
        Pattern pattern = Pattern.compile("sms code to " + phone + ": (\\d{6})");
        for (String line : StandInServer.logLines()) {
            Matcher m = pattern.matcher(line);
            if (m.find()) code = m.group(1);
        }
        assertTrue("no SMS code for " + phone, code != null);
        return code;
    }

    protected static boolean logged(String text) {
        for (String line : StandInServer.logLines()) {
            if (line.contains(text)) return true;
        }
        return false;
    }
}
