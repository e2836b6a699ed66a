/*
 * Validates phone numbers and alphanumeric-only text, and decides membership from cached login
 * data and FreeExpireHelp.
 */
package com.lormetra.dwdhm.util;

import com.lormetra.dwdhm.help.FreeExpireHelp;
import com.lormetra.dwdhm.net.net.CacheUtils;
import com.lormetra.dwdhm.net.net.common.vo.LoginVO;
import com.lormetra.dwdhm.net.net.common.vo.UserFeatureVO;

import java.util.regex.Pattern;

/**
 * 输入校验与会员判断
 */
public class AppValidationMgr {
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * The * quantifier allows the empty string, so hasSpecialCharacter("") is false.
     */
    private static final Pattern LETTERS_AND_DIGITS = Pattern.compile("^[A-Za-z0-9]*$");

    /**
     * 大陆手机号：1 开头，第二位 3-9，共 11 位
     */
    public static boolean isPhone(String phone) {
        // For example, 13912345678 matches; 12912345678 fails on its second digit, and any
        // 10-digit number fails on length.
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * 含字母和数字以外的字符
     */
    public static boolean hasSpecialCharacter(String text) {
        // null also gives false. For example, "abc123" gives false and "abc_1" gives true.
        return text != null && !LETTERS_AND_DIGITS.matcher(text).matches();
    }

    /**
     * 不收费时人人是会员；否则登录信息里要有未过期的权益
     */
    public static boolean isVIP() {
        LoginVO loginVO = CacheUtils.getLoginData();
        // With no cached login this returns false even when payment is off, because this check
        // comes first.
        if (loginVO == null) {
            return false;
        }
        if (!FreeExpireHelp.isNeedPay()) {
            return true;
        }
        if (loginVO.getUserFeatures() != null) {
            for (UserFeatureVO feature : loginVO.getUserFeatures()) {
                // A single active feature is enough, and the loop returns at the first one it
                // finds.
                if (feature.getExpireTime() == null || feature.getExpireTime().getTime() > System.currentTimeMillis()) {
                    return true;
                }
            }
        }
        return false;
    }
}
