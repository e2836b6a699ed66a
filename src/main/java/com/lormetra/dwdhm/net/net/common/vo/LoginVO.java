/*
 * Holds the login result as plain data. Config lookups fall back to the caller's default when the
 * map is null or the key is absent. userFeatures starts as an empty list, but setUserFeatures can
 * replace it with anything, including null.
 */
package com.lormetra.dwdhm.net.net.common.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录返回：用户名、令牌、应用配置与用户权益
 */
public class LoginVO {
    private String userName;
    private String token;
    private Map<String, String> config = new HashMap<>();
    private List<UserFeatureVO> userFeatures = new ArrayList<>();

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getConfig(String key, String defaultValue) {
        String value = config == null ? null : config.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * Only a present value that trims to "true", in any letter case, gives true. A present "1" or
     * "yes" gives false, not defaultValue.
     */
    public boolean getConfigBoolean(String key, boolean defaultValue) {
        String value = getConfig(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public List<UserFeatureVO> getUserFeatures() {
        return userFeatures;
    }

    public void setUserFeatures(List<UserFeatureVO> userFeatures) {
        this.userFeatures = userFeatures;
    }
}
