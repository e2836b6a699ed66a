/*
 * Body for deleteUserBySelf; the password is fixed at construction and sent in the JSON with the
 * token and device id.
 */
package com.lormetra.dwdhm.net.net.common.dto;

import com.lormetra.dwdhm.net.net.BaseDto;

/**
 * 注销账号（需密码）
 */
public class DeleteUserBySelfDto extends BaseDto {
    private String password;

    public DeleteUserBySelfDto(String password) {
        this.password = password;
    }
}
