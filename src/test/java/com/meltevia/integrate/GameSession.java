/*
 * Base for SDK tests against StandInServer. Each test starts with empty integration state, a plain
 * activity that has gone through MelteviaSDK.onCreate, and config URLs pointing at the server. The
 * recorder classes turn each callback into a short string, so a test can compare the whole
 * sequence with one list. await pumps the main looper, starts each activity the SDK launches and
 * keeps the newest as screen. find and tap use that screen together with any showing dialog, and
 * init and the login helpers build on them to take a new player through the SDK's screens.
 */
package com.meltevia.integrate;

import static org.junit.Assert.assertEquals;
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
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.bean.PayParams;
import com.meltevia.integrate.callback.GameInitCallBack;
import com.meltevia.integrate.callback.GameLoginCallBack;
import com.meltevia.integrate.callback.GamePayCallBack;
import com.meltevia.integrate.manager.SDKConfigManager;
import com.renlara.sdk.common.util.ResourceUtils;
import com.renlara.sdk.common.util.SpUtils;
import com.renlara.sdk.core.FakeAndroidKeyStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.AnalysisCollector;
import standin.server.StandInServer;

/** A start of the app for a test: the stand-in server, the app's activity, and the game's side of each answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MelteViaApplication.class)
public abstract class GameSession {

    /** Records what the game is told about a payment. */
    static class PayRecorder extends GamePayCallBack {
        /**
         * Each answer becomes one string. A failure keeps only subCode and orderId, so a refused
         * second order reads "fail 111102 second".
         */
        final List<String> answers = new ArrayList<>();

        @Override
        public void paySuccess(String successMsg) {
            answers.add("success " + successMsg);
        }

        @Override
        public void payFail(int code, int subCode, String failMsg, String orderId) {
            answers.add("fail " + subCode + " " + orderId);
        }

        @Override
        public void payCancel(String cancelMsg) {
            answers.add("cancel " + cancelMsg);
        }
    }

    /** Records what the game is told, in order. */
    static class Game extends GameInitCallBack {
        /**
         * Every game-side answer in arrival order. Login appends here too, so a full login reads
         * [initSuccess, loginSuccess].
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void initSuccess() {
            events.add("initSuccess");
        }

        @Override
        public void initFail(int code, String msg) {
            events.add("initFail " + code + " " + msg);
        }

        @Override
        public void exInfoBack(String exInfo) {
            events.add("exInfo " + exInfo);
        }

        @Override
        public void localGoodsCallback(String localGoods) {
            events.add("localGoods " + localGoods);
        }
    }

    /** Records login answers. */
    class Login extends GameLoginCallBack {
        /**
         * Login is an inner class, so both of its callbacks append to the enclosing session's
         * game.events. result is set on success only and stays null after a failure.
         */
        LoginResult result;

        @Override
        public void loginSuccess(LoginResult loginResult) {
            result = loginResult;
            game.events.add("loginSuccess");
        }

        @Override
        public void loginFail(int loginWay, int code, String msg) {
            game.events.add("loginFail " + code + " " + msg);
        }
    }

    /**
     * await's timeout message prints these events.
     */
    final Game game = new Game();
    /**
     * The newest activity the SDK started during await, or null until one starts. find falls back
     * to it when no dialog has the view.
     */
    Activity screen;
    Application app;
    /**
     * The game's own activity, passed to every MelteviaSDK call.
     */
    Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FakeAndroidKeyStore.install();
        try {
            // initialize throws IllegalStateException once it has already run in this process,
            // which happens for every test after the first.
            WorkManager.initialize(app, new Configuration.Builder().build());
        } catch (IllegalStateException alreadyInitialised) {
            // one WorkManager per test JVM
        }
        // The settings name this machine's stand-in; a test run takes a free port of its own.
        String base = startStandIn().baseUrl();
        SDKConfigManager.getInstance().updateConfigValue("gameUrl", base);
        SDKConfigManager.getInstance().updateConfigValue("sdk_client_url", base);
        // The analytics log URL is the base plus AnalysisCollector.PATH, so analytics reach the
        // collector that tests read.
        SDKConfigManager.getInstance().updateConfigValue("logcenterUrl", base + AnalysisCollector.PATH);
        // each test is a new start of the app: the layer's static state begins empty
        MelteviaState.getInstance().setInit(false);
        // Without a login result here, a pay or delete call from an earlier test's login would not
        // carry over.
        MelteviaState.getInstance().setResult(null);
        // a player who agreed to the privacy policy on an earlier start
        SpUtils.putBoolean("is_privacy_policy_state", true);
        // setup() runs before started() records the controller. onCreate is then called by hand,
        // as the game's activity would call it.
        activity = started(Robolectric.buildActivity(Activity.class).setup()).get();
        MelteviaSDK.onCreate(activity, null);
    }

    /**
     * Every activity controller of this test, in start order, for tearDown.
     */
    final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    <T extends Activity> ActivityController<T> started(ActivityController<T> controller) {
        // Returns the same controller, so the call can wrap a builder chain.
        controllers.add(controller);
        return controller;
    }

    /** The app goes away at the end of a test, so no activity of it stays started for the next. */
    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> controller : controllers) {
            // Controllers whose activity is already destroyed, such as SDK screens that closed
            // themselves, are skipped.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
    }

    static StandInServer startStandIn() {
        // Same free-port choice as in UnityPluginClassTest: it is made once per JVM, and the
        // socket is closed before the number is published.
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
    void await(BooleanSupplier condition) {
        // A 60 s wall-clock limit. The failure message carries the game events and the server's
        // log, to show where the flow stopped.
        long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out; game events " + game.events + ", server " + StandInServer.logLines());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // One started intent is taken per round, and each becomes the new screen, so screen
            // follows the latest SDK activity.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                try {
                    screen = started(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                            .asSubclass(Activity.class), started).setup()).get();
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

    void init() {
        MelteviaSDK.initSDK(activity, game);
        await(() -> !game.events.isEmpty());
        // Any first answer other than a lone initSuccess fails here, initFail included.
        assertEquals(List.of("initSuccess"), game.events);
    }

    /** A view of the SDK screen on top: its dialog, else the activity. */
    View find(String idName) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Newest shown dialog first; a dialog that is no longer showing is passed over.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View view = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(ResourceUtils.getId(idName)) : null;
            if (view != null) return view;
        }
        // Falls back to the latest SDK activity, never to the game's own activity.
        return screen == null ? null : screen.findViewById(ResourceUtils.getId(idName));
    }

    View view(String idName) {
        View view = find(idName);
        assertTrue("no view " + idName, view != null);
        return view;
    }

    /** A finger's tap; the SDK's buttons ignore a second tap within a second. */
    void tap(String idName) {
        View view = view(idName);
        // Both events carry the current uptime as their time.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // idle() runs the click's posted work before the wait.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // Sleeping past one second lets the next tap through the SDK's one-tap-a-second rule.
            Thread.sleep(1001);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    Login login() {
        Login login = loginThroughTheScreens();
        // The second event is either loginSuccess or loginFail; callers check which one.
        await(() -> game.events.size() > 1);
        return login;
    }

    Login loginThroughTheScreens() {
        init();
        Login login = new Login();
        MelteviaSDK.setLoginCallback(login);
        MelteviaSDK.showLogin(activity);
        await(() -> find("txt_phone") != null);
        // phone and SMS code: the stand-in writes the code it sends to its log
        String phone = "1380000" + (1000 + (int) (Math.random() * 9000));
        ((TextView) view("txt_phone")).setText(phone);
        // The phone ends in a random number from 1000 to 9999; Math.random() of 0.5 gives 1000 +
        // 4500, so the phone is 13800005500. Tapping txt_send_code makes StandInServer log the
        // code for that number.
        tap("txt_send_code");
        String sent = "road7 sms code to " + phone + ": ";
        // Waits for a log line "road7 sms code to <phone>: <code>" and takes the text after the
        // prefix of the first such line.
        await(() -> StandInServer.logLines().stream().anyMatch(l -> l.startsWith(sent)));
        String code = StandInServer.logLines().stream().filter(l -> l.startsWith(sent)).findFirst().get()
                .substring(sent.length());
        ((TextView) view("txt_verify_code")).setText(code);
        tap("layout_check");
        tap("btn_login");
        // a new player proves their name and age once (an adult here)
        await(() -> find("txt_identity") != null || game.events.size() > 1);
        if (find("txt_identity") != null) {
            ((TextView) view("txt_real_name")).setText("张三");
            ((TextView) view("txt_identity")).setText("110101199003074514");
            // btn_submit sends the name and identity, then btn_confirm is pressed on what follows;
            // tap's one-second spacing separates the two presses.
            tap("btn_submit");
            tap("btn_confirm");
        }
        // Returns before any login answer; login() waits for it, while the activation test goes on
        // from here to its own dialog.
        return login;
    }

    /** The views of one kind in the dialog on top, in layout order. */
    <T extends View> List<T> dialogViews(Class<T> kind) {
        List<T> found = new ArrayList<>();
        // Breadth-first from the latest dialog's decor view, with children queued in index order.
        // Results therefore go level by level, and tests index into them by that order.
        List<View> queue = new ArrayList<>(List.of(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        while (!queue.isEmpty()) {
            View view = queue.remove(0);
            if (kind.isInstance(view)) found.add(kind.cast(view));
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) queue.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return found;
    }

    static PayParams order(String orderId) {
        // Only order id, product id and name are set; money and role stay unset unless a test adds
        // them.
        PayParams params = new PayParams();
        params.setOrderId(orderId);
        params.setProductId("p1");
        params.setProductName("gems");
        return params;
    }
}
