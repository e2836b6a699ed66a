package com.lormetra.dwdhm.bean.eventbus;

import com.lormetra.dwdhm.net.net.ApiResponse;

public class ProcessRequestFriendEvent extends ApiResponse {
    public ProcessRequestFriendEvent(ApiResponse response) {
        super(response.getCode(), response.getMessage());
    }
}
