package com.renlara.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.renlara.sdk.InitConfigBean;
import com.renlara.sdk.Road7Platform;
import com.renlara.sdk.common.Road7CommonLib;
import com.renlara.sdk.function.account.bean.UserInfo;
import com.renlara.sdk.ui.activity.SDKActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.Road7Server;
import standin.server.StandInServer;

/** The Road7 SDK's jobs, called through Road7Platform as the user and pay plugins call them, against the Road7 stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Road7SDKTest {

    /** The game's callback: records every event in order. */
    static class Recorder extends Road7SDKCallback {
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
        StandInServer server = startStandIn();
        Road7Platform.getInstance().initApplication(app, false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        InitConfigBean config = new InitConfigBean(Road7Server.APP_ID, Road7Server.APP_KEY, server.baseUrl(), false, "1");
        Road7Platform.getInstance().initSDK(activity, config, game);
        await(() -> game.events.contains("initSucceed") || game.events.stream().anyMatch(e -> e.startsWith("initFailed")));
    }

    /** The stand-in on a free port of this machine, unless a port is set: 18765 may be another run's. */
    static StandInServer startStandIn() {
        if (System.getProperty("standin.port") == null) {
            try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName(StandInServer.HOST))) {
                System.setProperty("standin.port", String.valueOf(socket.getLocalPort()));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        return StandInServer.start();
    }

    /** Runs main-thread work (and the SDK screens it starts) until the condition holds. */
    private void await(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out; game events " + game.events);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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

    @Test
    public void initFetchesConfigAndActivatesDevice() {
        assertTrue(game.events.toString(), game.events.contains("initSucceed"));
        assertTrue(game.events.contains("privacyAgreed"));
        await(() -> StandInServer.logLines().contains("extend-sdk/road7/report/device/activation 200"));
    }
}
