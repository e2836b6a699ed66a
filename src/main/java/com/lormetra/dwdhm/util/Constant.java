/*
 * String keys; lookups must use these exact values.
 */
package com.lormetra.dwdhm.util;

/**
 * 配置项的键
 */
public class Constant {
    public static final String WXAPPID_KEY = "wx_app_id";
    public static final String disableAlipay_KEY = "disable_alipay";
}
