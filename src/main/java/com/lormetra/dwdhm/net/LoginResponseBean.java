/*
 * Immutable login result holding a nested Head of result code and message; RegisterResponseBean
 * reuses Head, so changing it affects both results.
 */
package com.lormetra.dwdhm.net;

/**
 * 登录结果；head.resultCode 为 "0" 表示成功
 */
public class LoginResponseBean {
    private final Head head;

    public LoginResponseBean(String resultCode, String resultMsg) {
        head = new Head(resultCode, resultMsg);
    }

    public Head getHead() {
        return head;
    }

    /**
     * resultCode is a String, so compare it with equals, not ==.
     */
    public static class Head {
        private final String resultCode;
        private final String resultMsg;

        public Head(String resultCode, String resultMsg) {
            this.resultCode = resultCode;
            this.resultMsg = resultMsg;
        }

        public String getResultCode() {
            return resultCode;
        }

        public String getResultMsg() {
            return resultMsg;
        }
    }
}
