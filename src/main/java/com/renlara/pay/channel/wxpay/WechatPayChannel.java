/*
 * Starts a WeChat Pay request from order data and later maps WeChat's response to OnPayListener
 * calls. pay() serializes orderInfo to JSON, reads the signed fields into a PayReq and sends it,
 * or stops with 111111 if WeChat is not installed. The outcome arrives separately through
 * handleOnResp, which reports to the listener saved by the latest pay call.
 */
package com.renlara.pay.channel.wxpay;

import android.app.Activity;

import com.renlara.pay.OnPayListener;
import com.renlara.pay.PayLog;
import com.renlara.pay.channel.IPayChannel;
import com.renlara.sdk.common.util.JsonUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONObject;

public class WechatPayChannel implements IPayChannel {
    public static final String TAG = "WechatPay";

    private OnPayListener payListener;

    public static synchronized WechatPayChannel getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private WechatPayChannel() {
    }

    @Override
    public void pay(Activity activity, Map<String, Object> mapInfo, OnPayListener listener) {
        payListener = listener;
        // If any key read below is missing from this JSON, getString throws and the catch reports
        // 200110. A failure of the logging decode ends the same way.
        final String wechatOrderInfo = JsonUtils.toJson(mapInfo.get("orderInfo"));
        try {
            PayLog.d(TAG, "wechatOrderInfo:" + URLDecoder.decode(wechatOrderInfo, "UTF-8"));
            JSONObject json = new JSONObject(wechatOrderInfo);
            String appId = json.getString("appid");
            // The app id is stored in a static field of WxPay before the install check, so it is
            // set even when the payment stops there.
            WxPay.APP_ID = appId;
            IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, appId, true);
            boolean wxInstalled = msgApi.isWXAppInstalled();
            if (!wxInstalled) {
                if (payListener != null) {
                    payListener.onPayFail(111111, "用户未安装微信!");
                }
                return;
            }
            msgApi.registerApp(appId);
            PayReq request = new PayReq();
            request.appId = appId;
            request.partnerId = json.getString("partnerid");
            request.prepayId = json.getString("prepayid");
            request.nonceStr = json.getString("noncestr");
            request.timeStamp = json.getString("timestamp");
            request.packageValue = json.getString("package");
            request.sign = json.getString("sign");
            // onStartPay is reported just before the request is handed to WeChat; no result is
            // reported from this method.
            if (payListener != null) {
                payListener.onStartPay();
            }
            msgApi.sendReq(request);
        } catch (Exception e) {
            PayLog.e(TAG, e.getMessage());
            if (payListener != null) {
                payListener.onPayFail(200110, e.getMessage());
            }
        }
    }

    public void handleOnResp(BaseResp resp) {
        PayLog.d(TAG, " ====  handleOnResp ,resp:" + JsonUtils.toJson(resp) + " === ");
        // Error code 0 reports success and -2 reports cancel. Every other code fails with 200020
        // and the full response as JSON.
        if (resp.errCode == 0) {

            if (payListener != null) {
                payListener.onPaySuccess();
            }
        } else if (resp.errCode == -2) {
            //用户取消支付
            if (payListener != null) {
                payListener.onPayCancel();
            }
        } else {
            if (payListener != null) {
                payListener.onPayFail(200020, JsonUtils.toJson(resp));
            }
        }
    }

    private static final class InstanceHolder {
        static final WechatPayChannel INSTANCE = new WechatPayChannel();
    }
}
