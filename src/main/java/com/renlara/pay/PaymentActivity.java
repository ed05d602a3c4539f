/*
 * Receives WeChat callback intents for payment. On creation and on each new intent, if the current
 * pay type is WeChat Pay, it passes the intent to the WeChat API with itself as the handler.
 * onResp hands payment responses to WechatPayChannel, then closes without an exit animation.
 */
package com.renlara.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renlara.pay.channel.wxpay.WechatPayChannel;
import com.renlara.pay.channel.wxpay.WxPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

// 有些渠道如微信还需要在onResp方法中处理支付结果，其他渠道支付不需要在PaymentActivity中处理
public class PaymentActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = PaymentActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayLog.d("PaymentActivity onCreate");
        handlePayInit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in handlePayInit would still return the intent that first
        // started this Activity.
        setIntent(intent);
        handlePayInit();

    }

    @Override
    public void onReq(BaseReq req) {

    }

    //微信支付的结果处理
    @Override
    public void onResp(BaseResp resp) {
        PayLog.d(TAG, " ==== wxPay onResp ===");
        // Only payment responses are forwarded, but any response still closes the Activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WechatPayChannel.getInstance().handleOnResp(resp);
        }
        finish();
        // Passing 0 for both animations removes the close transition.
        overridePendingTransition(0, 0);
    }

    /**
     * 检查PayType, 是微信支付时把收到的intent交给微信处理
     */
    private void handlePayInit() {
        //检查PayType是否合法
        if (PayAgent.currentPayType == PayType.WECHATPAY) {
            //收到intent
            IWXAPI instance = WXAPIFactory.createWXAPI(this, WxPay.APP_ID);
            // false means WeChat did not accept the intent, so the Activity closes at once; true
            // means WeChat will call onReq or onResp on this Activity.
            if (!instance.handleIntent(getIntent(), this)) {
                finish();
            }
        }
    }

}
