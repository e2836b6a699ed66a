/*
 * Keeps the logged-in session as JSON and the last user name and password as separate preference
 * entries, using HttpUtils.GSON so any Timestamp fields round-trip as epoch milliseconds. Storing
 * null login data writes an empty string, which getLoginData reads back as null, so logged out and
 * never logged in look the same. The credentials are stored apart from the session entry and stay
 * when it is cleared.
 */
package com.lormetra.dwdhm.net.net;

import com.lormetra.dwdhm.net.net.common.vo.LoginVO;
import com.lormetra.dwdhm.util.SharePreferenceUtils;

/**
 * 登录信息与账号密码缓存
 */
public class CacheUtils {
    private static final String KEY_LOGIN_DATA = "login_data";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_PASSWORD = "user_password";

    /**
     * 未登录时返回 null
     */
    public static LoginVO getLoginData() {
        String json = (String) SharePreferenceUtils.get(KEY_LOGIN_DATA, "");
        // Parsing runs on every call, so each caller gets a new LoginVO, and changes to it persist
        // only if passed back to setLoginData.
        return json.isEmpty() ? null : HttpUtils.GSON.fromJson(json, LoginVO.class);
    }

    public static void setLoginData(LoginVO loginVO) {
        SharePreferenceUtils.put(KEY_LOGIN_DATA, loginVO == null ? "" : HttpUtils.GSON.toJson(loginVO));
    }

    public static UserPassword getUserPassword() {
        // Passes empty strings as the defaults for entries never set.
        return new UserPassword((String) SharePreferenceUtils.get(KEY_USER_NAME, ""),
                (String) SharePreferenceUtils.get(KEY_PASSWORD, ""));
    }

    public static void setUserNamePassword(String userName, String password) {
        SharePreferenceUtils.put(KEY_USER_NAME, userName);
        SharePreferenceUtils.put(KEY_PASSWORD, password);
    }

    /**
     * Immutable pair; the package-private constructor means only code in this package builds it.
     */
    public static class UserPassword {
        private final String userName;
        private final String password;

        UserPassword(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        public String getUserName() {
            return userName;
        }

        public String getPassword() {
            return password;
        }
    }
}
