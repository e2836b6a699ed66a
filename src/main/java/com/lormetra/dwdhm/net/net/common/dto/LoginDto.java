/*
 * Body shared by login, register, sendSmsCode and registerWithSmsCode; callers chain only the
 * setters they need, and unset strings stay null and are omitted from the JSON under GSON's
 * default settings.
 */
package com.lormetra.dwdhm.net.net.common.dto;

import com.lormetra.dwdhm.net.net.BaseDto;

/**
 * 登录、注册、发送验证码
 */
public class LoginDto extends BaseDto {
    private String userName;
    private String password;
    private String smsCode;

    public LoginDto setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public LoginDto setPassword(String password) {
        this.password = password;
        return this;
    }

    public LoginDto setSmsCode(String smsCode) {
        this.smsCode = smsCode;
        return this;
    }
}
