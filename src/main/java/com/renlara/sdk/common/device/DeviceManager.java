package com.renlara.sdk.common.device;

import android.app.Activity;

import com.renlara.sdk.common.network.ThreadManager;

/**
 * Device identifiers that need a vendor service. The OAID comes from the phone maker's identifier
 * service; where there is none (as here) the answer is a failure with an empty OAID.
 */
public class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();

    public interface OaidCallback {
        void onResult(boolean success, String oaid, String message);
    }

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public void getOaidAsync(Activity activity, OaidCallback callback) {
        ThreadManager.getInstance().runOnUIThread(() -> callback.onResult(false, "", "oaid service unavailable"));
    }
}
