/*
 * Base class for typed HTTP requests whose reply is a JSON envelope with a code, a message and a
 * data payload; a subclass fixes T. The handler checks the transport status, parses the envelope
 * and compares its code with getSuccessCode. It then converts either the data part or the whole
 * body into T. enqueue stores the callback and hands the request to the shared HTTPServer, which
 * later invokes the handler returned by getResponseHandler; execute runs synchronously and returns
 * the raw result string. The optional Dialog is shown when a request starts and hidden on
 * completion or cancel.
 */
package com.renlara.sdk.common.network;

import android.app.Dialog;
import android.util.Log;

import com.renlara.sdk.common.network.core.BaseResponse;
import com.renlara.sdk.common.network.core.HttpBasicRequest;
import com.renlara.sdk.common.network.core.ResponseHandler;
import com.renlara.sdk.common.util.JsonUtils;
import com.renlara.sdk.common.util.LogUtils;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 用于简化Request的编写, 针对一些固定的数据返回格式, 方便少写代码
 */
@SuppressWarnings("unused")
public abstract class BaseEasyRequest<T> extends HttpBasicRequest {

    //网络请求的通用的返回码
    public static final int NetWorkSuccess = 200;
    /**
     * Local failure codes start at 100000, away from HTTP status values; NetWorkException is what
     * the handler reports when the status is 0 or -1.
     */
    public static final int NetWorkException = 100000;
    public static final int NetWorkCancel = 100001;


    //http状态异常及解析过程中产生的异常通用错误码, 异常时, 可在 onFailure 的error 中返回这个错误码
    public static final int HttpStatusError = 100102;
    public static final int HttpRespNull = 100103;
    public static final int HttpRespParseError = 100104;

    /**
     * Set only by enqueue; getEasyResponseHandler throws while it is null, so a callback must be
     * stored before the handler reports.
     */
    private RequestCallBack<T> requestCallBack;
    protected Dialog mDialog;

    public BaseEasyRequest(Dialog dialog) {
        mDialog = dialog;
    }

    /**
     * 获取泛型
     *
     * @return 泛型参数的类型
     */
    public Type getTType() throws Exception {
        // A null result means T could not be resolved from the subclass declaration; the exception
        // thrown here is caught by the response handler and reported as HttpRespParseError.
        Type type = typeArgumentBelow(BaseEasyRequest.class);
        if (null == type) {
            throw new RuntimeException("ParameterizedType is null !");
        }
        return type;
    }

    /**
     * 同步请求
     * 用于需要同步网络的情况比如在IntentService中直接请求网络
     *
     * @return 请求的结果
     */
    public String execute() {
        showDialog();
        // Blocks the calling thread; the dialog is hidden only after HTTPServer returns, and the
        // string is passed back as HTTPServer gives it.
        String result = HTTPServer.getInstance().doRequestSync(BaseEasyRequest.this);
        hideDialog();
        return result;
    }

    /**
     * 异步请求
     *
     * @param callBack 请求返回回调
     */
    public void enqueue(RequestCallBack<T> callBack) {
        // Stored before dispatch, because the handler reads it through getEasyResponseHandler as
        // soon as the request completes.
        this.requestCallBack = callBack;
        showDialog();
        HTTPServer.getInstance().doRequestAsync(BaseEasyRequest.this);
    }

    /**
     * 取消请求
     */
    public void cancel() {
        // Nothing in this class reports NetWorkCancel to the callback; cancel only asks HTTPServer
        // to stop and closes the dialog.
        HTTPServer.getInstance().cancel(BaseEasyRequest.this);
        hideDialog();
    }

    /**
     * 是否将整个返回报文解析为结果, 默认false时只解析报文中的data
     *
     * @return 是否解析整个返回报文
     */
    public boolean isCustomResult() {
        // When true, the whole body is parsed into T. When false, only the envelope's data field
        // is parsed, after being serialized back to JSON.
        return false;
    }

    /**
     * 返回报文中表示成功的code, 默认200为正确的返回码
     *
     * @return 正确的返回码
     */
    public int getSuccessCode() {
        // Compared with the code inside the envelope, not with the HTTP status.
        return 200;
    }

    protected RequestCallBack<T> getEasyResponseHandler() {
        if (requestCallBack == null) {
            throw new RuntimeException("RequestCallBack is  null !");
        }
        return requestCallBack;
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        return super.getRequestHeaders();
    }

    /**
     * Status 0 or -1 gives NetWorkException and a status above 300 gives HttpStatusError;
     * otherwise the body is parsed. Example: status 200 with an envelope code of 500 and message
     * busy fails with 500 and busy, while the same body with code 200 goes on to conversion.
     */
    private final ResponseHandler mResponseHandler = (statusCode, response, message) -> {
        // Hidden before any branch, so every outcome, including a parse failure, leaves the dialog
        // closed.
        hideDialog();
        Log.i("json", "convert:" + response);
        if (statusCode == 0 || statusCode == -1) {
            // 服务器连不上的情况直接运行失败运行回调
            getEasyResponseHandler().onFailure(
                    NetWorkException,
                    message);
            return;
        }
        // Any other status up to 300, such as 204 or 300 itself, reaches parsing.
        if (statusCode > 300) {
            getEasyResponseHandler().onFailure(HttpStatusError, message);
            return;
        }

        try {
            BaseResponse<?> data = JsonUtils.fromJson(response, BaseResponse.class);
            if (data == null) {
                getEasyResponseHandler().onFailure(HttpRespNull, "data is null");
                return;
            }
            if (data.getCode() != getSuccessCode()) {
                getEasyResponseHandler().onFailure(data.getCode(), data.getMessage());
                return;
            }

            // When T is unknown, getTType throws; that exception, like any JSON error, ends in the
            // catch below as HttpRespParseError.
            Type type = getTType();
            if (isCustomResult()) {
                getEasyResponseHandler().onSuccess(JsonUtils.fromJson(response, type));
            } else {
                // The envelope was read with the raw BaseResponse class, so data carries no
                // knowledge of T; it is re-serialized and parsed again with the real Type.
                String dataStr = JsonUtils.toJson(data.getData());
                getEasyResponseHandler().onSuccess(JsonUtils.fromJson(dataStr, type));
            }
        } catch (Exception e) {
            // response == null, or 报文中没有data, 或者data解析发生异常
            LogUtils.e("Road7-NetWork", e.toString());
            // e.getMessage() can be null, for example for a NullPointerException, so the callback
            // may receive a null message.
            getEasyResponseHandler().onFailure(HttpRespParseError, e.getMessage());
        }
    };

    @Override
    public ResponseHandler getResponseHandler() {
        return mResponseHandler;
    }

    private void showDialog() {
        if (mDialog == null) {
            return;
        }
        // Any Throwable from show or dismiss is swallowed, so a dialog problem never stops the
        // request or its callback.
        try {
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        } catch (Throwable e) {
        }
    }

    private void hideDialog() {
        if (mDialog == null) {
            return;
        }

        try {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Throwable e) {
        }
    }


}
