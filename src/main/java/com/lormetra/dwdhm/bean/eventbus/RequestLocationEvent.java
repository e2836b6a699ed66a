package com.lormetra.dwdhm.bean.eventbus;

import com.lormetra.dwdhm.net.net.ApiResponse;

public class RequestLocationEvent extends ApiResponse {
    public RequestLocationEvent(ApiResponse response) {
        super(response.getCode(), response.getMessage());
    }
}
