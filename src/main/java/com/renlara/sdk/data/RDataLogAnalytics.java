/*
 * A facade held as one eagerly created instance. Each method forwards to
 * RDataLogInstance.getInstance(), and updatePrivacyState maps to setPrivacy.
 */
package com.renlara.sdk.data;

import com.renlara.sdk.data.config.RDataConfig;
import com.renlara.sdk.data.event.base.TrackEvent;
import com.renlara.sdk.data.interfaces.IRoleInfo;
import com.renlara.sdk.data.interfaces.IUserInfo;

/**
 * The analytics entry the SDK and the integration layer call; RDataLogInstance does the work.
 */
public class RDataLogAnalytics {
    private static final RDataLogAnalytics INSTANCE = new RDataLogAnalytics();

    public static RDataLogAnalytics getInstance() {
        return INSTANCE;
    }

    public void init(RDataConfig config) {
        RDataLogInstance.getInstance().init(config);
    }

    public void updateConfig(RDataConfig config) {
        RDataLogInstance.getInstance().updateConfig(config);
    }

    public void updatePrivacyState(boolean privacy) {
        RDataLogInstance.getInstance().setPrivacy(privacy);
    }

    public void updateUserInfo(IUserInfo userInfo) {
        RDataLogInstance.getInstance().updateUserInfo(userInfo);
    }

    public void updateRoleInfo(IRoleInfo roleInfo) {
        RDataLogInstance.getInstance().updateRoleInfo(roleInfo);
    }

    public void onResume() {
        RDataLogInstance.getInstance().onResume();
    }

    public void onPause() {
        RDataLogInstance.getInstance().onPause();
    }

    public void onDestroy() {
        RDataLogInstance.getInstance().onDestroy();
    }

    public void trackEvent(TrackEvent event) {
        // transform() runs here on the caller's thread, so the fields it reads, such as time, user
        // and role, are taken at this call before the instance receives the line.
        RDataLogInstance.getInstance().onEvent(event.transform());
    }
}
