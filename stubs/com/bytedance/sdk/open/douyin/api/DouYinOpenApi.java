// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served by any registry).
// There is no Douyin app here to ask the user, so authorize plays its part: for an SDK set up with
// a client key it issues a new auth code, keeps it in AUTH_CODES (so the sign-in server stand-in,
// in the same process, can check it) and starts the caller's entry activity with the answer, which
// handleIntent hands to the caller's handler. Without a client key it launches nothing.
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig;
import com.bytedance.sdk.open.aweme.utils.AppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DouYinOpenApi {

    /** Every auth code issued, in order. */
    public static final List<String> AUTH_CODES = Collections.synchronizedList(new ArrayList<>());

    private static final String EXTRA_TYPE = "douyin_standin.type";
    private static final String EXTRA_ERROR_CODE = "douyin_standin.errorCode";
    private static final String EXTRA_AUTH_CODE = "douyin_standin.authCode";
    private static final String EXTRA_STATE = "douyin_standin.state";
    private static final String EXTRA_PERMISSIONS = "douyin_standin.grantedPermissions";

    private final Activity activity;
    private final DouYinOpenSDKConfig config;

    public DouYinOpenApi(Activity activity, DouYinOpenSDKConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public boolean isAppInstalled() {
        return AppUtil.isAppInstalled(activity, "com.ss.android.ugc.aweme")
                || AppUtil.isAppInstalled(activity, "com.ss.android.ugc.aweme.lite");
    }

    public boolean authorize(Authorization.Request request) {
        if (config == null || config.clientKey == null || config.clientKey.isEmpty()
                || request.callerLocalEntry == null) {
            return false;
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        AUTH_CODES.add(code);
        System.out.println("Douyin authorize clientKey=" + config.clientKey + " scope=" + request.scope + " -> code " + code);
        Intent answer = new Intent()
                .setClassName(activity, request.callerLocalEntry)
                .putExtra(EXTRA_TYPE, 2)
                .putExtra(EXTRA_ERROR_CODE, 0)
                .putExtra(EXTRA_AUTH_CODE, code)
                .putExtra(EXTRA_STATE, request.state)
                .putExtra(EXTRA_PERMISSIONS, request.scope);
        activity.startActivity(answer);
        return true;
    }

    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != 2) {
            handler.onErrorIntent(intent);
            return false;
        }
        Authorization.Response response = new Authorization.Response();
        response.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        response.authCode = intent.getStringExtra(EXTRA_AUTH_CODE);
        response.state = intent.getStringExtra(EXTRA_STATE);
        response.grantedPermissions = intent.getStringExtra(EXTRA_PERMISSIONS);
        handler.onResp(response);
        return true;
    }
}
