/*
 * Shared body for requestLocation and replyLocation, filled by chained setters that return this.
 * Callers set only the fields their endpoint uses; unset ones still go out as false and 0 for the
 * primitives, while null strings are left out.
 */
package com.lormetra.dwdhm.net.net.common.dto;

import com.lormetra.dwdhm.net.net.BaseDto;

/**
 * 请求好友位置、答复位置请求
 */
public class LocationRequestDto extends BaseDto {
    private String otherUserName;
    private String requestCode;
    private boolean agreement;
    private int requestType;

    public LocationRequestDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }

    public LocationRequestDto setRequestCode(String requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public LocationRequestDto setAgreement(boolean agreement) {
        this.agreement = agreement;
        return this;
    }

    public LocationRequestDto setRequestType(int requestType) {
        this.requestType = requestType;
        return this;
    }
}
