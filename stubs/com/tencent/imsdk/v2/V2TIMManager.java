// Stand-in for Tencent IM (com.tencent.imsdk.v2, not served by any registry): an in-process IM.
// One process is the whole IM: initSDK connects at once, login takes any non-empty user id (there is
// no server here to check the user signature), and every listener of this process is in every group.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMManager {

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();

    final List<V2TIMSDKListener> sdkListeners = new CopyOnWriteArrayList<>();
    Context context;
    String loginUser;

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    /** Callbacks come later on the main thread, as from the real SDK. */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void addIMSDKListener(V2TIMSDKListener listener) {
        sdkListeners.add(listener);
    }

    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config) {
        this.context = context.getApplicationContext();
        post(() -> {
            for (V2TIMSDKListener listener : sdkListeners) {
                listener.onConnectSuccess();
            }
        });
        return true;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        post(() -> {
            if (context == null) {
                callback.onError(6013, "sdk not initialized");
            } else if (userID == null || userID.isEmpty()) {
                callback.onError(6017, "invalid userID");
            } else {
                loginUser = userID;
                callback.onSuccess();
            }
        });
    }
}
