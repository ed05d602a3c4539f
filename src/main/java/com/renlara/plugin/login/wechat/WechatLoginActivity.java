/*
 * Receives the callbacks WeChat delivers by intent and routes them. On create or new intent it
 * builds an API for the app id held by WechatManager and asks it to dispatch the intent to onReq
 * or onResp. Authorization results go to WechatManager, share results go to a handler activity
 * loaded by name, and each path finishes this activity.
 */
package com.renlara.plugin.login.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renlara.sdk.common.util.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatLoginActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleLoginInit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so handleLoginInit reads the new WeChat payload, not the one
        // that first launched the activity.
        setIntent(intent);
        handleLoginInit();
    }


    @Override
    public void onReq(BaseReq req) {
        WechatManager.getInstance().handleOnReq(req);
        finish();
        // Android 14 and later use overrideActivityTransition and older versions use
        // overridePendingTransition, both with zero animations so the close is invisible.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, 0, 0);
        } else {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendMessageToWX.Resp) {
             try {
                 LogUtils.d("==== wxShare onResp ===" + resp.errCode);
                 // Because the class is looked up by name, it need not be on the compile
                 // classpath; when it is absent, the catch block just finishes.
                 Class<?> wechatHandlerClass = Class.forName("cn.sharesdk.wechat.utils.WechatHandlerActivity");
                 Intent intent = new Intent(this, wechatHandlerClass);
                 // Copies the incoming WeChat extras so the handler parses the same response.
                 intent.putExtras(getIntent());
                 startActivity(intent);
                 finish();
             }catch (Exception e){
                 LogUtils.e(e.getMessage());
                 finish();
             }
        }else{
            WechatManager.getInstance().handleOnResp(resp);
            finish();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, 0, 0);
            } else {
                overridePendingTransition(0, 0);
            }
        }
    }

    private void handleLoginInit(){
        try {
            String appId = WechatManager.getInstance().getAppId();
            IWXAPI api = WXAPIFactory.createWXAPI(this,appId);
            // A false return means the intent carried nothing to dispatch, so no callback will
            // arrive.
            if (!api.handleIntent(getIntent(),this)) {
                finish();
            }
        }catch (Exception e){
            LogUtils.e(e.getMessage());
            finish();
        }
    }

}
