/*
 * Base response parsed from JSON; through the no-arg constructor code defaults to 0 and message to
 * null, so a body without a code field counts as success.
 */
package com.lormetra.dwdhm.net.net;

/**
 * 接口通用返回：code 为 0 表示成功，否则 message 说明原因
 */
public class ApiResponse {
    public static final int SUCCESS = 0;
    /**
     * 登录已失效
     */
    public static final int TOKEN_EXPIRED = 401;

    private int code;
    private String message;

    public ApiResponse() {
    }

    public ApiResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * 请求失败（无响应）时的返回
     */
    public static ApiResponse failed() {
        // -1 marks a local failure with no server reply; it equals neither SUCCESS nor
        // TOKEN_EXPIRED, so it neither succeeds nor triggers a TokenEvent.
        return new ApiResponse(-1, "请求失败，请重试");
    }

    public boolean success() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
