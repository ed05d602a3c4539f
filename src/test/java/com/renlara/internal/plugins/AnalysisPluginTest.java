/*
 * Configures the settings for four analysis channels, resets the AnalysisPlugin singleton by
 * reflection, and clears each channel's static event list before every test. start() runs the
 * plugin in the app's order: application create, privacy agreement, then init. The tests then send
 * login, role and pay events and check each channel's list by event-name prefix.
 */
package com.renlara.internal.plugins;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bytedance.ads.convert.BDConvert;
import com.kwai.monitor.log.TurboAgent;
import com.meltevia.integrate.MelteviaSDK;
import com.meltevia.integrate.bean.PayParams;
import com.meltevia.integrate.bean.SDKConfigData;
import com.meltevia.integrate.manager.SDKConfigManager;
import com.qq.gdt.action.GDTAction;
import com.renlara.sdk.common.Road7CommonLib;
import com.renlara.sdk.common.util.PrivacyUtils;
import com.renlara.sdk.common.util.SpUtils;

import cn.gravity.android.GravityEngineSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** The analysis channels, configured by the app's settings and fed as the user and pay plugins feed them. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisPluginTest {

    private Application app;

    @Before
    public void setUp() throws ReflectiveOperationException {
        app = RuntimeEnvironment.getApplication();
        Road7CommonLib.init(app);
        // Both libraries are initialised before MelteviaSDK.getData is read and filled with the
        // channel keys below.
        SDKConfigManager.getInstance().init(app);
        SDKConfigData config = MelteviaSDK.getData();
        config.put("gravityAccessToken", "gravity-token");
        config.put("toutiaoAppId", "560001");
        config.put("gdtAppId", "1110002");
        config.put("gdtAppSecretKey", "gdt-secret");
        config.put("kwAppId", "kw-70003");
        config.put("kwAppName", "ddt");
        // A new process: the plugin singleton of the class's earlier test is dropped.
        Field instance = AnalysisPlugin.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // These lists are static and outlive each test, so they are emptied here so that
        // assertions see only the current test's events.
        for (List<String> store : List.of(GravityEngineSDK.EVENTS, GDTAction.ACTIONS, TurboAgent.EVENTS, BDConvert.EVENTS)) {
            store.clear();
        }
    }

    /** As the app starts (LifeCycleHelper) and the user agrees to the privacy policy (UserHelper). */
    private AnalysisPlugin start() {
        AnalysisPlugin plugin = AnalysisPlugin.getInstance();
        // onApplicationCreate runs before privacy is agreed, and init runs only after, matching
        // the order of the app's start.
        plugin.onApplicationCreate(app);
        PrivacyUtils.onPrivacyAgreed();
        plugin.init();
        return plugin;
    }

    @Test
    public void loginRoleCreationAndPayReachEveryConfiguredChannel() {
        AnalysisPlugin plugin = start();

        plugin.onEventLogin("7road", "900000001", true);
        plugin.onEventCreateGameRole("r9", "hero");
        PayParams pay = new PayParams();
        pay.setMoney("6");
        pay.setProductId("p1");
        pay.setProductName("gems");
        // The money "6" is expected as 600 in the Gravity and GDT payloads, which is a factor of
        // 100.
        plugin.onEventPay(pay, "T100", true);

        assertEvents(GravityEngineSDK.EVENTS, "$AppLogin", "$CreateRole", "$PayEvent");
        assertTrue(GravityEngineSDK.EVENTS.toString(), GravityEngineSDK.EVENTS.toString().contains("\"$pay_amount\":600"));
        // Each channel uses its own names for the same three events, for example Gravity's
        // "$PayEvent" is GDT's "PURCHASE".
        assertEvents(BDConvert.EVENTS, "login", "create_gamerole", "purchase");
        assertEvents(GDTAction.ACTIONS, "LOGIN", "CREATE_ROLE", "PURCHASE");
        assertTrue(GDTAction.ACTIONS.toString(), GDTAction.ACTIONS.toString().contains("\"value\":600"));
        // Kuaishou takes no login event; role creation and the paid order reach it.
        assertEvents(TurboAgent.EVENTS, "gameCreateRole hero", "orderPayed 6");
    }

    @Test
    public void gravityIsSetUpAgainOnALaterLaunch() {
        // The stored flag makes this look like a later launch. Gravity must still record events
        // there, but with no "$initialize" event.
        SpUtils.putBoolean("GRAVITY_INITIALIZED", true);
        AnalysisPlugin plugin = start();

        plugin.onEventCreateGameRole("r9", "hero");

        assertEvents(GravityEngineSDK.EVENTS, "$CreateRole");
        assertTrue(GravityEngineSDK.EVENTS.toString(), GravityEngineSDK.EVENTS.stream().noneMatch(e -> e.startsWith("$initialize")));
    }

    /**
     * Checks only that every prefix starts some entry, not the order or the count. The failure
     * message shows the whole list.
     */
    private static void assertEvents(List<String> store, String... prefixes) {
        for (String prefix : prefixes) {
            assertTrue(prefix + " in " + store, store.stream().anyMatch(e -> e.startsWith(prefix)));
        }
    }
}
