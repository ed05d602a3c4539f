package com.renlara.sdk.common.network.core;

/**
 * The answer envelope of the Road7 servers: {"code":200,"message":"...","data":...}.
 */
public class BaseResponse<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
