/*
 * Receives the intent that the Douyin app returns to this app and passes it to the Douyin OpenSDK,
 * which calls back onReq, onResp or onErrorIntent. Responses and intent errors are forwarded to
 * the DouYinManager singleton, and then the activity finishes. If the SDK cannot be created or the
 * intent cannot be handled, the activity finishes at once.
 */
package com.renlara.plugin.login.douyin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.renlara.sdk.common.util.LogUtils;

public class DouYinEntryActivity extends Activity implements IApiEventHandler {

    private DouYinOpenApi douYinOpenApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            douYinOpenApi = DouYinOpenApiFactory.create(this);
            douYinOpenApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            LogUtils.e("处理Intent异常：", e.toString());
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent. This path relies on
        // douYinOpenApi having been set in onCreate.
        setIntent(intent);
        douYinOpenApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests are only logged; they are not forwarded to DouYinManager.
        LogUtils.d("onReq:" + baseReq.getType());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.d("onResp: type=" + baseResp.getType() + ",errorCode=" + baseResp.errorCode);
        DouYinManager.getInstance().onResp(baseResp);
        finish();
    }

    @Override
    public void onErrorIntent(Intent intent) {
        LogUtils.d("onErrorIntent: " + intent);
        DouYinManager.getInstance().onErrorIntent();
        finish();
    }
}
