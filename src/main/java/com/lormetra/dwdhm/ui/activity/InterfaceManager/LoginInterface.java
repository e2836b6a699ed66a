/*
 * Logs in through the server. login does the call and the caching and returns a LoginResponseBean.
 * Login runs login inside AppExecutors.runNetworkIO and posts that bean, and WelecomeInterface
 * reuses login directly.
 */
package com.lormetra.dwdhm.ui.activity.InterfaceManager;

import com.lormetra.dwdhm.net.LoginResponseBean;
import com.lormetra.dwdhm.net.net.ApiResponse;
import com.lormetra.dwdhm.net.net.AppExecutors;
import com.lormetra.dwdhm.net.net.CacheUtils;
import com.lormetra.dwdhm.net.net.DataResponse;
import com.lormetra.dwdhm.net.net.common.dto.LoginDto;
import com.lormetra.dwdhm.net.net.common.vo.LoginVO;

/**
 * 登录接口
 */
public class LoginInterface {

    public static void Login(String userName, String password) {
        AppExecutors.runNetworkIO(() -> Api.post(login(userName, password)));
    }

    /**
     * 登录成功时保存账号密码与登录信息
     */
    static LoginResponseBean login(String userName, String password) {
        DataResponse<LoginVO> response = Api.service().login(new LoginDto().setUserName(userName).setPassword(password));
        if (response == null || !response.success()) {
            ApiResponse failure = Api.orFailed(response);
            // On failure the result code is the failure code as text, and a null reply uses
            // failed()'s code. Success always uses "0", which WelecomeInterface.Login tests for.
            return new LoginResponseBean(String.valueOf(failure.getCode()), failure.getMessage());
        }
        // Caching happens only after success, so a failed attempt leaves the stored credentials
        // and login data as they were.
        CacheUtils.setUserNamePassword(userName, password);
        CacheUtils.setLoginData(response.getData());
        return new LoginResponseBean("0", response.getMessage());
    }
}
