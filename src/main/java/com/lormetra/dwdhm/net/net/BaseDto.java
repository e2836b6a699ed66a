/*
 * Base of the request DTOs: each construction reads the cached token (null when logged out) and a
 * device id, creating a random UUID the first time.
 */
package com.lormetra.dwdhm.net.net;

import com.lormetra.dwdhm.net.net.common.vo.LoginVO;
import com.lormetra.dwdhm.util.SharePreferenceUtils;

import java.util.UUID;

/**
 * 每个请求都带的字段：登录令牌、设备号
 */
public class BaseDto {
    private String token;
    private String deviceId;

    public BaseDto() {
        LoginVO loginVO = CacheUtils.getLoginData();
        token = loginVO == null ? null : loginVO.getToken();
        deviceId = (String) SharePreferenceUtils.get("device_id", "");
        // An empty stored id means none yet; the new UUID is saved so every later request sends
        // the same one.
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            SharePreferenceUtils.put("device_id", deviceId);
        }
    }
}
