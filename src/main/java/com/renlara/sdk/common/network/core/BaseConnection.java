/*
 * Runs one HTTP exchange over a connection that each subclass supplies through getURLConnection(),
 * with doRequest taking an HttpBasicRequest through it. doRequest first applies timeouts, headers
 * and cookies. It then turns the request's params into a URL-encoded body, sending a POST when
 * that body exists or a GET when it is null, and returns the response text, an exception message
 * or a fixed error string. Every helper fetches the connection again, so settings reach the
 * request that is sent only if getURLConnection returns the same object on each call. cancel marks
 * the request, and doRequest checks that mark once the exchange returns.
 */
package com.renlara.sdk.common.network.core;

import android.text.TextUtils;

import com.renlara.sdk.common.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseConnection {
    public static final String LOG_TAG = "Road7-NetWork";

    protected static final String HTTP_REQ_METHOD_GET = "GET";
    protected static final String HTTP_REQ_METHOD_POST = "POST";
    protected static final String HTTP_REQ_COOKIE = "Cookie";

    public static final String HTTP_REQ_ENTITY_PREFIX = "--";
    public static final String HTTP_REQ_ENTITY_LINE_END = "\r\n";
    public static final String HTTP_REQ_ENTITY_MERGE = "=";
    public static final String HTTP_REQ_ENTITY_JOIN = "&";

    public static final String HTTP_REQ_PROPERTY_CHARSET = "Charset";
    public static final String HTTP_REQ_PROPERTY_CONTENT_TYPE = "Content-Type";
    public static final String HTTP_REQ_PROPERTY_CONTENT_LENGTH = "Content-Length";
    public static final String HTTP_REQ_PROPERTY_CONTENT_DISPOSITION = "Content-Disposition";
    public static final String HTTP_REQ_PROPERTY_CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";

    public static final String HTTP_REQ_VALUE_CHARSET = "UTF-8";
    public static final String HTTP_REQ_VALUE_CONTENT_TYPE_URL_ENCODE = "application/x-www-form-urlencoded";
    public static final String HTTP_REQ_VALUE_CONTENT_TYPE_TEXT = "text/plain";
    public static final String HTTP_REQ_VALUE_CONTENT_TYPE_FORM = "multipart/form-data";

    /**
     * Both timeouts are in milliseconds: 5 s to connect and 10 s between reads, applied by
     * setURLConnectionCommonPara.
     */
    protected static final int CONNECT_TIMEOUT = 5 * 1000;
    protected static final int DEFAULT_READ_TIMEOUT = 10 * 1000;

    /**
     * 设置连接通用参数
     */
    protected void setURLConnectionCommonPara() {
        HttpURLConnection conn = getURLConnection();
        if (null == conn) {
            return;
        }

        //超时时间
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(DEFAULT_READ_TIMEOUT);
        // Caching is turned off so a call is not answered from a stored response.
        conn.setUseCaches(false);

    }

    /**
     * 设置请求属性
     *
     * @param requestProperty 请求属性数据
     */
    protected void setURLConnectionRequestProperty(HashMap<String, String> requestProperty) {
        HttpURLConnection conn = getURLConnection();
        //设置附加参数
        for (Map.Entry<String, String> entry : requestProperty.entrySet()) {
            // Pairs with an empty key or value are logged and left out rather than sent as blank
            // headers; in doRequest this drops Content-Type when getContentType returns null or
            // empty.
            if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                LogUtils.d(LOG_TAG, "requestProperty is bad");
                continue;
            }
            // setRequestProperty replaces any earlier value for the same key, so a header set here
            // overrides one set before on this connection.
            conn.setRequestProperty(entry.getKey(), entry.getValue());
        }

    }

    /**
     * 设置请求cookie信息
     *
     * @param cookieInfo cookie信息
     */
    protected void setURLConnectionCookie(HashMap<String, String> cookieInfo) {
        HttpURLConnection conn = getURLConnection();
        if (null == conn) {
            return;
        }

        //获取原有cookie
        String oldCookie = conn.getRequestProperty(HTTP_REQ_COOKIE);
        StringBuilder cookiesProperty = new StringBuilder(oldCookie == null ? "" : oldCookie);
        if (!TextUtils.isEmpty(cookiesProperty.toString())) {
            cookiesProperty.append(";");
        }
        else{
            cookiesProperty = new StringBuilder();
        }

        //设置新增的cookie属性
        for (Map.Entry<String, String> entry : cookieInfo.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                LogUtils.d(LOG_TAG, "cookie inf is bad");
                continue;
            }
            cookiesProperty.append(entry.getKey()).append("=").append(entry.getValue()).append(";");
        }

        //设置总的cookie属性
        conn.setRequestProperty(HTTP_REQ_COOKIE, cookiesProperty.toString());
    }

    /**
     * 获取连接对象
     *
     * @return 连接对象
     */
    public abstract HttpURLConnection getURLConnection();

    /**
     * Returns the response body, or a short fixed message when there is no connection or the
     * request was cancelled. The state becomes RUNNING here and FINISH only when not cancelled, so
     * a cancelled request keeps CANCEL; on the null-connection return it stays RUNNING.
     */
    public String doRequest(HttpBasicRequest request) {
        request.setState(HttpBasicRequest.STATE.RUNNING);
        if (null == getURLConnection()) {
            LogUtils.e(LOG_TAG, "URLConnection is null");
            return "getURLConnection() is null";
        }

        //设置默认参数
        setURLConnectionCommonPara();

        //设置请求属性
        HashMap<String, String> requestProperty = new HashMap<>();
        if (null != request.getRequestHeaders()) {
            requestProperty.putAll(request.getRequestHeaders());
        }

        // Charset and Content-Type are put after the caller's headers, so they override any header
        // of the same name from getRequestHeaders.
        requestProperty.put(HTTP_REQ_PROPERTY_CHARSET, HTTP_REQ_VALUE_CHARSET);
        requestProperty.put(HTTP_REQ_PROPERTY_CONTENT_TYPE,
            request.getContentType());

        setURLConnectionRequestProperty(requestProperty);

        //设置cookie属性
        if (null != request.cookieInfo && !request.cookieInfo.isEmpty()) {
            setURLConnectionCookie(request.cookieInfo);
        }

        //获取数据区数据
        String result = "";
        // A null body (params null, or encoding failed) selects GET; any non-null array, even an
        // empty one from an empty map, selects POST.
        byte[] data = getFormData(request.getParams());
        if (null == data) {
            result = doGetRequest();
        }
        else {
            result = doPostRequest(data);
        }
        // Cancel is seen only after the exchange ends, so the body read for a cancelled request is
        // discarded and the caller gets "request is cancel" instead.
        if (request.isCancel()) {
            LogUtils.d("取消请求");
            return "request is cancel";
        }
        request.setState(HttpBasicRequest.STATE.FINISH);
        return result;
    }

    public void cancel(HttpBasicRequest request) {
        request.setState(HttpBasicRequest.STATE.CANCEL);
        try {
            // Only requests with non-empty params are disconnected here. Any other request is just
            // marked and runs to its end, after which doRequest drops its result.
            if (null == request.getParams() || request.getParams().isEmpty()) {
                return;
            }
            HttpURLConnection conn = getURLConnection();
            if (null == conn) {
                return;
            }
            conn.disconnect();
        }catch (Exception e){
            // Exceptions from reading params or disconnecting are logged, not thrown, and the
            // CANCEL state set above stays.
            LogUtils.e(e.toString());
        }
    }

    /**
     * 获取数据区数据；get请求可能返回空
     *
     * @param StrParams 数据区数据
     * @return 字节数组
     */
    private byte[] getFormData(Map<String, Object> StrParams) {
        if (null == StrParams) {
            return null;
        }

        // Builds key=value& pairs in map iteration order, URL-encoding only the value as UTF-8.
        // For example, {name:"a b"} gives "name=a+b&", keeping a trailing '&'. Entries with an
        // empty key or a null value are skipped.
        StringBuilder stringBuffer = new StringBuilder();
        // 拼接表单
        for (Map.Entry<String, Object> entry : StrParams.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey()) || null == entry.getValue()) {
                LogUtils.d(LOG_TAG, entry.getKey() + " inf is bad");
                continue;
            }

            try {
                stringBuffer.append(entry.getKey()).append(HTTP_REQ_ENTITY_MERGE)
                    .append(URLEncoder.encode(entry.getValue().toString(), HTTP_REQ_VALUE_CHARSET))
                    .append(HTTP_REQ_ENTITY_JOIN);

            }
            catch (UnsupportedEncodingException e) {
                LogUtils.e(LOG_TAG, e.toString());
                // An encoding failure drops the whole body, which turns the request into a GET.
                return null;
            }
        }

        byte[] array = null;
        try {
            array = stringBuffer.toString().getBytes(HTTP_REQ_VALUE_CHARSET);
        }
        catch (Exception e) {
            LogUtils.e(LOG_TAG, e.toString());
        }
        return array;
    }

    /**
     * Reads the whole body as UTF-8 in 8 KB chunks. On an error, including a status of 400 or more
     * that makes getInputStream throw, the exception message becomes the result and may be null.
     * Unlike doPostRequest, the connection is not disconnected here.
     */
    protected String doGetRequest() {
        String result;
        InputStream in = null;
        try {
            //使用GET请求
            HttpURLConnection conn = getURLConnection();
            if (null != conn) {
                conn.setRequestMethod(HTTP_REQ_METHOD_GET);
                in = conn.getInputStream();

                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int readLength;
                while ((readLength = in.read(buffer)) != -1) {
                    os.write(buffer, 0, readLength);
                }
                result = os.toString(HTTP_REQ_VALUE_CHARSET);
            }
            else{
                return "getURLConnection() is null";
            }
        }
        catch (Exception e) {
            LogUtils.e(LOG_TAG, e.toString());
            result = e.getMessage();
        }
        finally {
            closeQuietly(in);
        }
        return result;
    }

    protected String doPostRequest(byte[] data) {
        String result = "";
        InputStream in = null;
        OutputStream out = null;
        HttpURLConnection conn = getURLConnection();
        try {
            // 使用POST请求
            if (null != conn) {
                conn.setRequestMethod(HTTP_REQ_METHOD_POST);//设置POST请求
                // Content-Length is set from the encoded bytes before getOutputStream, since
                // request headers can no longer be changed once the connection is open.
                conn.setRequestProperty(HTTP_REQ_PROPERTY_CONTENT_LENGTH, String.valueOf(data.length));
                // 输出表单
                out = conn.getOutputStream();
                out.write(data);
                out.flush();
                // Only a 200 response has its body read; any other status returns "", and a caller
                // must use getResponseCode to tell it apart from an empty body.
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    in = conn.getInputStream();
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                    result = os.toString(HTTP_REQ_VALUE_CHARSET);
                }
            }
            else{
                return "getURLConnection() is null";
            }
        }
        catch (Exception e) {
            LogUtils.e(LOG_TAG, e.toString());
            result = e.getMessage();
        }
        finally {
            // Streams are closed and the connection is disconnected on every path, including
            // errors.
            closeQuietly(in);
            closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }

        }

        return result;
    }

    /**
     * Close failures are ignored so cleanup in a finally block cannot throw or replace the result.
     */
    private void closeQuietly(Closeable output) {
        try {
            if (output != null) {
                output.close();
            }
        }
        catch (IOException e) {
            // do nothing
        }
    }

    /**
     * Returns "" when there is no connection or reading the status line fails.
     */
    public String getResponseMessage() {
        HttpURLConnection con = getURLConnection();
        if (null == con) {
            return "";
        }
        try {
            return con.getResponseMessage();
        }
        catch (IOException e) {
            return "";
        }
    }

    /**
     * -1 stands for both no connection and an IOException; HttpURLConnection also returns -1 for a
     * response that is not valid HTTP.
     */
    public int getResponseCode() {
        HttpURLConnection con = getURLConnection();
        if (null == con) {
            return -1;
        }
        try {
            return con.getResponseCode();
        }
        catch (IOException e) {
            return -1;
        }
    }
}
