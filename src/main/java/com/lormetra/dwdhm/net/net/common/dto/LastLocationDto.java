/*
 * Body for lastLocation and updateLocationTime; the chained setter returns this, and a null
 * otherUserName is omitted from the JSON.
 */
package com.lormetra.dwdhm.net.net.common.dto;

import com.lormetra.dwdhm.net.net.BaseDto;

/**
 * 查询好友最后位置；不带号码时表示自己
 */
public class LastLocationDto extends BaseDto {
    private String otherUserName;

    public LastLocationDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }
}
