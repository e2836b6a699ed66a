/*
 * Body for isUserLocationShared naming the user to ask about, fixed at construction.
 */
package com.lormetra.dwdhm.net.net.common.dto;

import com.lormetra.dwdhm.net.net.BaseDto;

/**
 * 查询用户是否开放位置
 */
public class IsUserLocationSharedDto extends BaseDto {
    private String userName;

    public IsUserLocationSharedDto(String userName) {
        this.userName = userName;
    }
}
