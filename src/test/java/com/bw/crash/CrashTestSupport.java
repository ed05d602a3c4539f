/*
 * Shared setup for the BWCrash tests, copying the start that the app shell performs.
 * startCollector marks the network as online, starts StandInServer and stores its base URL in a
 * system property. It also resets the collector's app, gate, config and received reports.
 * startLikeTheApp asks the config route for the sdkEnabled gate, then either initialises BWCrash
 * with the app's config or destroys it and purges its stored state. Tests call startCollector
 * before startLikeTheApp, and stop in @After.
 */
package com.bw.crash;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import kotlin.Unit;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.server.CrashCollector;
import standin.server.StandInServer;

/** Starts the collector and BWCrash the way the app shell's BWCrashInit does. */
final class CrashTestSupport {
    /**
     * The collector registers this id and key in startCollector, and the gate request sends the
     * same pair as headers.
     */
    static final String APP_ID = "YOUR_APP_ID";
    static final String APP_KEY = "YOUR_APP_KEY";

    private CrashTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void startCollector(boolean sdkEnabled) {
        // Robolectric's active network lacks the internet capability, so it is added here and the
        // device counts as online.
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        StandInServer server = StandInServer.start();
        // The base URL is set before any request is built, since the gate request below resolves
        // its endpoint after this call.
        System.setProperty("bwcrash.endpoint", server.baseUrl());
        CrashCollector.setApp(APP_ID, APP_KEY);
        CrashCollector.setSdkEnabled(sdkEnabled);
        // An empty config object means no remote settings apply unless a test sets one after this
        // call.
        CrashCollector.setSdkConfig("{}");
        // Clearing comes last, so reports left from earlier tests are dropped and reports() sees
        // only this test's.
        CrashCollector.clear();
    }

    /** BWCrashInit's start: the sdkEnabled gate from the config route, then init with its config, or purge. */
    static boolean startLikeTheApp() throws Exception {
        Context context = app();
        Request request = new Request.Builder()
                .url(BWCrashConfig.resolveEndpointForRegion("cn") + "/api/v1/crash/config")
                .get()
                .addHeader("X-App-Id", APP_ID)
                .addHeader("X-App-Key", APP_KEY)
                .build();
        boolean enabled;
        // callTimeout covers the whole call, so a stalled server fails the start after 5 s rather
        // than hanging the test.
        OkHttpClient client = new OkHttpClient.Builder().callTimeout(5, TimeUnit.SECONDS).build();
        try (Response response = client.newCall(request).execute()) {
            JSONObject data = new JSONObject(response.body().string()).optJSONObject("data");
            // The gate is on only when the body holds a data object with sdkEnabled true; a
            // missing data object or field counts as off. For example, {"data":{}} gives false.
            enabled = data != null && data.optBoolean("sdkEnabled", false);
        }
        if (!enabled) {
            // destroy runs only when the SDK is running, because this branch is also reached on a
            // first start.
            if (BWCrash.INSTANCE.isInitialized()) BWCrash.INSTANCE.destroy();
            for (String prefs : new String[] {"bw_crash_events", "bw_crash_dedupe", "bw_crash_session",
                    "bw_crash_exit_info", "bw_crash_device"}) {
                // commit writes synchronously, so the stores read empty as soon as this method
                // returns.
                context.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().clear().commit();
            }
            return false;
        }
        BWCrash.INSTANCE.init(context, config -> {
            config.setAppId(APP_ID);
            config.setAppKey(APP_KEY);
            config.setRegion("cn");
            config.setAppVersion("5.8.0");
            config.setEnableNativeCrash(true);
            config.setEnableANRDetection(true);
            config.setAnrTimeout(5000L);
            config.setMaxRetries(0);
            config.setScreenshotEnabled(false);
            return Unit.INSTANCE;
        });
        // init can return without initialising, and then the custom data below is not set.
        if (!BWCrash.INSTANCE.isInitialized()) return false;
        // Reports carry these values as customData, as BWCrashReportTest checks for platform.
        BWCrash.INSTANCE.setCustomData("platform", "android_native");
        BWCrash.INSTANCE.setCustomData("packageName", context.getPackageName());
        BWCrash.INSTANCE.setCustomData("androidSdkInt", String.valueOf(Build.VERSION.SDK_INT));
        return true;
    }

    /** Reports the collector has of one type ("error", "message", "anr", ...). */
    static List<CrashCollector.Received> reports(String type) {
        // Matches the report's type field exactly and case-sensitively, keeping the order in which
        // the collector received the reports.
        return CrashCollector.received().stream()
                .filter(r -> type.equals(r.report.get("type").getAsString()))
                .collect(Collectors.toList());
    }

    /** Runs the main looper and waits up to 60 s (a loaded machine) for the condition. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, so background upload threads also get the full 60 s.
        long until = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < until) {
            // Running the main looper's due work on every poll lets callbacks posted to the main
            // thread run while the test waits.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        // One last check after the deadline, so a condition that turned true during the final
        // sleep still counts.
        return condition.getAsBoolean();
    }

    static void stop() {
        BWCrash.INSTANCE.destroy();
        // Idling after destroy runs any main-thread work that destroy posted before the next test
        // begins.
        ShadowLooper.shadowMainLooper().idle();
    }
}
