/*
 * Immutable register result that reuses LoginResponseBean.Head, so both results carry the same
 * code and message shape and are checked the same way.
 */
package com.lormetra.dwdhm.net;

/**
 * 注册结果；head.resultCode 为 "0" 表示成功
 */
public class RegisterResponseBean {
    private final LoginResponseBean.Head head;

    public RegisterResponseBean(String resultCode, String resultMsg) {
        head = new LoginResponseBean.Head(resultCode, resultMsg);
    }

    public LoginResponseBean.Head getHead() {
        return head;
    }
}
