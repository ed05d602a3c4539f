package com.renlara.sdk.common.network;

import com.renlara.sdk.common.network.core.BaseConnection;
import com.renlara.sdk.common.network.core.HttpBasicRequest;
import com.renlara.sdk.common.util.LogUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends requests over HttpURLConnection, one connection per request, and hands each answer to the
 * request's ResponseHandler on the main thread. A request that cannot reach its URL is tried again
 * on each of its backup URLs.
 */
public class HTTPServer {

    private static final HTTPServer INSTANCE = new HTTPServer();

    private final Map<HttpBasicRequest, Connection> running = new ConcurrentHashMap<>();

    public static HTTPServer getInstance() {
        return INSTANCE;
    }

    public String doRequestSync(HttpBasicRequest request) {
        return send(request).result;
    }

    public void doRequestAsync(HttpBasicRequest request) {
        ThreadManager.getInstance().start(() -> {
            Connection conn = send(request);
            if (request.isCancel()) {
                return;
            }
            ThreadManager.getInstance().runOnUIThread(() -> request.getResponseHandler()
                    .onResponse(conn.statusCode, conn.result, conn.message));
        });
    }

    public void cancel(HttpBasicRequest request) {
        Connection conn = running.get(request);
        // A request that is not running yet is only marked, so its answer is dropped.
        (conn != null ? conn : new Connection(null)).cancel(request);
    }

    private Connection send(HttpBasicRequest request) {
        request.setRequestTime(System.currentTimeMillis());
        Connection conn = new Connection(request.getCurrentRequestUrl());
        running.put(request, conn);
        conn.execute(request);
        // Only an unreachable server moves on to the backups; an HTTP answer is final.
        while (conn.statusCode == -1 && !request.isCancel() && request.switchToNextBackupUrl()) {
            conn = new Connection(request.getCurrentRequestUrl());
            running.put(request, conn);
            conn.execute(request);
        }
        request.resetRequestUrl();
        running.remove(request);
        return conn;
    }

    private static class Connection extends BaseConnection {
        private HttpURLConnection urlConnection;
        String result;
        int statusCode = -1;
        String message;

        Connection(String url) {
            if (url == null) {
                return;
            }
            try {
                urlConnection = (HttpURLConnection) new URL(url).openConnection();
            } catch (IOException | RuntimeException e) {
                LogUtils.e(LOG_TAG, "bad url " + url + ": " + e);
            }
        }

        void execute(HttpBasicRequest request) {
            // Requests with params are POSTed, and a connection only writes a body with doOutput.
            if (urlConnection != null && request.getParams() != null) {
                urlConnection.setDoOutput(true);
            }
            result = doRequest(request);
            if (urlConnection == null) {
                message = result;
                return;
            }
            statusCode = getResponseCode();
            message = statusCode == -1 ? result : getResponseMessage();
        }

        @Override
        public HttpURLConnection getURLConnection() {
            return urlConnection;
        }
    }
}
