package com.lormetra.dwdhm.bean.eventbus;

import com.lormetra.dwdhm.net.net.ApiResponse;

public class RequestLocationHomeEvent extends ApiResponse {
    public RequestLocationHomeEvent(ApiResponse response) {
        super(response.getCode(), response.getMessage());
    }
}
