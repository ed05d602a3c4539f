package com.renlara.sdk.common.network.core;

public interface ResponseHandler {
    /**
     * @param statusCode HTTP status, or -1 when the server could not be reached
     */
    void onResponse(int statusCode, String response, String message);
}
