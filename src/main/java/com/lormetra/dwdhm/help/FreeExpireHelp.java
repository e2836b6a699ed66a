/*
 * Reports whether payment is required by reading the "ischarge" flag from cached login data, which
 * defaults to false.
 */
package com.lormetra.dwdhm.help;

import com.lormetra.dwdhm.net.net.CacheUtils;

public class FreeExpireHelp {
    /**
     * 是否需要支付
     */
    public static boolean isNeedPay() {
        return CacheUtils.getLoginData().getConfigBoolean("ischarge", false);
    }
}
