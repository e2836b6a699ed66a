/*
 * Startup calls. getConfig posts a ConfigEvent whose first value names the case. Login reuses
 * LoginInterface.login and posts only whether it succeeded. newDeviceUser sends its request and
 * ignores the reply.
 */
package com.lormetra.dwdhm.ui.activity.InterfaceManager;

import com.lormetra.dwdhm.MyApplication;
import com.lormetra.dwdhm.bean.eventbus.AutoLoginEvent;
import com.lormetra.dwdhm.bean.eventbus.ConfigEvent;
import com.lormetra.dwdhm.net.net.AppExecutors;
import com.lormetra.dwdhm.net.net.BaseDto;
import com.lormetra.dwdhm.net.net.DataResponse;
import com.lormetra.dwdhm.util.NetUtil;

import java.util.Map;

/**
 * 启动页接口：配置、自动登录、设备登记
 */
public class WelecomeInterface {

    public static void getConfig() {
        AppExecutors.runNetworkIO(() -> {
            // Status 0 means no network, checked before any request is made; 1 means the request
            // failed or got no reply; 2 means success and carries the config map.
            if (!NetUtil.isNetWorkAvailable(MyApplication.getContext())) {
                Api.post(new ConfigEvent(0, null));
                return;
            }
            DataResponse<Map<String, String>> response = Api.service().getConfig(new BaseDto());
            if (response == null || !response.success()) {
                Api.post(new ConfigEvent(1, null));
            } else {
                Api.post(new ConfigEvent(2, response.getData()));
            }
        });
    }

    public static void Login(String userName, String password) {
        AppExecutors.runNetworkIO(() -> Api.post(new AutoLoginEvent(
                "0".equals(LoginInterface.login(userName, password).getHead().getResultCode()))));
    }

    public static void newDeviceUser() {
        AppExecutors.runNetworkIO(() -> Api.service().newDeviceUser(new BaseDto()));
    }
}
