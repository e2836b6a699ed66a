/*
 * Adds a typed data field to ApiResponse; HttpUtils fills T from the method's generic return type,
 * and data stays null when the body has none.
 */
package com.lormetra.dwdhm.net.net;

/**
 * 带数据的接口返回
 */
public class DataResponse<T> extends ApiResponse {
    private T data;

    public DataResponse() {
    }

    public DataResponse(int code, String message) {
        super(code, message);
    }

    public T getData() {
        return data;
    }
}
