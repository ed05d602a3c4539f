// Stand-in for the AIHelp customer-service SDK (net.aihelp, not served by any registry).
// There is no support desk here: initialize succeeds when it is given a domain and an app id;
// show opens a small dialog as the support session (Send starts a conversation with the typed
// text, then the session closes); no agent ever answers, so the unread counts are 0. Every event
// goes, later on the main thread, to the one listener registered for its type. What the app hands
// over is kept in the public fields below and printed.
package net.aihelp.init;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PublishCountryOrRegion;
import net.aihelp.event.Acknowledgment;
import net.aihelp.event.AsyncEventListener;
import net.aihelp.event.EventType;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class AIHelpSupport {

    public static String domain;
    public static String appId;
    public static String language;
    public static String loginUserId;
    public static String uploadLogPath;
    public static UserConfig userConfig;
    public static final List<PublishCountryOrRegion> REGIONS = Collections.synchronizedList(new ArrayList<>());
    /** The messages the user sent in support sessions. */
    public static final List<String> MESSAGES = Collections.synchronizedList(new ArrayList<>());

    private static final Map<EventType, AsyncEventListener> LISTENERS = Collections.synchronizedMap(new EnumMap<>(EventType.class));
    private static Context context;
    private static boolean initialized;

    public static void initialize(Context context, String domain, String appId, String language) {
        AIHelpSupport.context = context;
        AIHelpSupport.domain = domain;
        AIHelpSupport.appId = appId;
        AIHelpSupport.language = language;
        initialized = domain != null && !domain.isEmpty() && appId != null && !appId.isEmpty();
        log("initialize domain=" + domain + ", appId=" + appId + ", language=" + language + " -> " + initialized);
        fire(EventType.INITIALIZATION, "isSuccess", initialized);
    }

    public static void additionalSupportFor(PublishCountryOrRegion region) {
        REGIONS.add(region);
        log("additionalSupportFor " + region);
    }

    public static void registerAsyncEventListener(EventType type, AsyncEventListener listener) {
        LISTENERS.put(type, listener);
    }

    public static void show(String tags) {
        log("show " + tags);
        if (!initialized) {
            return;
        }
        fire(EventType.ENTERPRISE_AUTH, "userId", loginUserId == null ? "" : loginUserId);
        fire(EventType.SESSION_OPEN, "tags", tags);
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        activity.runOnUiThread(() -> {
            EditText input = new EditText(activity);
            input.setId(android.R.id.edit);
            new AlertDialog.Builder(activity)
                    .setTitle("Customer service (stand-in)")
                    .setMessage(tags)
                    .setView(input)
                    .setPositiveButton("Send", (dialog, which) -> {
                        String text = input.getText().toString();
                        MESSAGES.add(text);
                        log("message " + text);
                        fire(EventType.CONVERSATION_START, "message", text);
                    })
                    .setNegativeButton("Close", null)
                    .setOnDismissListener(dialog -> fire(EventType.SESSION_CLOSE, "tags", tags))
                    .show();
        });
    }

    public static void login(String userId) {
        boolean ok = initialized && userId != null && !userId.isEmpty();
        if (ok) {
            loginUserId = userId;
        }
        log("login " + userId + " -> " + ok);
        fire(EventType.USER_LOGIN, "code", ok ? 1 : 0);
    }

    public static void logout() {
        log("logout " + loginUserId);
        loginUserId = null;
    }

    public static void updateSDKLanguage(String language) {
        AIHelpSupport.language = language;
        log("updateSDKLanguage " + language);
    }

    public static void fetchUnreadMessageCount() {
        fire(EventType.MESSAGE_ARRIVAL, "msgCount", 0);
    }

    public static void fetchUnreadTaskCount() {
        fire(EventType.UNREAD_TASK_COUNT, "taskCount", 0);
    }

    public static void setUploadLogPath(String path) {
        uploadLogPath = path;
        log("setUploadLogPath " + path);
    }

    public static void updateUserInfo(UserConfig config) {
        userConfig = config;
        log("updateUserInfo " + config);
    }

    private static void fire(EventType type, String key, Object value) {
        String json;
        try {
            json = new JSONObject().put(key, value).toString();
        } catch (Exception e) {
            json = "{}";
        }
        String data = json;
        new Handler(Looper.getMainLooper()).post(() -> {
            AsyncEventListener listener = LISTENERS.get(type);
            if (listener != null) {
                listener.onAsyncEventReceived(data, new Acknowledgment() {});
            }
        });
    }

    private static void log(String line) {
        System.out.println("AIHelp " + line);
    }
}
