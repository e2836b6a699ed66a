package com.lormetra.dwdhm.bean.eventbus;

import com.lormetra.dwdhm.net.net.ApiResponse;

public class HomeIsFriendEvent extends ApiResponse {
    public HomeIsFriendEvent(ApiResponse response) {
        super(response.getCode(), response.getMessage());
    }
}
