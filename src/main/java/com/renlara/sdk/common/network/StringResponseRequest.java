/*
 * Base class for requests whose reply goes to the caller as the raw body string, with no JSON
 * parsing. enqueue stores a String callback and dispatches through HTTPServer. The handler from
 * getResponseHandler only sorts the transport status before calling onSuccess or onFailure.
 * execute runs synchronously and returns the result of doRequestSync. The optional Dialog is shown
 * when a request starts and hidden when it ends or is cancelled.
 */
package com.renlara.sdk.common.network;

import android.app.Dialog;
import android.util.Log;

import com.renlara.sdk.common.network.core.HttpBasicRequest;
import com.renlara.sdk.common.network.core.ResponseHandler;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * 用于简化Request的编写, 直接以字符串返回报文
 */
@SuppressWarnings("unused")
public abstract class StringResponseRequest extends HttpBasicRequest {

    //网络请求的通用的返回码
    public static final int NetWorkSuccess = 200;
    public static final int NetWorkException = 100000;
    public static final int NetWorkCancel = 100001;


    //http状态异常及解析过程中产生的异常通用错误码, 异常时, 可在 onFailure 的error 中返回这个错误码
    public static final int HttpStatusError = 100102;
    public static final int HttpRespNull = 100103;
    public static final int HttpRespParseError = 100104;

    /**
     * Set only by enqueue and read by the handler through getEasyResponseHandler, which throws
     * while it is still null.
     */
    private RequestCallBack<String> requestCallBack;
    protected Dialog mDialog;

    public StringResponseRequest(Dialog dialog) {
        mDialog = dialog;
    }

    /**
     * 获取泛型
     *
     * @return 泛型参数的类型, 取不到时为null
     */
    public Type getTType() {
        // getClass() is the runtime subclass, so only its own direct declarations are examined.
        // The first type argument of its first generic interface wins, and the superclass is used
        // only when it implements no interfaces. The casts require parameterized types; otherwise
        // they throw ClassCastException.
        Type[] types = getClass().getGenericInterfaces();
        if (types.length > 0) {
            return ((ParameterizedType) types[0])
                    .getActualTypeArguments()[0];
        } else {
            ParameterizedType parameterizedType = (ParameterizedType) getClass().getGenericSuperclass();
            // Null when the superclass declaration carries no type arguments.
            if (null == parameterizedType || parameterizedType.getActualTypeArguments().length == 0) {

                return null;
            } else {
                return parameterizedType.getActualTypeArguments()[0];
            }
        }
    }

    /**
     * 同步请求
     * 用于需要同步网络的情况比如在IntentService中直接请求网络
     *
     * @return 请求的结果
     */
    public String execute() {
        showDialog();
        // Blocks the calling thread until HTTPServer returns, then hides the dialog.
        String result = HTTPServer.getInstance().doRequestSync(StringResponseRequest.this);
        hideDialog();
        return result;
    }

    /**
     * 异步请求
     *
     * @param callBack 请求返回回调
     */
    public void enqueue(RequestCallBack<String> callBack) {
        // Stored before dispatch so the handler can reach it when the reply arrives.
        this.requestCallBack = callBack;
        showDialog();
        HTTPServer.getInstance().doRequestAsync(StringResponseRequest.this);
    }

    /**
     * 取消请求
     */
    public void cancel() {
        // Nothing here calls the callback; cancel only asks HTTPServer to stop and closes the
        // dialog.
        HTTPServer.getInstance().cancel(StringResponseRequest.this);
        hideDialog();
    }

    public boolean isCustomResult() {
        return false;
    }

    /**
     * 表示成功的返回码, 默认200
     *
     * @return 正确的返回码
     */
    public int getSuccessCode() {
        return 200;
    }

    protected RequestCallBack<String> getEasyResponseHandler() {
        if (requestCallBack == null) {
            throw new RuntimeException("RequestCallBack is  null !");
        }
        return requestCallBack;
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        return super.getRequestHeaders();
    }

    private final ResponseHandler mStringResponseHandler = new ResponseHandler() {
        @Override
        public void onResponse(int statusCode, String response, String message) {
            // Hidden first so the dialog closes on every path below.
            hideDialog();
            Log.i("json", "convert:" + response);
            if (statusCode == 0 || statusCode == -1) {
                // 服务器连不上的情况直接运行失败运行回调
                getEasyResponseHandler().onFailure(
                        NetWorkException,
                        message);
                return;
            }
            // Above 300 fails with HttpStatusError and the transport message; 0 and -1 were
            // handled above.
            if (statusCode > 300) {
                getEasyResponseHandler().onFailure(HttpStatusError, message);
            } else {
                // Any other status, such as 200 or 204, delivers the body exactly as received from
                // HTTPServer, with no check of its content.
                getEasyResponseHandler().onSuccess(response);
            }
        }
    };

    @Override
    public ResponseHandler getResponseHandler() {
        return mStringResponseHandler;
    }

    /**
     * Show and dismiss are not wrapped in try, so a failing Dialog call propagates to whoever
     * triggered it.
     */
    private void showDialog() {
        if (mDialog == null) {
            return;
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void hideDialog() {
        if (mDialog == null) {
            return;
        }
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
