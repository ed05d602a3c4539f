/*
 * Base class for typed HTTP requests whose whole reply body is JSON for T; a subclass fixes T.
 * enqueue stores the callback and passes the request to HTTPServer.doRequestAsync, and HTTPServer
 * then calls the handler from getResponseHandler. That handler checks the transport status,
 * converts the body with JsonUtils and reports through the callback. execute runs through
 * HTTPServer synchronously and returns the raw string. No success code inside the body is checked,
 * and an unresolved T is reported as a failure rather than thrown.
 */
package com.renlara.sdk.common.network;

import android.app.Dialog;
import android.util.Log;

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
public abstract class BaseRequest<T> extends HttpBasicRequest {

    //网络请求的通用的返回码
    public static final int NetWorkSuccess = 200;
    public static final int NetWorkException = 100000;
    public static final int NetWorkCancel = 100001;


    //http状态异常及解析过程中产生的异常通用错误码, 异常时, 可在 onFailure 的error 中返回这个错误码
    public static final int HttpStatusError = 100102;
    public static final int HttpRespNull = 100103;
    public static final int HttpRespParseError = 100104;

    /**
     * Set only by enqueue; getEasyResponseHandler throws while it is still null.
     */
    private RequestCallBack<T> requestCallBack;
    protected Dialog mDialog;

    public BaseRequest(Dialog dialog) {
        mDialog = dialog;
    }

    /**
     * 获取泛型
     *
     * @return 泛型参数的类型, 取不到时为null
     */
    public Type getTType() {
        // Returns null instead of throwing when T cannot be resolved; the handler checks for that
        // case.
        return typeArgumentBelow(BaseRequest.class);
    }

    /**
     * 同步请求
     * 用于需要同步网络的情况比如在IntentService中直接请求网络
     *
     * @return 请求的结果
     */
    public String execute() {
        showDialog();
        // Blocks until HTTPServer returns; the dialog stays visible for the whole call.
        String result = HTTPServer.getInstance().doRequestSync(BaseRequest.this);
        hideDialog();
        return result;
    }

    /**
     * 异步请求
     *
     * @param callBack 请求返回回调
     */
    public void enqueue(RequestCallBack<T> callBack) {
        // Must be stored before dispatch, since the handler reads it when the reply arrives.
        this.requestCallBack = callBack;
        showDialog();
        HTTPServer.getInstance().doRequestAsync(BaseRequest.this);
    }

    /**
     * 取消请求
     */
    public void cancel() {
        // Only closes the dialog after asking HTTPServer to cancel; no callback is called here.
        HTTPServer.getInstance().cancel(BaseRequest.this);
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

    private final ResponseHandler mResponseHandler = new ResponseHandler() {
        @Override
        public void onResponse(int statusCode, String response, String message) {
            // Hidden before any branch, so the dialog closes whatever the outcome.
            hideDialog();
            Log.i("json", "convert:" + response);
            if (statusCode == 0 || statusCode == -1) {
                // 服务器连不上的情况直接运行失败运行回调
                getEasyResponseHandler().onFailure(
                        NetWorkException,
                        message);
                return;
            }
            // Statuses 0 and -1 were handled above, so every other status up to 300, such as 200
            // or 204, is parsed.
            if (statusCode > 300) {
                getEasyResponseHandler().onFailure(HttpStatusError, message);
            } else {
                try {
                    Type type = getTType();
                    // An unresolved T is reported with HttpStatusError and the transport message,
                    // not with HttpRespParseError.
                    if (type == null) {
                        getEasyResponseHandler().onFailure(HttpStatusError, message);
                    } else {
                        // The full body is converted with the resolved Type; any exception from
                        // the conversion or from onSuccess goes to the catch and becomes
                        // HttpRespParseError.
                        T result = JsonUtils.fromJson(response, type);
                        getEasyResponseHandler().onSuccess(result);
                    }
                } catch (Exception e) {
                    // response == null, 或者解析发生异常
                    LogUtils.e(e.toString());
                    getEasyResponseHandler().onFailure(HttpRespParseError, e.getMessage());
                }


            }
        }
    };

    @Override
    public ResponseHandler getResponseHandler() {
        return mResponseHandler;
    }

    /**
     * Unlike the envelope variant, errors from show or dismiss are not caught, so they propagate
     * to the caller of enqueue, execute or cancel, or out of the response handler.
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
