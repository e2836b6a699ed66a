/*
 * Forwards success and message to a wrapped ApiResponse; passing null makes both accessors throw
 * NullPointerException, so callers must supply a response such as ApiResponse.failed().
 */
package com.lormetra.dwdhm.bean.eventbus;

import com.lormetra.dwdhm.net.net.ApiResponse;

/**
 * 带接口结果的事件；不继承 ApiResponse，免得被订阅 ApiResponse 的页面当作自己请求的结果
 */
public class RequestLocationEvent {
    private final ApiResponse response;

    public RequestLocationEvent(ApiResponse response) {
        this.response = response;
    }

    public boolean success() {
        return response.success();
    }

    public String getMessage() {
        return response.getMessage();
    }
}
