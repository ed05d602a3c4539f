package com.renlara.internal.plugins;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.meltevia.integrate.MelteviaSDK;
import com.meltevia.integrate.manager.SDKConfigManager;
import com.renlara.sdk.common.Road7CommonLib;
import com.renlara.sdk.common.util.PrivacyUtils;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** Crash reporting through the real Bugly SDK, started as the user plugin starts it once privacy is agreed. */
@RunWith(RobolectricTestRunner.class)
public class BuglyPluginTest {

    @After
    public void tearDown() {
        CrashReport.closeBugly();
    }

    @Test
    public void buglyStartsWithTheAppIdFromTheConfig() {
        Application app = RuntimeEnvironment.getApplication();
        Road7CommonLib.init(app);
        SDKConfigManager.getInstance().init(app);
        // Bugly's reports and any other request go to the stand-in server on this machine.
        StandInServer server = StandInServer.start();
        CrashReport.setServerUrl(server.baseUrl() + "/bugly");
        CrashReport.setHttpProxy(StandInServer.HOST, java.net.URI.create(server.baseUrl()).getPort());
        MelteviaSDK.getData().put("buglyAppId", "4a1b2c3d5e");
        PrivacyUtils.onPrivacyAgreed();

        BuglyPlugin.getInstance().init();

        assertEquals("4a1b2c3d5e", CrashReport.getAppID());
    }
}
