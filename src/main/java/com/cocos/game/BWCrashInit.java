/*
 * Gates a crash-reporting SDK behind a privacy-consent check and a remote on/off flag, and holds
 * player context and JS errors until the SDK is running. init reads the cached flag and purges at
 * once if it was stored as off, then starts a background fetch whose result is applied on the main
 * thread by applyRemoteConfig. That method persists the flag and then either initializes the SDK
 * or destroys it and wipes its local caches. While the remote answer is unknown or enabled,
 * updateContext, reportJSError and clearUser store their input in shared static fields, and
 * flushPendingIfReady replays it once the SDK reports it is initialized. Atomic flags keep at most
 * one fetch, one init and one purge running at a time.
 */
package com.cocos.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bw.crash.BWCrash;
import com.bw.crash.BWCrashConfig;
import com.meltevia.integrate.MelteviaSDK;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin bridge between the Cocos JS layer and BWCrash SDK.
 *
 * The JS layer calls {@link #updateContext(String)} with player context
 * and {@link #reportJSError(String)} for caught errors. All public methods are
 * safe to call before SDK initialization. The runtime always checks remote
 * config before enabling capture and automatically disables/purges local cache
 * when the backend returns disabled.
 */
public final class BWCrashInit {
	private static final String TAG = "BWCrashInit";

	private static final String APP_ID = "YOUR_APP_ID";
	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String REGION = "cn";

	private static final String CONFIG_PREFS = "bw_crash_runtime_gate";
	private static final String KEY_SDK_ENABLED = "sdk_enabled";
	private static final String KEY_LAST_FETCH_AT = "last_fetch_at";
	/**
	 * Cap on buffered JS errors before init; once reached, the oldest entries are dropped, so only
	 * the newest 20 survive.
	 */
	private static final int MAX_PENDING_JS_ERRORS = 20;

	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
	private static final OkHttpClient CONFIG_CLIENT = new OkHttpClient.Builder()
			.connectTimeout(5, TimeUnit.SECONDS)
			.readTimeout(5, TimeUnit.SECONDS)
			.writeTimeout(5, TimeUnit.SECONDS)
			.build();
	/**
	 * Each flag is claimed with compareAndSet and released when its work ends, so a second request
	 * while one is running returns without doing anything.
	 */
	private static final AtomicBoolean fetchInFlight = new AtomicBoolean(false);
	private static final AtomicBoolean initInFlight = new AtomicBoolean(false);
	private static final AtomicBoolean purgeInFlight = new AtomicBoolean(false);

	/**
	 * sdkEnabled holds the last known remote or cached flag, and configResolved turns true once
	 * any answer is known; shouldBufferBeforeInit combines the two.
	 */
	private static volatile boolean sdkEnabled = false;
	private static volatile boolean configResolved = false;
	/**
	 * Only one context is kept, so each buffered update replaces the previous one.
	 */
	private static volatile String pendingContextJson = null;
	private static volatile boolean pendingClearUser = false;
	private static final ConcurrentLinkedQueue<String> pendingJsErrors = new ConcurrentLinkedQueue<>();

	private BWCrashInit() {
	}

	public static void init(Context context) {
		if (!hasPrivacyConsent()) {
			return;
		}
		Context appContext = context.getApplicationContext();
		SharedPreferences prefs = appContext.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE);
		// Only a cached false acts early. A cached true neither sets sdkEnabled nor initializes,
		// so the SDK still waits for the remote answer.
		if (prefs.contains(KEY_SDK_ENABLED)) {
			boolean cachedEnabled = prefs.getBoolean(KEY_SDK_ENABLED, false);
			if (!cachedEnabled) {
				sdkEnabled = false;
				configResolved = true;
				disableAndPurge(appContext);
			}
		}
		// The fetch runs even when the cache says off, so a backend that turns the flag back on
		// can re-enable capture.
		refreshRemoteConfig(appContext);
	}

	public static void updateContext(String contextJson) {
		if (!hasPrivacyConsent() || TextUtils.isEmpty(contextJson)) {
			return;
		}
		if (BWCrash.INSTANCE.isInitialized()) {
			applyContext(contextJson);
		} else if (shouldBufferBeforeInit()) {
			pendingContextJson = contextJson;
			// This re-check covers the SDK finishing init between the first check and the write
			// above. Its own flush may already have run, so another flush is posted to keep the
			// value from being stranded.
			if (BWCrash.INSTANCE.isInitialized()) {
				MAIN_HANDLER.post(BWCrashInit::flushPendingIfReady);
			}
		}
	}

	public static void reportJSError(String errorJson) {
		if (!hasPrivacyConsent() || TextUtils.isEmpty(errorJson)) {
			return;
		}
		if (BWCrash.INSTANCE.isInitialized()) {
			applyJSError(errorJson);
		} else if (shouldBufferBeforeInit()) {
			// Trims below the cap before adding: at 20 queued, one poll leaves 19 and the offer
			// brings it back to 20.
			while (pendingJsErrors.size() >= MAX_PENDING_JS_ERRORS) {
				pendingJsErrors.poll();
			}
			pendingJsErrors.offer(errorJson);
			if (BWCrash.INSTANCE.isInitialized()) {
				MAIN_HANDLER.post(BWCrashInit::flushPendingIfReady);
			}
		}
	}

	public static void clearUser() {
		if (!hasPrivacyConsent()) {
			return;
		}
		if (BWCrash.INSTANCE.isInitialized()) {
			BWCrash.INSTANCE.clearUser();
		} else if (shouldBufferBeforeInit()) {
			// Pending context is dropped so the flush cannot reattach the old user. A later
			// updateContext still buffers and is applied after the clear.
			pendingContextJson = null;
			pendingClearUser = true;
		}
	}

	public static boolean isEnabled() {
		return hasPrivacyConsent() && sdkEnabled && BWCrash.INSTANCE.isInitialized();
	}

	private static void refreshRemoteConfig(Context appContext) {
		if (!hasPrivacyConsent() || !fetchInFlight.compareAndSet(false, true)) {
			return;
		}
		Context applicationContext = appContext.getApplicationContext();
		// The trailing slash is removed from the region endpoint so the path does not gain a
		// double slash.
		Request request = new Request.Builder()
				.url(normalizeEndpoint(resolveConfigEndpoint()) + "/api/v1/crash/config")
				.get()
				.addHeader("X-App-Id", APP_ID)
				.addHeader("X-App-Key", APP_KEY)
				.build();
		// OkHttp's execute blocks, so the request runs on its own thread and never on the main
		// looper.
		Thread thread = new Thread(() -> {
			boolean hasData = false;
			boolean fetchedEnabled = false;
			// Consent may be withdrawn between scheduling and running. No callback is posted on
			// this path, so the flag is released here.
			if (!hasPrivacyConsent()) {
				fetchInFlight.set(false);
				return;
			}
			try {
				Response response = null;
				try {
					response = CONFIG_CLIENT.newCall(request).execute();
					// Only a successful response whose JSON has a "data" object counts. An error
					// status, I/O failure or parse failure leaves hasData false, and the current
					// gate state stays as it is.
					if (response.isSuccessful() && response.body() != null) {
						String body = response.body().string();
						JSONObject json = new JSONObject(body);
						JSONObject data = json.optJSONObject("data");
						if (data != null) {
							hasData = true;
							// A "data" object without sdkEnabled reads as false, which disables
							// the SDK and purges its cache.
							fetchedEnabled = data.optBoolean("sdkEnabled", false);
						}
					} else {
						hasData = false;
						Log.w(TAG, "Failed to fetch sdkEnabled, status=" + response.code());
					}
				} catch (IOException | JSONException e) {
					hasData = false;
					Log.w(TAG, "Failed to fetch sdkEnabled", e);
				} finally {
					if (response != null) {
						response.close();
					}
				}
			} finally {
				// Always hand the result back to the main thread so the in-flight flag is released
				boolean finalHasData = hasData;
				boolean finalFetchedEnabled = fetchedEnabled;
				// Applies the result on the main looper. The in-flight flag is cleared only after
				// the apply finishes, so a new fetch cannot overlap it.
				MAIN_HANDLER.post(() -> {
					try {
						if (finalHasData) {
							applyRemoteConfig(applicationContext, finalFetchedEnabled);
						}
					} finally {
						fetchInFlight.set(false);
					}
				});
			}
		}, "bw-crash-config");
		thread.start();
	}

	private static void applyRemoteConfig(Context appContext, boolean enabled) {
		if (!hasPrivacyConsent()) {
			return;
		}
		sdkEnabled = enabled;
		configResolved = true;
		// The persisted flag is what init reads on the next launch to purge before any fetch.
		persistGateState(appContext, enabled);
		if (!enabled) {
			disableAndPurge(appContext);
			return;
		}
		initializeSdkIfNeeded(appContext);
	}

	private static void initializeSdkIfNeeded(Context appContext) {
		if (!hasPrivacyConsent()) {
			return;
		}
		// When the SDK is disabled or already running, only a flush is attempted, and the flush
		// does nothing unless the SDK is initialized.
		if (!sdkEnabled || BWCrash.INSTANCE.isInitialized()) {
			flushPendingIfReady();
			return;
		}
		if (!initInFlight.compareAndSet(false, true)) {
			return;
		}
		Context applicationContext = appContext.getApplicationContext();
		String appVersion = getAppVersion(applicationContext);
		try {
			BWCrash.INSTANCE.init(applicationContext, new Function1<BWCrashConfig, Unit>() {
				@Override
				public Unit invoke(BWCrashConfig config) {
					config.setAppId(APP_ID);
					config.setAppKey(APP_KEY);
					config.setRegion(REGION);
					config.setAppVersion(appVersion);
					config.setEnableNativeCrash(true);
					config.setEnableANRDetection(true);
					config.setAnrTimeout(5000L);
					config.setMaxRetries(0);
					config.setScreenshotEnabled(false);
					return Unit.INSTANCE;
				}
			});

			// init can return without initializing. The session is then treated as disabled:
			// buffers are dropped and sdkEnabled is false, but configResolved stays true, so later
			// calls are no longer buffered.
			if (!BWCrash.INSTANCE.isInitialized()) {
				handleInitializationSkipped();
				return;
			}
			BWCrash.INSTANCE.setCustomData("platform", "android_native");
			BWCrash.INSTANCE.setCustomData("packageName", applicationContext.getPackageName());
			BWCrash.INSTANCE.setCustomData("androidSdkInt", String.valueOf(Build.VERSION.SDK_INT));
			Log.i(TAG, "BWCrash initialized with appVersion=" + appVersion);
			// The flush runs after the base custom data is set, so replayed context and errors
			// carry those tags.
			flushPendingIfReady();
		} catch (Exception e) {
			Log.w(TAG, "Failed to initialize BWCrash", e);
		} finally {
			// Released even after an exception, so a later applyRemoteConfig can try again.
			initInFlight.set(false);
		}
	}

	private static void handleInitializationSkipped() {
		sdkEnabled = false;
		pendingContextJson = null;
		pendingClearUser = false;
		pendingJsErrors.clear();
		Log.i(TAG, "BWCrash initialization skipped by SDK policy");
	}

	private static void flushPendingIfReady() {
		if (!hasPrivacyConsent() || !BWCrash.INSTANCE.isInitialized()) {
			return;
		}
		// Replay order is clear user, then context, then errors, so buffered errors are reported
		// with the newest user data attached.
		if (pendingClearUser) {
			BWCrash.INSTANCE.clearUser();
			pendingClearUser = false;
		}
		String pending = pendingContextJson;
		pendingContextJson = null;
		if (!TextUtils.isEmpty(pending)) {
			applyContext(pending);
		}
		String errorJson;
		while ((errorJson = pendingJsErrors.poll()) != null) {
			applyJSError(errorJson);
		}
	}

	private static void disableAndPurge(Context appContext) {
		sdkEnabled = false;
		configResolved = true;
		pendingContextJson = null;
		pendingClearUser = false;
		pendingJsErrors.clear();

		// destroy is called only on a running SDK; the cache purge runs either way.
		if (BWCrash.INSTANCE.isInitialized()) {
			BWCrash.INSTANCE.destroy();
		}
		purgePersistedStateAsync(appContext.getApplicationContext());
		Log.i(TAG, "BWCrash disabled by sdkEnabled gate");
	}

	private static void purgePersistedStateAsync(Context appContext) {
		// If a purge is already running, this call is a no-op.
		if (!purgeInFlight.compareAndSet(false, true)) {
			return;
		}
		// Empties the SDK's preference files and deletes the "crash" folder under the app files
		// directory, off the calling thread.
		Thread thread = new Thread(() -> {
			try {
				clearSharedPrefs(appContext, "bw_crash_events");
				clearSharedPrefs(appContext, "bw_crash_dedupe");
				clearSharedPrefs(appContext, "bw_crash_session");
				clearSharedPrefs(appContext, "bw_crash_exit_info");
				clearSharedPrefs(appContext, "bw_crash_device");
				deleteRecursively(new File(appContext.getFilesDir(), "crash"));
				Log.i(TAG, "BWCrash local cache purged");
			} finally {
				purgeInFlight.set(false);
			}
		}, "bw-crash-purge");
		thread.start();
	}

	private static void applyContext(String json) {
		if (!hasPrivacyConsent()) {
			return;
		}
		try {
			JSONObject ctx = new JSONObject(json);
			// optString gives "" for missing keys, so userId falls back to roleId and userName to
			// roleName. For {"roleId":"r1"} the user becomes "r1" with no name; with neither id,
			// the user is left unchanged.
			String userId = firstNonEmpty(ctx.optString("userId"), ctx.optString("roleId"));
			String userName = firstNonEmpty(ctx.optString("userName"), ctx.optString("roleName"));
			if (!TextUtils.isEmpty(userId)) {
				BWCrash.INSTANCE.setUser(userId, TextUtils.isEmpty(userName) ? null : userName, null);
			}

			// Each field is set only when non-empty, so a key missing from this update keeps its
			// earlier value.
			setCrashCustomData("roleId", ctx.optString("roleId"));
			setCrashCustomData("roleName", ctx.optString("roleName"));
			setCrashCustomData("serverId", ctx.optString("serverId"));
			setCrashCustomData("serverName", ctx.optString("serverName"));
			setCrashCustomData("level", ctx.optString("level"));
			setCrashCustomData("sdkChannel", ctx.optString("sdkChannel"));
			setCrashCustomData("gameVersion", ctx.optString("gameVersion"));
			setCrashCustomData("resVersion", ctx.optString("resVersion"));
			setCrashCustomData("region", ctx.optString("region"));
			setCrashCustomData("language", ctx.optString("language"));
		} catch (JSONException e) {
			Log.e(TAG, "applyContext parse error", e);
		}
	}

	private static void applyJSError(String json) {
		if (!hasPrivacyConsent()) {
			return;
		}
		try {
			JSONObject data = new JSONObject(json);
			// Missing fields default to type "error", message "Unknown JS Error" and the current
			// time.
			String errorType = data.optString("type", "error");
			String message = firstNonEmpty(data.optString("message"), "Unknown JS Error");
			String stack = data.optString("stack");
			long timestamp = data.optLong("timestamp", System.currentTimeMillis());

			Map<String, Object> extra = new HashMap<>();
			extra.put("from", "cocos_js");
			extra.put("jsErrorType", errorType);
			extra.put("reportTimestamp", timestamp);

			JSONObject extraJson = data.optJSONObject("extra");
			if (extraJson != null) {
				Iterator<String> keys = extraJson.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					Object value = extraJson.opt(key);
					// Extra values are stored as strings and nulls are skipped. They are added
					// after the fixed keys, so {"extra":{"from":"x"}} replaces "cocos_js".
					if (value != null && value != JSONObject.NULL) {
						extra.put(key, String.valueOf(value));
					}
				}
			}

			BWCrash.INSTANCE.reportJSError(errorType, message, stack, extra);
		} catch (JSONException e) {
			Log.e(TAG, "applyJSError parse error", e);
		}
	}

	private static boolean shouldBufferBeforeInit() {
		// Buffers while the answer is unknown or enabled; once it resolves to disabled, new input
		// is discarded.
		return hasPrivacyConsent() && (!configResolved || sdkEnabled);
	}

	private static boolean hasPrivacyConsent() {
		try {
			// Any runtime or linkage error from the privacy check counts as no consent, which
			// turns every public entry point into a no-op.
			return MelteviaSDK.isAgreedPrivacy();
		} catch (RuntimeException | LinkageError ignored) {
			return false;
		}
	}

	private static void persistGateState(Context appContext, boolean enabled) {
		appContext.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE)
				.edit()
				.putBoolean(KEY_SDK_ENABLED, enabled)
				.putLong(KEY_LAST_FETCH_AT, System.currentTimeMillis())
				.apply();
	}

	private static void clearSharedPrefs(Context appContext, String name) {
		appContext.getSharedPreferences(name, Context.MODE_PRIVATE)
				.edit()
				.clear()
				.apply();
	}

	private static void deleteRecursively(File target) {
		if (!target.exists()) {
			return;
		}
		if (target.isDirectory()) {
			File[] children = target.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursively(child);
				}
			}
		}
		// Children are deleted first because a directory must be empty to be removed; failures are
		// only logged.
		if (!target.delete()) {
			Log.w(TAG, "Failed to delete " + target.getAbsolutePath());
		}
	}

	private static void setCrashCustomData(String key, String value) {
		if (!TextUtils.isEmpty(value) && BWCrash.INSTANCE.isInitialized()) {
			BWCrash.INSTANCE.setCustomData(key, value);
		}
	}

	private static String firstNonEmpty(String first, String second) {
		// Returns first unless it is empty, otherwise second, with a null second becoming "".
		return !TextUtils.isEmpty(first) ? first : (second != null ? second : "");
	}

	private static String normalizeEndpoint(String endpoint) {
		return endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
	}

	private static String resolveConfigEndpoint() {
		return BWCrashConfig.resolveEndpointForRegion(REGION);
	}

	private static String getAppVersion(Context appContext) {
		try {
			PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			if (info.versionName != null && !info.versionName.isEmpty()) {
				return info.versionName;
			}
		} catch (Exception e) {
			Log.w(TAG, "Failed to read app version", e);
		}
		// Fallback when versionName is empty or the package lookup throws.
		return "1.0.0";
	}
}
