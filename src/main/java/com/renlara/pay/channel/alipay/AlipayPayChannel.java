/*
 * Runs an Alipay app payment and reports the outcome to an OnPayListener. pay() stores the
 * listener and calls the blocking PayTask.payV2 on a worker thread. It then posts the result map
 * as an RQF_PAY message to a main-looper handler, which reads the resultStatus through
 * getResultStatus and picks success, cancel or failure. There is only one instance with one
 * listener field, so each pay call replaces the listener that any pending result will be reported
 * to.
 */
package com.renlara.pay.channel.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.renlara.pay.OnPayListener;
import com.renlara.pay.PayLog;
import com.renlara.pay.channel.IPayChannel;
import com.renlara.sdk.common.network.ThreadManager;
import com.renlara.sdk.common.util.JsonUtils;

import java.net.URLDecoder;
import java.util.Map;

public class AlipayPayChannel implements IPayChannel {

    public static final String TAG = "AlipayPay";
    /**
     * sdk支付
     */
    protected static final int RQF_PAY = 0;

    private OnPayListener payListener;

    /**
     * The handler is built on the main looper so listener callbacks run on the UI thread, even
     * though payV2 returns on a worker thread. Status "6001" maps to cancel. Any other status,
     * including the empty string returned when no status is found, fails with 200010 and the whole
     * result map as JSON.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == RQF_PAY) {
            String resultStatus = getResultStatus(msg.obj);
            PayLog.d(TAG, "pay code:" + resultStatus);
            // 判断resultStatus 为“9000”则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                if (payListener != null) {
                    payListener.onPaySuccess();
                }
            } else {
                // 判断resultStatus 为非"9000"则代表可能支付失败
                if (TextUtils.equals(resultStatus, "6001")) {

                    if (payListener != null) {
                        payListener.onPayCancel();
                    }
                } else {
                    if (payListener != null) {
                        payListener.onPayFail(200010, JsonUtils.toJson(msg.obj));
                    }
                }
            }
        }
        return true;
    });

    public static synchronized AlipayPayChannel getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AlipayPayChannel() {
    }

    @Override
    public void pay(Activity activity, Map<String, Object> mapInfo, OnPayListener listener) {
        payListener = listener;
        // String.valueOf turns a missing orderInfo into the text "null" rather than throwing.
        final String alipayOrderInfo = String.valueOf(mapInfo.get("orderInfo"));
        try {
            // The decoded string is used only for logging; payV2 receives the raw string. If
            // decoding throws, the catch reports 200110 and no payment starts.
            PayLog.d(TAG, "alipayOrderInfo" + URLDecoder.decode(alipayOrderInfo, "UTF-8"));
            ThreadManager.getInstance().start(() -> {
                activity.runOnUiThread(() -> {
                    if (payListener != null) {
                        payListener.onStartPay();
                    }
                });
                PayTask alipay = new PayTask(activity);
                // payV2 blocks until the Alipay flow ends, which is why it runs on the thread
                // started above.
                Map<String, String> result = alipay.payV2(alipayOrderInfo, true);

                Message msg = new Message();
                msg.what = RQF_PAY;
                msg.obj = result;
                mHandler.sendMessage(msg);
            });
        } catch (Exception e) {
            PayLog.e(TAG, e.getMessage());
            if (payListener != null) {
                payListener.onPayFail(200110, e.getMessage());
            }
        }
    }

    private String getResultStatus(Object obj) {
        if (obj == null) {
            return "";
        }
        // The result is round-tripped through JSON so it can be read as a generic map. For
        // example, a result holding resultStatus "9000" yields "9000", while a null object, null
        // JSON or absent key yields "".
        String json = JsonUtils.toJson(obj);

        if (json == null) {
            return "";
        }

        String alipayResultStatus = "resultStatus";
        Map<String, Object> map = JsonUtils.getMap(json);
        if (map.containsKey(alipayResultStatus)) {
            Object object = map.get(alipayResultStatus);
            if (object != null) {
                return object.toString();
            }
        }
        return "";
    }

    /**
     * The holder class is initialized on the first getInstance call, which creates the single
     * instance lazily.
     */
    private static final class InstanceHolder {
        static final AlipayPayChannel INSTANCE = new AlipayPayChannel();
    }
}
