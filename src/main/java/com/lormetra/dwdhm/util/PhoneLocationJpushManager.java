/*
 * Starts JPush and, when login data is cached, sets the alias to the cached user name. Without
 * login data only init runs, so the alias is set only by a call made after login.
 */
package com.lormetra.dwdhm.util;

import android.content.Context;

import com.lormetra.dwdhm.net.net.CacheUtils;
import com.lormetra.dwdhm.net.net.common.vo.LoginVO;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送：启动并以登录号码作为别名，后台按别名推送
 */
public class PhoneLocationJpushManager {
    /**
     * Sequence number passed with setAlias; JPush hands it back in its alias callback.
     */
    private static final int ALIAS_SEQUENCE = 1;

    public static void registerJpushManager(Context context) {
        JPushInterface.init(context);
        LoginVO loginVO = CacheUtils.getLoginData();
        if (loginVO != null) {
            JPushInterface.setAlias(context, ALIAS_SEQUENCE, loginVO.getUserName());
        }
    }
}
