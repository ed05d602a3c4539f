/*
 * Describes one HTTP request for BaseConnection: where to send it, its headers, params, content
 * type and cookies, plus a state that doRequest and cancel update. Subclasses override the
 * getters. The defaults give an empty URL, no headers, null params (so a GET) and a
 * form-urlencoded content type. A list of backup URLs can stand in for the primary:
 * switchToNextBackupUrl picks the next one, getCurrentRequestUrl builds the URL from it, and
 * resetRequestUrl goes back to the primary.
 */
package com.renlara.sdk.common.network.core;

import com.renlara.sdk.common.util.LogUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class HttpBasicRequest {
    public static final String LOG_TAG = BaseConnection.LOG_TAG;

    public static final String HTTP_REQ_ENTITY_MERGE = BaseConnection.HTTP_REQ_ENTITY_MERGE;
    public static final String HTTP_REQ_ENTITY_JOIN = BaseConnection.HTTP_REQ_ENTITY_JOIN;
    //cookie信息
    public HashMap<String, String> cookieInfo = new HashMap<>();
    
    protected long requestTime = 0;

    enum STATE {
        START,
        RUNNING,
        CANCEL,
        FINISH,
    }
    //请求状态
    private STATE state = STATE.START;
    /**
     * 备用的请求url
     */
    private int currentBackupIndex = 0;
    /**
     * Backup URL picked by switchToNextBackupUrl; null means the primary host and path are used.
     */
    private String currentUrl;

    public String getHost() {
        return "";
    }

    public String getPath() {
        return "";
    }

    /**
     * get请求url拼接
     * @return 获取请求url
     */
    public String getRelativeUrl() {
        return buildUrl(getHost(), getPath());
    }

    /**
     * Joins host and path with exactly one '/': trailing slashes are cut from the host and one is
     * added before the path, so "h//" and "p" give "h/p". A path starting with "http" is taken as
     * a full URL and returned as is. An empty path returns the host, or "" when the host is null.
     */
    public static String buildUrl(String host, String path) {
        if (path == null || path.isEmpty()) {
            return host == null ? "" : host;
        }
        if (path.startsWith("http")) {
            return path;
        }
        if (host == null) host = "";
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }

        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        return host + path;
    }

    public STATE getState() {
        return state;
    }

    public void setState(STATE state) {
        this.state = state;
    }

    /**
     * 当前请求是否取消
     * 
     * @return true 请求已取消
     */
    public boolean isCancel() {
        return state == STATE.CANCEL;
    }

    /**
     * 获取请求携带的请求头
     *
     * @return 当前请求携带的请求头
     */
    public Map<String, String> getRequestHeaders() {
        return new HashMap<>();
    }

    /**
     * post请求数据区
     *
     * @return post请求数据
     */
    public Map<String, Object> getParams() {
        return null;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    /**
     * 默认编码
     *
     * @return 编码
     */
    public String getContentType() {
        return BaseConnection.HTTP_REQ_VALUE_CONTENT_TYPE_URL_ENCODE;
    }

    public abstract ResponseHandler getResponseHandler();

    /**
     * 获取备用url
     * 
     * @return 备用url数组
     */
    public List<String> getBackupUrls() {
        return new ArrayList<>();
    }

    /**
     * 是否有下一个备用url可以请求
     */
    public boolean hasBackupUrl() {
        List<String> backupUrls = getBackupUrls();
        // currentBackupIndex counts backups already used, so this is true while some remain;
        // getBackupUrls must return the same list each time for the index to match it.
        return backupUrls != null && currentBackupIndex < backupUrls.size();
    }

    /**
     * 切换到下一个备用url
     */
    public boolean switchToNextBackupUrl() {
        List<String> backupUrls = getBackupUrls();
        if (backupUrls != null && currentBackupIndex < backupUrls.size()) {
            // Post-increment takes the entry at the current index and moves past it, so with two
            // backups three calls return true, true, false.
            currentUrl = backupUrls.get(currentBackupIndex++);
            return true;
        }
        return false;
    }

    /**
     * 获取当前请求url
     * @return 当前get请求url
     */
    public String getCurrentRequestUrl() {
        if (currentUrl == null || currentUrl.isEmpty()) {
            return getRelativeUrl();
        }
        String host = getHost();
        //如果host为空，则需要替换当前host的内容
        if (host == null || host.isEmpty()) {
            String url = getRelativeUrl();
            try {
                //获取原始的url信息
                URL mUrl = new URL(url);
                //获取新增url信息
                URL mCurrentUrl = new URL(currentUrl);
                int port = mCurrentUrl.getPort();
                // With no port in the backup URL the protocol default is filled in, so the result
                // shows it explicitly, e.g. ":443" for https.
                if (port == -1) {
                    port = mCurrentUrl.getDefaultPort();
                }
                //组装新的url,并转换成url地址
                URL newURL = new URL(mCurrentUrl.getProtocol(), mCurrentUrl.getHost(), port, mUrl.getFile());
                return newURL.toString();
            }
            catch (MalformedURLException e) {
                //url非法时直接使用备用url
                LogUtils.e(e.toString());
                // If either URL cannot be parsed, the backup URL is used unchanged.
                return currentUrl;
            }
        }
        // Otherwise the backup URL takes the place of the host in front of the path.
        return buildUrl(currentUrl, getPath());
    }

    /**
     * <p>
     * 在首选失败后调用，恢复成首选url
     * </p>
     */
    public void resetRequestUrl() {
        currentUrl = null;
        // The index goes back to 0 so the backup list can be tried again from its start.
        currentBackupIndex = 0;
    }

    /**
     * The first type argument that the nearest superclass below {@code base} binds, or null when
     * none does. Implemented interfaces are not read, so a subclass of a concrete request resolves
     * too.
     */
    protected Type typeArgumentBelow(Class<?> base) {
        Class<?> clazz = getClass();
        // Walks up from the runtime class. For D extends C and C extends R<Foo>, D is skipped
        // because its superclass C is not generic, and Foo is returned from C.
        while (!(clazz.getGenericSuperclass() instanceof ParameterizedType)
                && clazz.getSuperclass() != base) {
            clazz = clazz.getSuperclass();
        }
        Type superType = clazz.getGenericSuperclass();
        if (superType instanceof ParameterizedType
                && ((ParameterizedType) superType).getActualTypeArguments().length > 0) {
            return ((ParameterizedType) superType).getActualTypeArguments()[0];
        }
        return null;
    }
}
